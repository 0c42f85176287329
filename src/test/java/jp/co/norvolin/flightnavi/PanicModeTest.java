/*
 * Writes the panic flag into a stub file under the stub.data folder and starts the app from the
 * launcher. A leading "1" line sends the start to the panic screen, which shows the following text
 * as its message. Once the flag is back to "0", taking the panic activity through stop and restart
 * makes it start the start activity again. The @After method writes "0", so later tests begin with
 * the flag lifted even if this one fails midway.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J15: the server's panic flag sends the start to the panic screen; lifting it goes back to the start. */
@RunWith(RobolectricTestRunner.class)
public class PanicModeTest {

    private static final Path PANIC = Paths.get(System.getProperty("stub.data"),
            "www.airline.example/mobile/appli/common/pnc/android/flightnavi_v3.txt");

    @After
    public void liftPanic() throws Exception {
        Files.write(PANIC, "0\n".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void panicFlagShowsPanicScreenAndLiftingItReturnsToStart() throws Exception {
        Files.write(PANIC, "1\nただいまメンテナンス中です。".getBytes(StandardCharsets.UTF_8));

        Activity start = AppDriver.start(AppDriver.launcherIntent()).get();
        ActivityController<? extends Activity> panic = AppDriver.follow(start, 30_000);
        assertTrue(panic.get() instanceof PanicModeActivity);
        TextView message = panic.get().findViewById(R.id.panic_mode_message);
        assertEquals("ただいまメンテナンス中です。", message.getText().toString());

        liftPanic();
        panic.pause().stop().restart().start().resume();
        Intent[] next = new Intent[1];
        // The one-cell array lets the lambda keep the intent it found, because a lambda can only
        // capture effectively final locals.
        assertTrue(AppDriver.runUntil(() -> (next[0] = shadowOf(panic.get()).getNextStartedActivity()) != null, 30_000));
        assertEquals(StartActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
