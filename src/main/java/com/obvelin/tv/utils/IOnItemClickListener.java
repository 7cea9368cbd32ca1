/*
 * Callback for a tap on a list item, given the clicked view and its index.
 */
package com.obvelin.tv.utils;

import android.view.View;

public interface IOnItemClickListener {

    public void onItemClickListener(View view, int index);
}
