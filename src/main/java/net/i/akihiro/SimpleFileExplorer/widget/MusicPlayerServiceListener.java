/*
 * Declares a single no-argument callback; listeners must fetch any new status themselves.
 */
package net.i.akihiro.SimpleFileExplorer.widget;

import java.util.EventListener;

public interface MusicPlayerServiceListener extends EventListener {
	void onStatusUpdate();
}
