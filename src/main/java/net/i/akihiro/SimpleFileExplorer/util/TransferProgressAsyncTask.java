/*
 * Posts an ongoing notification with a custom progress-bar layout that opens MainActivity when
 * tapped. It then steps the bar from its starting value up to 100 and removes the notification.
 * All of this runs inside doInBackground, off the UI thread; the anonymous Thread only serves as a
 * Runnable whose run is called directly. Each step re-posts the notification under the same id,
 * which replaces it in place, and that same id is cancelled at the end.
 */
package net.i.akihiro.SimpleFileExplorer.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import net.i.akihiro.SimpleFileExplorer.Activity.MainActivity;
import net.i.akihiro.SimpleFileExplorer.R;

public class TransferProgressAsyncTask extends AsyncTask<Context,Integer,Boolean> {
    ProgressBar progressBar;
    /**
     * Starts at 10. The loop adds 1 until it reaches the bar's max of 100.
     */
    private int progress = 10;
    @Override
    protected Boolean doInBackground(Context ... param) {
        // MainActivity を呼び出すインテントを生成する
        Context context = param[0];
        Intent launchIntent = new Intent(context,MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, 0);

        // 通知構築
        final Notification notification = new Notification(R.drawable.ic_launcher, context.getString(R.string.transfer_tickertext), System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the user from dismissing the notification while progress is
        // shown.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.transfer_progress);
        notification.contentIntent = contentIntent;
        notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_launcher);
        notification.contentView.setTextViewText(R.id.status_text, context.getString(R.string.transfer_notification_title));
        // Draws a determinate bar at the initial value of 10 out of 100.
        notification.contentView.setProgressBar(R.id.status_progress,100 ,progress ,false);

        final NotificationManager  notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(42, notification);

        Thread download = new Thread() {
            public void run() {
                // i and progress advance together, so the loop ends on the step that raises
                // progress to 100.
                for (int i = progress; i < 100; i++) {
                    progress++;
                    // The RemoteViews and notification are shared with the enclosing method, which
                    // is why they are declared final there.
                    notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
                    notificationManager.notify(42, notification);
                    try{
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cancelling with the id used for notify removes the finished notification.
                notificationManager.cancel(42);
            }
        };


        // run() executes on the current background thread, so doInBackground returns only after
        // about 90 × 100 ms and the cancel.
        download.run();

        // The result is always true, and onPostExecute ignores it.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }
}
