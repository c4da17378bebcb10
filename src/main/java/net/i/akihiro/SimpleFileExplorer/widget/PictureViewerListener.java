/*
 * Declares a single no-argument callback for a click, with no event details.
 */
package net.i.akihiro.SimpleFileExplorer.widget;

import java.util.EventListener;

public interface PictureViewerListener extends EventListener {
	void onClicked();

}
