/*
 * Holds the views of one navigation-menu row and colours them by whether this row is the selected
 * one: both the title text and the tinted icon background turn colorPrimary when selected.
 */
package com.obvelin.tv.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.TextViewWithFont;

public class MenuItemViewHolder extends RecyclerView.ViewHolder {

    public View mainLayout;
    public TextViewWithFont title;
    public TextViewWithFont textAwesome;
    public TextView icon;
    private View iconBackground;

    public MenuItemViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        textAwesome = view.findViewById(R.id.text_awesome);
        icon = view.findViewById(R.id.icon);
        mainLayout = view.findViewById(R.id.main_layout);
        iconBackground = view.findViewById(R.id.icon_background);

    }

    /**
     * For example, with itemPosition 2 and currentSelected 2, both the icon tint and the title use
     * colorPrimary. Any other position gets the separator-colour tint and a black title. The icon
     * background may be absent from the layout, so only it is null-checked.
     */
    public void bind(NavigationMenuItem menuItem, int drawableId, int itemPosition, int currentSelected) {
        title.setText(menuItem.Title);
        int color = itemPosition == currentSelected ? R.color.colorPrimary : R.color.main_activity_bottom_navigation_seperator;

        if(iconBackground!=null)
            iconBackground.setBackground(Utils.getTintedDrawable(drawableId,color));

        if(itemPosition == currentSelected){
            title.setTextColor(MyApp.getSharedContext().getResources().getColor(R.color.colorPrimary));
        }else {
            title.setTextColor(MyApp.getSharedContext().getResources().getColor(R.color.black));
        }

    }
}
