/*
 * Turns a widget style string and a column count into a layout description: the LayoutType, the
 * column count, some flags, and the list of item layout resources. A comma-separated style yields
 * one layout per part and a staggered layout. A single style picks its LayoutType through a fixed
 * table.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.R;
import com.obvelin.tv.enums.LayoutType;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BaseDesign {
    public int numColumns;
    public LayoutType layoutType;
    public boolean isGrid;
    public boolean isTight;
    public boolean isSchedule;
    public List<Integer> styles = new ArrayList<>();

    public BaseDesign(String style, int columnsNumber) {
        this.isGrid = false;
        this.isSchedule = false;
        this.isTight = false;
        this.layoutType = LayoutType.VerticalList;

        // A null or non-existent style is treated as "list", which ends up as a vertical grid.
        style = !Utils.exists(style) ? "list" : style;
        // Fewer than two requested columns means one; otherwise the count comes from
        // Utils.getGridColumns, not from columnsNumber.
        numColumns = columnsNumber < 2 ? 1 : Utils.getGridColumns();

        if (style.contains(",")) {
            String[] arr = style.split(",");
            for (String s : arr) {
                // Only comma-separated parts are lowercased and trimmed, so "List, Grid" gives the
                // list and grid layouts in that order.
                styles.add(parseStyle(s.toLowerCase().trim()));
            }

            layoutType = LayoutType.Staggered;
            isGrid = false;
        } else {
            // The single style is used as given, so matching is case-sensitive: "List" falls to
            // the grid layout here, matches no case below, and the layout stays VerticalList.
            styles.add(parseStyle(style));

            switch (style) {
                case "rowtight":
                    isTight = true;
                    layoutType = LayoutType.HorizontalList;
                    break;
                case "list":
                case "listbig":
                    isGrid = true;
                    layoutType = LayoutType.VerticalGrid;
                    break;
                case "menu":
                    // Menu rows get one more column than was computed above; for example, 1
                    // becomes 2.
                    numColumns++;
                    layoutType = LayoutType.HorizontalList;
                    break;
                case "row":
                case "grid":
                    layoutType = LayoutType.HorizontalList;
                    break;
                case "schedule":
                case "metagrid":
                    isSchedule = true;
                    layoutType = LayoutType.VerticalGrid;
                    break;
                case "listauthor":
                case "listtiny":
                    numColumns = 1;
                    layoutType = LayoutType.VerticalGrid;
                    break;
                case "listimage":
                    layoutType = LayoutType.VerticalList;
                    break;
            }
        }
    }

    private int parseStyle(String style) {
        switch (style) {
            case "list":
                return R.layout.list_widget_item_view_holder;
            case "rowtight":
                return R.layout.item_row_tight;
            case "grid":
                return R.layout.item_grid;
            case "listbig":
                return R.layout.item_list_big;
            case "menu":
                return R.layout.item_menu;
            case "metagrid":
            case "schedule":
                return R.layout.item_schedule;
            case "listauthor":
                return R.layout.item_list_author;
            case "listtiny":
                return R.layout.item_list_tiny;
            case "listimage":
                return R.layout.item_list_image;
            case "row":
                return R.layout.item_row;
            default:
                return R.layout.item_grid;
        }
    }

    /**
     * This depends on layoutType, so it can differ from the isGrid field: "schedule" leaves the
     * field false, but this method returns true.
     */
    public boolean isGrid() {
        return layoutType == LayoutType.VerticalGrid || layoutType == LayoutType.HorizontalGrid;
    }
}
