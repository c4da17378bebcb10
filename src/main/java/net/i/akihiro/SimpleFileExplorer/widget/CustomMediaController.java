/*
 * Wraps the platform media controller so that an optional VideoControllerListener is told after
 * each show or hide; one listener is held at a time and can be replaced or cleared.
 */
package net.i.akihiro.SimpleFileExplorer.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;

public class CustomMediaController extends MediaController {
	ImageButton mCCBtn;
	Context mContext;
	private VideoControllerListener mVideoControllerListener = null;

	public CustomMediaController(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
	}

	@Override
	public void hide() {
		super.hide();
		// The listener is optional, so hiding still works when none is set or after removal.
		if (mVideoControllerListener != null) {
			mVideoControllerListener.onHide();
		}
	}

	@Override
	public void show() {
		// Routes through show(int) with a 5000 ms timeout, so the listener is notified in one
		// place.
		show(5000);
	}

	@Override
	public void show(int timeout) {
		super.show(timeout);
		if (mVideoControllerListener != null) {
			mVideoControllerListener.onShow();
		}
	}

	public void setVideoControllerListener(
			VideoControllerListener videoControllerListener) {
		this.mVideoControllerListener = videoControllerListener;
	}

	public void removeVideoControllerListener() {
		this.mVideoControllerListener = null;
	}

}
