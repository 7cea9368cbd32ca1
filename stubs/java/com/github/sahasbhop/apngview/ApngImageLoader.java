// Stand-in for apngview's ApngImageLoader (com.github.sahasbhop:apng-view, not served by Maven
// Central): the members the app calls. init keeps the application context for the loader.
package com.github.sahasbhop.apngview;

import android.content.Context;

public class ApngImageLoader {

    private static ApngImageLoader instance;
    private Context context;

    public static synchronized ApngImageLoader getInstance() {
        if (instance == null)
            instance = new ApngImageLoader();
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
