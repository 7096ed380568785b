package tw.com.quarotor.gvface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import tw.com.quarotor.devicestandin.FaceDeviceStandIn;

/**
 * Starts the app under Robolectric, doing the host's part only: with the device stand-in running on
 * 127.0.0.1, Android builds the manifest's Application and launcher activity (or, with -Dpart=facegate,
 * the face-gate part's MainActivity), creates the services it binds (-Drobolectric.bindRealServices in
 * the surefire argLine), starts each activity the app asks for, and idles the main looper.
 * The screen is written to target/screenshots/start.png and its texts are printed.
 * Run (README): mvn -q test -Dtest=AppLauncher [-Dpart=facegate] [-Ddevice.port=30768]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        int port = Integer.parseInt(System.getProperty("device.port", "30768"));
        FaceDeviceStandIn device = FaceDeviceStandIn.start(port, "admin", "123456");
        System.setProperty("mygeoutility.search.target", "127.0.0.1:" + device.getPort());
        System.out.println("Device stand-in: 127.0.0.1:" + device.getPort() + ", account admin, password 123456");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // With -Dpart=facegate, MainActivity is named directly. Otherwise the package's
            // launcher intent is used, which can be null.
            Intent intent = "facegate".equals(System.getProperty("part"))
                    ? new Intent().setClassName(app, "com.ralleria.facegate.MainActivity")
                    : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            // The loop stops when a screen starts no other screen, or after five. For example, a
            // launcher that starts one screen, which starts none, ends after two rounds with that
            // second screen kept in activity.
            for (int i = 0; intent != null && i < 5; i++) {
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, intent).setup().get();
                ShadowLooper.idleMainLooper();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(root);
            // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp-xhdpi
            // qualifiers set. NATIVE graphics mode is what lets draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screenshots");
            dir.mkdirs();
            File png = new File(dir, "start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            device.stop();
        }
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with its whole
     * subtree. Each TextView, including subclasses such as Button, prints its non-empty text
     * indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
