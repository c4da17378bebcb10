/*
 * Declares a single no-argument callback for a dialog being dismissed.
 */
package net.i.akihiro.SimpleFileExplorer.widget;

import java.util.EventListener;

public interface DialogListener extends EventListener {
	void onDismiss();
}
