package net.i.akihiro.SimpleFileExplorer.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Shows a ProgressDialog while doInBackground runs ten one-second steps of 10% each. Cancelling
 * the dialog cancels the task.
 */
public class BasicProgressDialogAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener{
	final String TAG = "MyAsyncTask";
	
	Context mContext;
	ProgressDialog dialog;		// プログレスバー用ダイアログ
	
	String mTitle = "";
	String mMessage = "";
	boolean mIsCancelable = false;
	boolean mIsHorizontal = false;
	
	/**
	 * Constructor
	 * @param context Context
	 * @param title ProgressDialog title
	 * @param message ProgressDialog中のmessage
	 * @param isHorizontal ProgressDialogが横バーかどうか		<br>
	 * 						true:HorizontalProgressBar			<br>
	 * 						false:自動停止ProgressBar			<br>
	 * @param isCancelable Dialogがキャンセル可能かどうか		<br>
	 * 						true:可能							<br>
	 * 						false:不可							<br>
	 */
	public BasicProgressDialogAsyncTask(Context context, String title, String message, boolean isHorizontal, boolean isCancelable) {
		this.mContext = context;
		this.mTitle = title;
		this.mMessage = message;
		this.mIsHorizontal = isHorizontal;
		this.mIsCancelable = isCancelable;
	}
	
	@Override
	protected void onPreExecute() {		//（＝ 実行スレッドがUIスレッド）
		Log.d(TAG, "onPreExecute");
		
		this.dialog = new ProgressDialog(mContext);		// コンストラクタ
		
		if(mTitle != null){						// Dialogのタイトル設定		//（オプショナル）
			this.dialog.setTitle(mTitle);
		}
		if(mMessage != null){					// Dialogのメッセージ設定		//（オプショナル）
			this.dialog.setMessage(mMessage);
		}
		if(mIsHorizontal){						// Dialogのスタイル設定		//（オプショナル）
			this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		} else{
			this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		// A ProgressDialog is cancelable by default, so the choice is always set. The cancel
		// listener is attached only when cancelable, so only then does dismissing the dialog stop
		// the task.
		this.dialog.setCancelable(mIsCancelable);
		if(mIsCancelable){						// Dialogのキャンセルの可不可
			this.dialog.setOnCancelListener(this);
		}
		// Max 100 matches the published values 10, 20 … 100.
		this.dialog.setMax(100);							// プログレスバーの最大値設定
		this.dialog.setProgress(0);							// 現在のプログレスバーの値設定
		this.dialog.show();									// Dialog表示
	}
	
	@Override
	protected Long doInBackground(String... params) {		//（＝ 実行スレッドが別スレッド）
		// execute() needs at least one argument, or params[0] throws.
		Log.d(TAG, "doInBackground - " + params[0]);
		//ダミーでループ処理
		for(int i = 0 ; i < 10 ; i++) {
			try {
				// cancel(true) from onCancel interrupts the sleep, which ends the loop through the
				// InterruptedException branch.
				if(!isCancelled()) {
					Thread.sleep(1000);							// スリープ
					publishProgress((i + 1) * 10);					// イベントを発火
				} else {
					Log.d(TAG, "Cancelled!");
					break;
				}
			} catch(InterruptedException e) {
				Log.d(TAG, "InterruptedException in doInBackground");
				break;
			}
		}
		// The returned value is only logged in onPostExecute.
		return 123L;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {		//（＝ 実行スレッドがUIスレッド）
		//doInBackground(String... params) にて publishProgress()を呼び出すとコールバックされる。
		Log.d(TAG, "onProgressUpdate - " + values[0]);
		this.dialog.setProgress(values[0]);				// プログレスバーの進捗を更新
	}
	
	@Override
	protected void onCancelled() {		//（＝ 実行スレッドがUIスレッド）
		Log.d(TAG, "onCancelled");
		// onCancelled runs instead of onPostExecute, so both must dismiss the dialog.
		this.dialog.dismiss();
	}
	
	@Override
	protected void onPostExecute(Long result) {		//（＝ 実行スレッドがUIスレッド）
		//doInBackground(String... params) の戻り値として、onPostExecute()の引数になる
		Log.d(TAG, "onPostExecute - " + result);
		this.dialog.dismiss();					// Dialog非表示
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// ダイアログがキャンセルされた場合に呼ばれる
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		this.cancel(true);
	}
}
