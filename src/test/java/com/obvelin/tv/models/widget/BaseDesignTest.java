/*
 * Checks how BaseDesign turns a style string and an int into its list of item layouts, its
 * LayoutType, its tight and schedule flags and its number of columns. It runs under Robolectric,
 * and the expected layouts are read from R.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.R;
import com.obvelin.tv.enums.LayoutType;
import com.obvelin.tv.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseDesignTest {

    @Test
    public void eachStyleGetsItsItemLayoutsListShapeAndColumns() {
        // A "rowtight" style gives one tight row layout in a horizontal list.
        BaseDesign tight = new BaseDesign("rowtight", 5);
        assertEquals(Arrays.asList(R.layout.item_row_tight), tight.styles);
        assertTrue(tight.isTight && tight.layoutType == LayoutType.HorizontalList);
        // A null style falls back to the list item layout, which counts as a grid of one column.
        BaseDesign list = new BaseDesign(null, 1);
        assertEquals(Arrays.asList(R.layout.list_widget_item_view_holder), list.styles);
        assertTrue(list.isGrid() && list.numColumns == 1);
        // The expected count is read from Utils.getGridColumns rather than fixed in the test.
        assertEquals(Utils.getGridColumns(), new BaseDesign("listbig", 3).numColumns);
        // "menu" expects 2 columns although 1 is passed.
        assertEquals(2, new BaseDesign("menu", 1).numColumns);
        BaseDesign schedule = new BaseDesign("metagrid", 1);
        assertTrue(schedule.isSchedule && schedule.isGrid() && schedule.styles.contains(R.layout.item_schedule));
        // "listtiny" expects 1 column although 6 is passed.
        assertEquals(1, new BaseDesign("listtiny", 6).numColumns);
        // an unknown style draws grid items in a vertical list
        BaseDesign unknown = new BaseDesign("carousel", 1);
        assertTrue(unknown.styles.contains(R.layout.item_grid) && unknown.layoutType == LayoutType.VerticalList);
        // a comma list mixes its item layouts in one staggered list
        BaseDesign mixed = new BaseDesign("Grid, ROW,listimage", 2);
        assertEquals(Arrays.asList(R.layout.item_grid, R.layout.item_row, R.layout.item_list_image), mixed.styles);
        assertEquals(LayoutType.Staggered, mixed.layoutType);
    }
}
