/*
 * Loads one page through ApiHelper, keeps the widgets of its first entry, and reports the page
 * info and progress to a Callback.
 */
package com.obvelin.tv.presenters;

import android.view.View;

import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.APIRequestListener;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public class LoadPagePresenter {

    /**
     * Never null, because the constructor and updateWidget both substitute an empty list.
     */
    private List<Widget> widgets;
    public interface Callback {
        void refreshDone(Page.Info info);
        void progressVisibility(int visibility);
    }

    public void updateWidget(List<Widget> widgets){
        this.widgets=widgets !=null ? widgets :new ArrayList<>();
    }

    public LoadPagePresenter() {
        widgets=new ArrayList<Widget>();
    }

    public List<Widget> getWidgets() {
        return widgets;
    }


    public void executeAPI(String url, Callback callback){
        ApiHelper.LoadPage(ApiHelper.getAPIUrl(url), new APIRequestListener<Page>() {
            @Override
            public void onDataReady(List<Page> pages, boolean fromCache) {
                super.onDataReady(pages,fromCache);
                // Widgets are stored before refreshDone so the callback can read them through
                // getWidgets; a null page list gives an empty widget list and null info.
                updateWidget(pages!=null? pages.get(0).widgets: null);
                callback.refreshDone(pages!=null ?pages.get(0).info: null);
                callback.progressVisibility(View.GONE);

            }
            @Override
            public void setProgressVisibility(int visibility) {
                callback.progressVisibility(visibility);
            }


            // When the helper asks for data, the same call is issued again with the same callback.
            @Override
            public void getData(String dataProvider) {
                executeAPI(url,callback);
            }

            @Override
            public void onDataReady(Page page) {
            }
        });

    }




}
