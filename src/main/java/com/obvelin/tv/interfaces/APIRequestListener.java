/*
 * Gives every RequestListener callback an empty body, so a caller can subclass it and override
 * only the callbacks it needs.
 */
package com.obvelin.tv.interfaces;

import java.util.List;

public class APIRequestListener<T> implements RequestListener<T> {
    @Override
    public void onDataReady(List<T> data, boolean fromCache) {

    }

    @Override
    public void onDataReady(T data) {

    }

    @Override
    public void getData(String dataProvider) {

    }

    @Override
    public void setProgressVisibility(int state) {

    }

    @Override
    public void onNoNewData() {

    }

    @Override
    public void onResultEmpty() {

    }
}
