package fashionstore.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): the host starts the app from its launcher intent against the
 * replacement API server, follows the screens that the app opens, then prints the texts of the
 * screen that is showing and writes a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.reset();
        Intent launcher = Host.app().getPackageManager()
                .getLaunchIntentForPackage(Host.app().getPackageName());
        Host.follow(Host.start(launcher));
        Activity activity = Host.showing();
        System.out.println("Showing " + activity.getClass().getSimpleName() + ":");
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("buildDirectory", "target"), "start.png");
        Host.screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
