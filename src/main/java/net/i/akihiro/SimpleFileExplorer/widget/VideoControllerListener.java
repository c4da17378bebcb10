/*
 * Declares two callbacks that CustomMediaController calls after showing or hiding itself.
 */
package net.i.akihiro.SimpleFileExplorer.widget;

import java.util.EventListener;

public interface VideoControllerListener extends EventListener {
	void onShow();

	void onHide();

}
