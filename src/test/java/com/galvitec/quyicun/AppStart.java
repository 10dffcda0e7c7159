/*
 * Runs one full cold start as a single test, without assertions. It takes the launcher activity
 * from the package manager, waits for its ad and saves a picture of it. It then builds the next
 * activity from the recorded intent, waits for its list to fill and saves a second picture. Each
 * picture is the window's decor view drawn into a bitmap and saved as a PNG named after the
 * activity class.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): boots the manifest's launcher activity against the backend replacement, lets
 * StartActivity show the ad and hand over to MainActivity, and writes a picture of each screen to target/screens.
 * Not part of the test run (its name matches no test pattern): `mvn -B -ntp test -Dtest=AppStart`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppStart extends JobTestBase {

    @Test
    public void start() throws Exception {
        // Made absolute so that the printed path names the full location whatever the working
        // directory is.
        File dir = new File("target/screens").getAbsoluteFile();
        dir.mkdirs();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent, so the run follows whichever activity the
        // manifest marks as launcher.
        Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity start = Robolectric.buildActivity(first, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final View skip = start.findViewById(R.id.bt_skip);
        waitFor("the ad", () -> skip.getVisibility() == View.VISIBLE);
        picture(start, dir);
        waitFor("the hand-over", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        Class<? extends Activity> second = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric only records started activities, so the test builds the next one itself from
        // that intent.
        final Activity main = Robolectric.buildActivity(second, next).setup().get();
        final RecyclerView home = (RecyclerView) main.findViewById(R.id.recyclerView);
        // More than one item in the list is taken to mean the home page has loaded.
        waitFor("the home page", () -> home.getAdapter() != null && home.getAdapter().getItemCount() > 1);
        // For three wall-clock seconds the main looper is idled every 50 ms, so results arriving
        // from background threads are drawn before the picture is taken.
        long until = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        picture(main, dir);
        server.stop();
        server = null;
    }

    private static void picture(Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws when width or height is zero, so the window must already have been
        // laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName() + " -> " + file);
    }
}
