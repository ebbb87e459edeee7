package adnetworks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad networks' SDKs (they are not rebuilt): a provider's banner and its
 * full-screen ad are plain solid-coloured views that name the provider and the ad type.
 */
public class AdNetworks {

    public static View banner(Context context, String provider) {
        return label(context, provider + " banner", Color.rgb(0, 64, 128));
    }

    public static Dialog fullScreen(Activity activity, String provider, String adType) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(label(activity, provider + " " + adType, Color.rgb(96, 0, 96)));
        return dialog;
    }

    private static TextView label(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
