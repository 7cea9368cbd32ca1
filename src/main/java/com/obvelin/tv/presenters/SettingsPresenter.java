/*
 * Loads notification topics through ApiHelper with the load mode given at construction and hands
 * them to a Callback. A non-empty reply replaces the dataset and refreshes the list, while an
 * empty or null one keeps the current items. As with the config load, the fourth request before a
 * retry brings up an error sheet, whose retry button resets the counter.
 */
package com.obvelin.tv.presenters;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.APIRequestListener;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingsPresenter {

    private Callback callback;
    private LoadMode loadMode;
    private int requestCount = 0;
    private List<NotificationTopicItem> dataset = new ArrayList<>();

    public SettingsPresenter(LoadMode loadMode, Callback callback) {
        this.callback = callback;
        this.loadMode = loadMode;
    }

    private static final String PUSH_NOTIFICATION_TOPICS = "topics";

    /**
     * Appends without removing duplicates; a later non-empty API reply replaces everything added
     * here.
     */
    public void addToTheDataset(List<NotificationTopicItem> list) {
        this.dataset.addAll(list);
    }

    /**
     * Returns the live list, which the listener clears and refills.
     */
    public List<NotificationTopicItem> getDataset() {
        return dataset;
    }

    private APIRequestListener<NotificationTopicItem> listener = new APIRequestListener<NotificationTopicItem>() {
        @Override
        public void getData(String url) {
            executeAPI();
        }

        @Override
        public void onDataReady(List<NotificationTopicItem> dataRead, boolean fromCache) {
            // Null or empty replies leave the dataset and the list untouched.
            if (dataRead == null || dataRead.isEmpty()) {
                return;
            }
            if (!dataset.isEmpty()) dataset.clear();
            dataset.addAll(dataRead);
            callback.refreshList();
        }

        @Override
        public void setProgressVisibility(int visibility) {
            callback.updateVisibility(visibility);
        }
    };

    public void executeAPI() {
        // The old value is compared, so the fourth call since the last reset shows the error sheet
        // instead of loading.
        if (requestCount++ > 2) {
            //show error dialog box
            Utils.ShowSheetDialog(callback.getActivity(), R.string.failed_to_connect, R.string.fa_plug, true, v -> {
                requestCount = 0;
                executeAPI();
            }, R.string.retry, R.string.fa_refresh);
        } else {
            ApiHelper.LoadData(ApiHelper.getAPIUrl(PUSH_NOTIFICATION_TOPICS), PUSH_NOTIFICATION_TOPICS, listener, loadMode
                    , new TypeToken<List<NotificationTopicItem>>() {
                    }.getType());
        }
    }

    public interface Callback {

        void refreshList();

        Activity getActivity();

        void updateVisibility(int visibility);
    }

}
