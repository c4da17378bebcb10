/*
 * Shows a cancellable spinner dialog while the task runs, and reports through isInProcess whether
 * it is running. The background step does no work of its own: it sleeps in one-second steps until
 * the task is cancelled. Cancelling the dialog is what cancels the task, through onCancel.
 * onCancelled then dismisses the dialog and clears the flag, so the dialog stays up from
 * onPreExecute until the user cancels it.
 */
package net.i.akihiro.SimpleFileExplorer.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class ProgressDialogAsyncTask extends AsyncTask<String, Integer, Long>
        implements DialogInterface.OnCancelListener {
    ProgressDialog      mDialog;
    private boolean isInProgress = false;
    Context             mContext;
    String              mTitle;
    String              mMessage;

    public ProgressDialogAsyncTask(Context context,String title,String message){
        super();
        mContext = context;
        mTitle = title;
        mMessage = message;
    }



    public synchronized boolean isInProcess(){
        return isInProgress;
    }
    public void dismissDialog(){
        if(mDialog != null){
            mDialog.dismiss();
        }
        // Clearing the field lets the next showDialog build a fresh dialog.
        mDialog = null;
    }
    public void showDialog(){
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        if((mDialog == null) || (!mDialog.isShowing())) {
            mDialog = new ProgressDialog(mContext);
            if(mTitle != null)
                mDialog.setTitle(mTitle);
            if(mMessage != null)
                mDialog.setMessage(mMessage);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setCancelable(true);
            // Touching outside does not cancel, but the back key still does, because the dialog
            // stays cancelable.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(this);
            mDialog.show();
        }
    }


    @Override
    protected void onPreExecute() {
        isInProgress = true;
        showDialog();
    }

    @Override
    protected Long doInBackground(String ... params) {
        // 処理中
        try {
            // cancel(true) interrupts this thread, so the sleep ends at once through the catch
            // instead of waiting for the next loop check.
            while(!isCancelled()) {
                // 1秒待つ
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
        }

        // 終了。戻り値は適当
        return 0L;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(mDialog != null) {
            mDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog();
        }
        isInProgress = false;
    }
    @Override
    protected void onPostExecute(Long result) {
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog();
        }
        isInProgress = false;
    }


    // ダイアログがキャンセルされた
    public void onCancel(DialogInterface dialog) {
        // キャンセル
        this.cancel(true);
    }
}
