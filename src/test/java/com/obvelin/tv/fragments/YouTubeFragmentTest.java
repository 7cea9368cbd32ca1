package com.obvelin.tv.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.MainActivityTest;

import org.junit.Test;

import static com.obvelin.tv.helpers.MediaHelperTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class YouTubeFragmentTest extends AppTestBase {

    @Test
    public void videoMenuItemPlaysTheFirstItemLoadsTheNextPageAndPlaysATappedItem() {
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.tap(main, 2);
        assertTrue(MainActivityTest.shown(main) instanceof YouTubeFragment);
        View page = MainActivityTest.shown(main).getView();
        assertEquals(root + "media/clip.mp4?v=bulletin", playing(page));
        TextView title = page.findViewById(R.id.video_title);
        assertEquals("Evening bulletin", title.getText().toString());

        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        assertEquals(R.layout.playlist_item_playing, list.getAdapter().getItemViewType(0));
        list.scrollToPosition(2);
        idle(100);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> title.getText().toString().equals("The old port, part 1"));
        assertEquals(root + "media/clip.mp4?v=port-1", playing(page));
        assertEquals(R.layout.playlist_item_playing, list.getAdapter().getItemViewType(2));
    }
}
