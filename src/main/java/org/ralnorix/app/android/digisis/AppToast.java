package org.ralnorix.app.android.digisis;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen: a plain toast, or one with an icon on a coloured
 * background.
 */
public final class AppToast {

    private AppToast() {
    }

    /**
     * A plain short toast.
     */
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A toast with an icon beside the message on the given background drawable.
     *
     * @param iconId       drawable shown left of the message
     * @param backgroundId drawable behind icon and message, e.g. R.drawable.toast_red
     * @param duration     Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public static void show(Context context, String message, int iconId, int backgroundId, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(backgroundId);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        int iconSize = (int) (24 * density);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = padding;
        layout.addView(icon, iconParams);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        layout.addView(text);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * An error toast: error icon on the red background.
     */
    public static void showError(Context context, String message) {
        show(context, message, R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
    }
}
