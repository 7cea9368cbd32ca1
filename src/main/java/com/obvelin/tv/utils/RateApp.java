/*
 * Decides on each app launch whether to show a rating dialog, using a launch count and a
 * first-launch timestamp kept by CacheHelper. app_launched reads the stored date, bumps the count
 * and, once past the thresholds, shows the dialog and restamps the date, so the next prompt waits
 * another full period. The dialog offers three choices, and each one is reported to
 * AnalyticsHelper with a score.
 */
package com.obvelin.tv.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.obvelin.tv.R;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.helpers.CacheHelper;

public class RateApp {
    /**
     * Thresholds: PERIOD_UNTIL_PROMPT counts days and PERIOD counts hours per day; the check below
     * combines them into milliseconds.
     */
    private static long LAUNCHES_UNTIL_PROMPT = 3;
    private static long PERIOD_UNTIL_PROMPT = 30;
    private static long PERIOD = 24;

    /**
     * Every call bumps the stored launch count. Once there have been at least 3 launches, the
     * stored first-launch date moves to now if it is 30 days old, and the rate dialog shows when
     * a date was stored before (none is until then).
     */
    public static void app_launched(Context activity) {
        long firstLaunchDate = CacheHelper.getFirstLaunchDate();
        if (CacheHelper.incrementLaunchCount() >= LAUNCHES_UNTIL_PROMPT) {
            long unixTime = System.currentTimeMillis();
            // 30 * 24 * 1000 * 3600 = 2,592,000,000 ms, which is thirty days; the long fields keep
            // this product from overflowing int.
            if (unixTime >= firstLaunchDate + PERIOD_UNTIL_PROMPT * PERIOD * 1000 * 3600) {
                if (firstLaunchDate > 0)
                    showRateDialog(activity);
                CacheHelper.saveFirstLaunchDate(System.currentTimeMillis());
            }
        }
    }


    /**
     * Right scores 5 and opens the store listing for this package, centre scores 3, and left
     * scores 1; every choice dismisses the dialog.
     */
    private static void showRateDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate " + context.getResources().getString(R.string.app_name));

        dialog.setContentView(R.layout.rate_app_dialog);
        LinearLayout optionRight = dialog.findViewById(R.id.optionRight);
        optionRight.setOnClickListener(view -> {
            AnalyticsHelper.TrackAppLike(5);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            dialog.dismiss();
        });

        LinearLayout optionCenter = dialog.findViewById(R.id.optionCenter);
        optionCenter.setOnClickListener(view -> {
            dialog.dismiss();
            AnalyticsHelper.TrackAppLike(3);
        });

        LinearLayout optionLeft = dialog.findViewById(R.id.optionLeft);
        optionLeft.setOnClickListener(view -> {
            AnalyticsHelper.TrackAppLike(1);
            dialog.dismiss();
        });

        dialog.show();
    }
}
