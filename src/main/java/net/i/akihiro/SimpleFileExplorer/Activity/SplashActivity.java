/*
 * Shows a splash layout, then after one second opens MainActivity and finishes. Back or destroying
 * the activity first removes the pending Runnable, so nothing opens.
 */
package net.i.akihiro.SimpleFileExplorer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import net.i.akihiro.SimpleFileExplorer.R;

public class SplashActivity extends Activity {

	// Handler, Runnableは基本的にセットで使う
	Handler mHandler;
	Runnable mRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);

		// Handlerの生成
		mHandler = new Handler();

		//1秒後に遷移(戻るキーで中止)
		mHandler.postDelayed(mRunnable = new Runnable() {
			@Override
			public void run() {
				// 指定された時間が経過すると呼び出される
				// 遷移先アクティビティを起動
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}, 1 * 1000);
	}

	@Override
	protected void onDestroy() {
		// A splash destroyed another way, such as by rotation, opens nothing; its new instance
		// counts its own second.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Removing the Runnable before leaving stops MainActivity from opening after the user
			// has backed out.
			mHandler.removeCallbacks(mRunnable);
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
