/*
 * The start: runs the stand-in backend (stubs/backend), then the app under Robolectric, its host on
 * this machine, with the HTTP proxy setting pointing at the stand-in. It launches SplashActivity as
 * the launcher would and follows each activity that a screen starts until none is started,
 * printing each screen's class and saving a picture of it under target/screens/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package org.brivinex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.brivinex.SplashActivity;
import org.brivinex.backend.StandInBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInBackend backend = StandInBackend.start(0);
        try {
            useBackend(backend);
            deviceId();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Class<?> screen = SplashActivity.class;
            for (int step = 1; screen != null && step <= 10; step++) {
                Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
                settle();
                File picture = savePicture(activity, step + "-" + screen.getSimpleName());
                System.out.println("screen " + step + ": " + screen.getName() + " (" + picture + ")");
                intent = shadowOf(activity).getNextStartedActivity();
                screen = intent == null ? null : Class.forName(intent.getComponent().getClassName());
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Sends the app's HTTP requests to the stand-in backend, as the device's proxy setting would.
     */
    public static void useBackend(StandInBackend backend) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /**
     * A device has an ANDROID_ID; Robolectric's settings start without one.
     */
    public static void deviceId() {
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                    UUID.randomUUID().toString().substring(0, 16));
        }
    }

    /**
     * Lets the AsyncTasks finish and runs what they post to the main thread, until both are idle.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    public static File savePicture(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
