/*
 * Shows one notification topic as a switch row. The label is the topic, the checked state comes
 * from isRegistered, and a click calls Register or Unregister to match the switch's new state.
 */
package com.obvelin.tv.adapters.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.models.notification.NotificationTopicItem;

public class SettingsItemViewHolder extends RecyclerView.ViewHolder {

    View view;
    Switch option;
    View background;

    public SettingsItemViewHolder(View v) {
        super(v);
        this.view = v;
        option = v.findViewById(R.id.option_check);
        background = v.findViewById(R.id.option_background);
    }

    public void setValues(NotificationTopicItem settingsItem) {
        option.setText(settingsItem.topic);
        option.setChecked(settingsItem.isRegistered());
        // The typeface is created from the "normal.ttf" asset again on every bind; createFromAsset
        // throws if that asset is missing.
        Typeface custom_font = Typeface.createFromAsset(MyApp.getSharedContext().getAssets(), "normal.ttf");
        option.setTypeface(custom_font);
        option.setOnClickListener(
                v -> {

                    // By the time the click listener runs, the switch has already toggled, so
                    // isChecked gives the state the user chose.
                    if (option.isChecked()) {
                        settingsItem.Register();
                    } else {
                        settingsItem.Unregister();
                    }
                }
        );
    }
}
