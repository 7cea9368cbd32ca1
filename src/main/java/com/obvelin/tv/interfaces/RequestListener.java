package com.obvelin.tv.interfaces;

import java.util.List;

/**
 * Callbacks of ApiHelper.LoadData and LoadPage, all called on the UI thread.
 */
public interface RequestListener<T> {
    void onDataReady(List<T> data, boolean fromCache);

    void onDataReady(T data);

    /**
     * Asks the listener to request dataProvider again (after a timeout or an API base switch).
     */
    void getData(String dataProvider);

    void setProgressVisibility(int state);

    void onNoNewData();

    void onResultEmpty();
}
