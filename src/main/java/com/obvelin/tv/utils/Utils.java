package com.obvelin.tv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.widgets.TextViewWithFont;

import java.util.Collection;

public class Utils {

    /**
     * Broadcast actions: content screens send them, MainActivity registers all but SCROLL_TOP.
     */
    public static final String SCROLL_UP_RECEIVER = "com.obvelin.SCROLL_UP";
    public static final String SCROLL_DOWN_RECEIVER = "com.obvelin.SCROLL_DOWN";
    public static final String SCROLL_TOP_RECEIVER = "com.obvelin.SCROLL_TOP";
    public static final String NAVIGATION_RECEIVER = "com.obvelin.NAVIGATION";
    public static final String SET_TITLE_RECEIVER = "com.obvelin.SET_TITLE";

    /**
     * Width in dp that one grid column takes.
     */
    private static final int GRID_COLUMN_WIDTH_DP = 160;

    /**
     * False for null and for blank text.
     */
    public static boolean exists(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean exists(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Parses "#rrggbb", "#aarrggbb" or a colour name. -1 when the text can't be read; note -1 is
     * also opaque white.
     */
    public static int getColor(String color) {
        try {
            return Color.parseColor(color.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApp.getSharedContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void setSystemBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /**
     * Dark status bar icons, for the light bars of these screens.
     */
    public static void setLightStatusBar(View view, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Bottom sheet with a FontAwesome icon and a message. With showButton, a button made of
     * buttonIcon and buttonText closes the sheet and then runs listener.
     */
    public static void ShowSheetDialog(Activity activity, int message, int icon, boolean showButton,
                                       final View.OnClickListener listener, int buttonText, int buttonIcon) {
        if (activity == null || activity.isFinishing()) return;
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.sheet_dialog);

        TextViewWithFont iconView = dialog.findViewById(R.id.sheet_icon);
        iconView.setFontType(TextViewWithFont.FONT_AWESOME);
        iconView.setText(icon);
        ((TextView) dialog.findViewById(R.id.sheet_message)).setText(message);

        View button = dialog.findViewById(R.id.sheet_button);
        if (showButton) {
            TextViewWithFont buttonIconView = dialog.findViewById(R.id.sheet_button_icon);
            buttonIconView.setFontType(TextViewWithFont.FONT_AWESOME);
            buttonIconView.setText(buttonIcon);
            ((TextView) dialog.findViewById(R.id.sheet_button_text)).setText(buttonText);
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            });
        } else {
            button.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Sets MainActivity's toolbar title; a null or empty title hides it.
     */
    public static void setTitle(String title, String color, Activity activity) {
        if (activity == null) return;
        activity.sendBroadcast(new Intent(SET_TITLE_RECEIVER)
                .putExtra("title", title)
                .putExtra("color", color));
    }

    /**
     * Columns that fit the screen width, one per GRID_COLUMN_WIDTH_DP; 0 on a screen narrower than
     * one column.
     */
    public static int getGridColumns() {
        DisplayMetrics metrics = MyApp.getSharedContext().getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density / GRID_COLUMN_WIDTH_DP);
    }

    /**
     * Asks once (CacheHelper's battery-request flag) to exempt the app from battery optimisation,
     * so that push notifications keep arriving.
     */
    public static void startPowerSaverIntent(Activity activity) {
        if (CacheHelper.getBatteryRequest() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        CacheHelper.saveBatteryRequest(true);
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) return;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static Drawable getTintedDrawable(int drawableRes, int colorRes) {
        Context context = MyApp.getSharedContext();
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}
