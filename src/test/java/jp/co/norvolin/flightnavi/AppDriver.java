package jp.co.norvolin.flightnavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Starts and follows the app's activities under Robolectric the way the system would. */
public final class AppDriver {

    private AppDriver() {
    }

    static {
        // A device's resolver isn't stopped by Thread.interrupt; the JDK's hosts-file lookup is (it reads the file
        // through an interruptible channel), and Volley interrupts its dispatchers, mid-request, when a queue is
        // started again. So the stand-in's names are resolved once here and kept for the run (-Dsun.net.inetaddr.ttl=-1).
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
                String[] names = line.trim().split("\\s+");
                for (int i = 1; i < names.length; i++) {
                    InetAddress.getAllByName(names[i]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher's intent, resolved from the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The display's vsync comes every frame, not at once, so endless animations don't livelock the looper.
            ShadowChoreographer.setPaused(true);
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return controller.windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and its clock, letting background tasks finish, until the condition holds. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Waits for the activity to start another and starts that one. */
    public static ActivityController<? extends Activity> follow(Activity from, long timeoutMillis) {
        Intent[] next = new Intent[1];
        if (!runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis)) {
            return null;
        }
        return start(next[0]);
    }

    /** A finger's tap (down and up at one point) on the view. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the action bar's home (up) button. */
    public static void clickHome(Activity activity) {
        ViewGroup bar = activity.findViewById(R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
    }
}
