/*
 * Checks Page.getWidgetOfStyleDetails on pages that Gson parses from a Blocks array. The search
 * takes the first block whose style counts as details and returns that block's first post.
 */
package com.obvelin.tv.models.widget;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PageTest {

    /**
     * Wraps the given JSON array as the Blocks field, so each case only spells out its blocks.
     */
    private static Page page(String blocks) {
        return new Gson().fromJson("{\"Blocks\":" + blocks + "}", Page.class);
    }

    @Test
    public void theDetailsPostIsTheFirstPostOfTheFirstDetailsBlock() {
        // A Post_Details block after a list block is found, and of its two posts the first, "2",
        // is returned.
        assertEquals("2", page("[{\"Style\":\"list\",\"Posts\":[{\"PublicId\":\"1\"}]},"
                + "{\"Style\":\"Post_Details\",\"Posts\":[{\"PublicId\":\"2\"},{\"PublicId\":\"3\"}]}]").getWidgetOfStyleDetails().PublicId);
        // a details block without posts ends the search
        assertNull(page("[{\"Style\":\"details\"},{\"Style\":\"details\",\"Posts\":[{\"PublicId\":\"4\"}]}]").getWidgetOfStyleDetails());
        // A null block is passed over without error, and a page with no details block gives null.
        assertNull(page("[null,{\"Style\":\"list\",\"Posts\":[{\"PublicId\":\"5\"}]}]").getWidgetOfStyleDetails());
        // A Page built with no blocks also gives null.
        assertNull(new Page().getWidgetOfStyleDetails());
    }
}
