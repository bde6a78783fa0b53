package org.ralnorix.app.android.digisis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.ralnorix.app.android.digisis.activity.LauncherActivity;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as README says (a runner, not a test): on AppTestCase's device, the gateway stand-in on
 * 127.0.0.1 with the server address stored as the Settings screen stores it, then the launcher activity under
 * Robolectric. Prints the texts of the screen the launcher reaches and writes its picture to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        String address = startGateway();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Activity screen = start(nextStarted());
        idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Gateway stand-in: " + address + "/DigiSIS-Gateway");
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
