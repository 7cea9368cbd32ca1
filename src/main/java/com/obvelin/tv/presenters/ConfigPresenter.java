/*
 * Loads the app settings through ApiHelper from cache only, and, once the splash screen signals
 * readiness, checks the menus, prunes and marks menu items, saves the config, registers
 * notification topics on first run and opens MainActivity after an animation delay. Data arrival
 * and readyToGo() can come in either order: handleResult stores the list and stops until the ready
 * flag is set, and readyToGo replays the stored list. After more than three requests in a row, an
 * error sheet offers a retry that resets the counter. startedMain keeps MainActivity from being
 * launched twice.
 */
package com.obvelin.tv.presenters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.interfaces.APIRequestListener;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.Menus;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;
import com.my.tv.exoplayermodule.utils.UtilMethods;

import java.util.Iterator;
import java.util.List;

public class ConfigPresenter {

    private Activity activity;
    private static final String APP_SETTINGS = "configs";
    /**
     * Counts config requests since the last manual retry; only the retry button of the error sheet
     * resets it.
     */
    private int requestCount =0;
    /**
     * Latest list delivered by the listener, kept so readyToGo() can process it if it arrived
     * first.
     */
    private List<AppSettings> settings;

    private boolean readyToGo;

    public ConfigPresenter(Activity activity) {
        this.activity = activity;
    }

    public static String getSettings() {
        return MyApp.getBaseAPIEndpoint() + APP_SETTINGS;
    }

    /**
     * Bridges ApiHelper to this presenter: a getData callback issues the request again, which
     * counts toward the retry limit, and delivered data goes to handleResult.
     */
    private APIRequestListener<AppSettings> listener = new APIRequestListener<AppSettings>() {
        @Override
        public void getData(String url) {
            executeConfigAPI();
        }

        @Override
        public void onDataReady(List<AppSettings> dataRead, boolean fromCache) {
            handleResult(dataRead);
        }
    };

    private boolean startedMain = false;

    public void executeConfigAPI() {
        UtilMethods.LogMethod("splash123_executeConfigAPI_requestCount", String.valueOf(requestCount));
        // The post-increment compares the old value, so calls that see 0, 1 and 2 load data, and
        // the fourth call sees 3 and shows the error sheet instead.
        if (requestCount++> 2) {
            //show error dialog box
            UtilMethods.LogMethod("splash123_executeConfigAPI_ifff", "executeConfigAPI_ifff");

            Utils.ShowSheetDialog(activity, R.string.failed_to_connect, R.string.fa_plug, true, v -> {
                requestCount = 0;
                executeConfigAPI();
            }, R.string.retry, R.string.fa_refresh);
        } else {
            UtilMethods.LogMethod("splash123_executeConfigAPI_else", "executeConfigAPI_else");

            ApiHelper.LoadData(getSettings(), APP_SETTINGS, listener, LoadMode.ONLY_CACHE
                    , new TypeToken<AppSettings>() {}.getType());
        }
    }

    private void handleResult(List<AppSettings> dataRead) {

        settings = dataRead;
        // Data that arrives before the splash signals readiness is only stored here.
        if (!readyToGo) return;
        Menus menus = dataRead != null && !dataRead.isEmpty() ? dataRead.get(0).Menus : null;
        if(dataRead == null || dataRead.isEmpty() || menus == null || menus.MainMenu == null || menus.MainMenu.isEmpty()){
            Utils.ShowSheetDialog(activity, R.string.no_result_found, R.string.fa_circle_thin, false, null,
                    R.string.fa_ban, R.string.fa_ban);
            return;
        }

        if(menus.TopMenu != null  && !menus.TopMenu.isEmpty()) {
            Iterator iterator = menus.TopMenu.iterator();
            while (iterator.hasNext()) {
                NavigationMenuItem item = (NavigationMenuItem) iterator.next();
                if (item.Url.contains("http://") || item.Url.contains("https://")) {
                    iterator.remove();
                }
            }
        }



        AppSettings appSettings = dataRead.get(0);

        if (appSettings.Menus != null && appSettings.Menus.MainMenu != null) {
            for (NavigationMenuItem item : appSettings.Menus.MainMenu) {
                item.isMainView = true;
            }
        }

        // Saved after pruning and marking, so the cached config holds the filtered top menu and
        // the isMainView flags.
        CacheHelper.saveConfig(appSettings);

        // Topic registration relies on the first-run flag, which is cleared only further down,
        // when MainActivity is launched.
        if (CacheHelper.isFirstRun() && appSettings.Topics != null && !appSettings.Topics.isEmpty()) {
            for (NotificationTopicItem item : appSettings.Topics) {
                item.Register();
            }
        }

        if (!startedMain) {
            CacheHelper.saveIsFirstRun(false);



            Intent intent = new Intent(activity, MainActivity.class);

            // The first main menu entry's Url, when present, is passed to MainActivity as the
            // baseFragment extra.
            if(menus.MainMenu != null && menus.MainMenu.size() > 0 && menus.MainMenu.get(0).Url != null
                    && !menus.MainMenu.get(0).Url.isEmpty())
            intent.putExtra( "baseFragment",menus.MainMenu.get(0).Url);



            // Set before the delay, so a second handleResult during the wait does not queue
            // another launch.
            startedMain = true;
            new Handler().postDelayed(() -> {
                activity.startActivity(intent);
                activity.finish();
            }, MyApp.getSharedContext().getResources().getInteger(R.integer.animation_duration));
        }
    }

    public void readyToGo() {
        readyToGo = true;
        UtilMethods.LogMethod("splash123_",String.valueOf(settings));
        UtilMethods.LogMethod("splash123_startedMain",String.valueOf(startedMain));

        // Replays settings only if data already arrived; otherwise the listener will call
        // handleResult later with the flag now set.
        if (settings != null && !startedMain) {
            handleResult(settings);
        }
    }


}
