package jp.co.norvolin.flightnavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TabHost;

import androidx.appcompat.view.menu.ActionMenuItemView;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;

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
            // The window is attached at its first traversal, which waits for a frame; on a busy
            // looper that may take more than one.
            for (int i = 0; i < 60 && controller.get().getWindow().getDecorView().getViewRootImpl() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            return controller.windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity made again from its saved state, as the system does after a rotation. */
    public static Activity recreate(ActivityController<? extends Activity> controller) {
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        return Robolectric.buildActivity(controller.get().getClass(), controller.get().getIntent()).setup(state).get();
    }

    /** Runs the main looper and its clock, letting background tasks finish, until the condition holds. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The looper's clock always runs the whole timeout, however slow the machine; background
        // tasks get at least as much real time.
        long end = System.currentTimeMillis() + timeoutMillis;
        for (long ran = 0; ran < timeoutMillis || System.currentTimeMillis() < end; ran += 10) {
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

    /**
     * The host's WebView with what the app posts kept (Robolectric's shadow keeps only loads): a test
     * class takes it with {@code @Config(shadows = AppDriver.PostingWebView.class)} and reads it with
     * {@code Shadow.extract(webView)}.
     */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        public String postedUrl;
        public String postedBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedBody = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** The action bar's view of the item, or null. */
    public static ActionMenuItemView actionItem(View view, int itemId) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return (ActionMenuItemView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuItemView item = actionItem(((ViewGroup) view).getChildAt(i), itemId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** Clicks the action bar's view of the item, as a tap would. */
    public static boolean clickActionItem(Activity activity, int itemId) {
        ActionMenuItemView item = actionItem(activity.getWindow().getDecorView(), itemId);
        return item != null && item.performClick();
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

    /** TabHost and TabSpec as on a device (Robolectric's stand-ins add no tab views): @Config(shadows = ...). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
