package jp.co.norvolin.flightnavi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.jaltavik.jalrenderer.GlHost;
import jp.co.jaltavik.jalrenderer.GlSurfaceMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the app in Robolectric as a launcher tap does, follows each
 * activity it starts, does the GL host's part for the globe, prints what is showing and writes a
 * PNG of each screen to target/screens/. It is the start, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppStart {

    private int shot;

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.start(AppDriver.launcherIntent()).get();
        show(activity);
        for (int i = 0; i < 3; i++) {
            ActivityController<? extends Activity> next = AppDriver.follow(activity, 60_000);
            if (next == null) {
                break;
            }
            activity = next.get();
            View gl = activity.findViewById(R.id.GlView);
            if (gl instanceof GlSurfaceMain) {
                GlHost.surface((GlSurfaceMain) gl, gl.getWidth(), gl.getHeight());
                GlHost.drawOpening((GlSurfaceMain) gl, 400);
            }
            AppDriver.runUntil(() -> false, 3000); // the splash covers fade and the city drum opens
            show(activity);
        }
    }

    private void show(Activity activity) throws Exception {
        System.out.println("Activity showing: " + activity.getClass().getName());
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog showing: " + dialog.getClass().getName());
                save(dialog.getWindow().getDecorView(), "dialog");
            }
        }
    }

    private void save(View view, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file);
    }
}
