package org.ralnorix.app.android.digisis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import gateway.GatewayServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnorix.app.android.digisis.activity.LauncherActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as README says (a runner, not a test): the gateway stand-in on 127.0.0.1, the server
 * address stored as the Settings screen stores it, then the launcher activity under Robolectric. Prints the
 * texts of the screen the launcher reaches and writes its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        GatewayServer gateway = new GatewayServer(new File("stubs/gateway-seed.json"), null);
        int port = gateway.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // a device has an id and, here, network time on
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7d0c3b2f4e61");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("MAIN_SERVER", "http://127.0.0.1:" + port).commit();

        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(screen.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Gateway stand-in: http://127.0.0.1:" + port + "/DigiSIS-Gateway");
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        gateway.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + tv.getText());
            } else if (tv.getHint() != null) {
                System.out.println("  " + view.getClass().getSimpleName() + ": [" + tv.getHint() + "]");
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
