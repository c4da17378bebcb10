/*
 * Stand-in for the phone's part in the Robolectric runs (the README's start command and the
 * tests). Under Robolectric, startActivity and startService only record their intents and no
 * service is created or bound by itself; this class does what the phone would: it provides the
 * media store stand-in, starts the manifest's launcher, follows recorded intents into the activity
 * they name, runs the started service and hands its binder to bindService, presses Back, and runs
 * the main thread until the screen shows what is awaited.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Phone {
    private static Application sMediaStoreApp;
    private static ServiceController<? extends Service> sService;
    private static boolean sServiceRunning;
    private static int sStartId;

    private Phone() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers the media store stand-in under its authority, once for each run's application,
     * in place of Robolectric's own, which keeps no artists, albums, genres or playlist members.
     */
    public static ContentResolver mediaStore() {
        if (sMediaStoreApp != app()) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            sMediaStoreApp = app();
        }
        return app().getContentResolver();
    }

    /** Lets the media player play this file for the given length, as the phone's decoder would. */
    public static void playable(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Starts the activity that the manifest names as the launcher. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ActivityInfo info = app().getPackageManager().queryIntentActivities(intent, 0)
                .get(0).activityInfo;
        return start(intent.setClassName(info.packageName, info.name));
    }

    /** Starts the activity the intent names; an activity-alias starts its target. */
    public static Activity start(Intent intent) {
        mediaStore();
        try {
            ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the next activity that this one asked for, or gives null when it asked for none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Creates the service and hands its binder to every later bindService for it. */
    public static <T extends Service> T prepareService(Class<T> cls) {
        ServiceController<T> controller = Robolectric.buildService(cls).create();
        sService = controller;
        sServiceRunning = false;
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), cls), controller.get().onBind(null));
        return controller.get();
    }

    /**
     * Carries out the recorded stopService and startService calls: a stop, or a stopSelf,
     * destroys the running service and makes a fresh one ready to bind; a start delivers its
     * intent. Gives the service that runs now, or null.
     */
    public static Service syncService() {
        if (sService == null) {
            return null;
        }
        Intent stop = shadowOf(app()).getNextStoppedService();
        if (sServiceRunning && (stop != null || shadowOf(sService.get()).isStoppedBySelf())) {
            sService.destroy();
            prepareService(sService.get().getClass());
        }
        // Robolectric records a bindService among the started services too: the newest of the
        // recorded intents is the one start they stand for.
        Intent start = null;
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            start = next;
        }
        if (start != null) {
            sService.withIntent(start).startCommand(0, ++sStartId);
            sServiceRunning = true;
        }
        return sServiceRunning ? sService.get() : null;
    }

    /** Presses and releases Back on the activity. */
    public static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main thread, and the background work it waits for, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen never showed what was awaited");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
