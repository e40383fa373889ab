package jalvavio.consult.tennishd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, the host that stands in for the phone: the settings given as
 * -Dsettings=Key=value,... go into GamePrefs as the menu would write them, the manifest's launcher
 * activity is launched, its frames run for -Dseconds (3 by default), and the last screen is saved
 * as target/screen.png. -Dqualifiers=w640dp-h360dp-land-xhdpi turns the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w360dp-h640dp-xhdpi"));
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = context.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE).edit();
        for (String setting : System.getProperty("settings", "").split(",")) {
            String[] pair = setting.split("=");
            if (pair.length == 2) {
                editor.putInt(pair[0].trim(), Integer.parseInt(pair[1].trim()));
            }
        }
        editor.commit();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        long end = System.currentTimeMillis() + Long.getLong("seconds", 3) * 1000;
        while (System.currentTimeMillis() < end) {
            screen.draw(canvas);
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + file.getAbsolutePath());
    }
}
