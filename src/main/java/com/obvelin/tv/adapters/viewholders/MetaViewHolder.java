/*
 * Binds one Meta entry as a "Title:" label, its value, and a font-icon glyph whose name is
 * normalised and then resolved through MyApp.getIconResId. setOnclickListener then acts on the
 * role type. Link, YouTube and Map roles build a URL, make the title, icon and content open it,
 * and hide the raw value. The Icon role hides both texts so only the glyph remains.
 */
package com.obvelin.tv.adapters.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.TextViewWithFont;

public class MetaViewHolder extends RecyclerView.ViewHolder {

    View separator;
    TextViewWithFont title;
    TextViewWithFont content;
    TextViewWithFont icon;
    /**
     * The click lambdas read this field when clicked, so they open whatever URL the latest bind
     * stored.
     */
    String url = "";

    public MetaViewHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        content = itemView.findViewById(R.id.content);
        separator = itemView.findViewById(R.id.separator);

    }

    private static String formMapUrl(String googleMaps) {
        try {
            MapStuff mapStuff = new Gson().fromJson(googleMaps, MapStuff.class);
            return "https://www.google.com/maps/@" +
                    mapStuff.lat + "," + mapStuff.longitude + "," + mapStuff.zoom + "z";
        } catch (Exception ex) {
            return "";
        }
    }

    public void setValues(Meta item, boolean hideSeparator) {
        title.setText(item.Title + ":");
        content.setText(item.Value);
        // The name is rewritten in place on the model. For example, "fas fa-map-marker" becomes
        // "fa-map-marker" and then "fa_map_marker", while a bare "phone" gets the prefix and
        // becomes "fa_phone". Rebinding the same item leaves an existing "fa_" name unchanged.
        if (Utils.exists(item.Icon)) {
            item.Icon = item.Icon.replace("fas ", "");
            item.Icon = item.Icon.replace("-", "_");
            if (item.Icon.startsWith("fa-")) {
                item.Icon = item.Icon.replace("fa-", "fa_");
            } else if (!item.Icon.startsWith("fa_")) {
                item.Icon = "fa_" + item.Icon;
            }

            int resId = MyApp.getIconResId(item.Icon);
            // A resource id above 0 means the glyph string was found. Otherwise the icon view is
            // hidden rather than showing empty text.
            if (resId > 0) {
                icon.setText(MyApp.getSharedContext().getString(resId));
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

        }

        if (hideSeparator && separator != null) {
            separator.setVisibility(View.GONE);
        }

        setOnclickListener(item);

    }

    private void setOnclickListener(Meta item) {

        switch (item.getRoleType()) {
            case Link:
            case YouTube:
            case Map:
                // Chooses how the URL is formed. A Link value is used as is, a YouTube value is
                // appended as a channel id, and a Map value is parsed as JSON.
                switch (item.getRoleType()) {
                    case Link:
                        url = item.Value;
                        break;
                    case YouTube:
                        url = "https://www.youtube.com/channel/" + item.Value;
                        break;
                    case Map:
                        url = formMapUrl(item.Value);
                        break;
                }

                title.setOnClickListener(v -> {
                    MediaHelper.gotoURL(url);
                });
                icon.setOnClickListener(v -> {
                    MediaHelper.gotoURL(url);
                });
                content.setOnClickListener(v -> {
                    MediaHelper.gotoURL(url);
                });
                // For these roles the value is the raw link, channel id or map JSON, so only the
                // tappable title and icon stay visible.
                content.setVisibility(View.GONE);
                break;
            case Icon:
                title.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Gson target for the map JSON. "long" is a Java keyword, so the field is mapped through
     * SerializedName.
     */
    class MapStuff {
        public String lat;
        @SerializedName("long")
        public String longitude;
        public float zoom;
    }


}
