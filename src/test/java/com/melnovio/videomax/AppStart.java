/*
 * Launches the app the way a device's launcher would, under Robolectric with native graphics. It
 * first starts StandInAppServer and saves its base URL as the top-sites and upgrade addresses in
 * SettingManager. It then resolves the manifest's launch intent, builds that activity, draws its
 * decor view into a PNG and prints the visible text. The server is stopped in a finally block,
 * whether the capture succeeds or fails.
 */
package com.melnovio.videomax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovio.appserver.StandInAppServer;
import com.melnovio.browser.common.SettingManager;
import com.melnovio.videomax.push.AppUpgrader;
import com.melnovio.videomax.push.TopSitesUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B -o test -Dtest=AppStart; its name keeps it out of the normal
 * test run): Robolectric creates the application from the manifest, as Android would, then this
 * starts the stand-in server, points the app's addresses at it, opens the manifest's launcher
 * activity, saves the screen as target/start.png and prints the visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInAppServer server = new StandInAppServer(StandInAppServer.DATA_FOLDER, 0);
        try {
            // Both addresses are stored before the launcher activity is built below.
            SettingManager.getInstance().setString(TopSitesUpdater.KEY_URL, server.base + "/top_sites.json");
            SettingManager.getInstance().setString(AppUpgrader.KEY_URL, server.base + "/latest_version.json");
            System.out.println("Stand-in server: " + server.base);

            // The launch intent comes from the package manager, so the test follows whatever
            // activity the manifest marks as launcher instead of naming one.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Loads the intent's component class by name. asSubclass makes the test fail early if
            // that class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs work that creation and resume posted to the main thread before the screen is
            // drawn.
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's size as laid out by setup(). NATIVE graphics mode
            // lets the draw on the next line produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Relative to the working directory, so under Maven the file ends up in the build's
            // target folder.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen of " + launcher.getSimpleName() + " saved as " + png.getPath() + "; visible text:");
            printText(screen);
        } finally {
            server.stop();
        }
    }

    private static void printText(View view) {
        // isShown is false for a hidden view or one with a hidden ancestor, so a hidden subtree is
        // skipped entirely.
        if (!view.isShown()) {
            return;
        }
        // Depth-first, in child order. Any TextView subclass with non-empty text is printed,
        // indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
