package com.evsano.piccollage.editor.mirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;
import server.AssetServer;
import server.ServerHandle;

/**
 * The start command (mvn -B test -Pstart), not a test: runs the app in Robolectric from its
 * launcher intent, with the API and asset server stand-ins on this machine, following each screen
 * that the app starts on its own, and saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerHandle api = ApiServer.start(0);
        ServerHandle assets = AssetServer.start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + api.port() + "/");
        System.setProperty("asset.base.url", "http://127.0.0.1:" + assets.port() + AssetServer.BASE_PATH);
        File screens = new File("target/screens");
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            for (int step = 1; intent != null && step <= 5; step++) {
                Class<? extends Activity> screen =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                settle(Duration.ofSeconds(6));
                save(activity.getWindow().getDecorView(), new File(screens, step + "-" + screen.getSimpleName() + ".png"));
                System.out.println("Reached " + screen.getSimpleName());
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            api.stop();
            assets.stop();
        }
    }

    /** Runs the main looper through the given time, letting the servers' replies arrive. */
    private static void settle(Duration time) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(time.dividedBy(20));
        }
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
