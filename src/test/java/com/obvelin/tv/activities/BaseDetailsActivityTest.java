/*
 * Tests the post details screen against the local API server. Posts are opened by a tap on the
 * main screen, by a notification's post id through the splash screen, from a search result, or
 * from a Post passed in the intent. Each following screen is built from the recorded intent with
 * startNext. The checks read shown text through view, the HTML loaded into each content WebView,
 * and the intents that taps record.
 */
package com.obvelin.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.SearchResultViewHolder;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.search.SearchItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseDetailsActivityTest extends AppTestBase {

    /** The last shown text view whose text holds the given text, or null. */
    public static TextView view(View root, String text) {
        // The root counts only if it is a shown TextView whose text contains the given text.
        // Children are searched after the root, and any match below replaces it, so with several
        // matches the last one in depth-first order wins. For example, two rows both holding the
        // text return the second row's view.
        TextView found = root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text) ? (TextView) root : null;
        // The loop condition is false for any view that is not a ViewGroup, so a leaf only checks
        // itself.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView child = view(((ViewGroup) root).getChildAt(i), text);
            found = child != null ? child : found;
        }
        return found;
    }

    private static String title(Activity details) {
        return ((TextView) details.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tappedPostShowsTitleDateContentMetasTagsAndSubPostsAndItsTagOpensTheTagList() {
        MainActivity main = MainActivityTest.startMain();
        // waitFor returns the first non-null match, so this taps the post's title as soon as the
        // main screen has loaded it.
        waitFor(() -> view(main.getWindow().getDecorView(), "City opens new riverside park")).performClick();
        Activity details = startNext(main);
        View root = details.getWindow().getDecorView();
        assertEquals("City opens new riverside park", title(details));
        // The date and time are shown joined in one text as "date | time".
        assertNotNull(view(root, "2024-05-06 | 09:30"));
        assertNotNull(view(root, "Opening hours"));
        // The list of content rows is the first child of details_content, and it fills after the
        // screen is set up, hence the wait for two rows.
        RecyclerView content = (RecyclerView) ((ViewGroup) details.findViewById(R.id.details_content)).getChildAt(0);
        waitFor(() -> content.getChildCount() == 2);
        assertTrue(shadowOf((WebView) content.getChildAt(0).findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data.contains("The park opened on Sunday"));
        assertTrue(shadowOf((WebView) content.getChildAt(1).findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data.contains("How to get there"));

        view(details.findViewById(R.id.details_tags), "Parks").performClick();
        Activity tagList = startNext(details);
        // The tapped tag reaches the tag list as a path relative to the API, with no server root
        // in front.
        assertEquals("tags/parks", tagList.getIntent().getStringExtra("url"));
        waitFor(() -> view(tagList.getWindow().getDecorView(), "City opens new riverside park"));
    }

    @Test
    public void parentLabelStaysTheSameWhenTheScreenIsRecreated() {
        MainActivity main = MainActivityTest.startMain();
        waitFor(() -> view(main.getWindow().getDecorView(), "City opens new riverside park")).performClick();
        // This is built from the main screen's recorded intent rather than through startNext, so
        // the controller is kept for the recreate below.
        ActivityController<BaseDetailsActivity> details = Robolectric.buildActivity(BaseDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("Writer: Sara Haddad", ((TextView) details.get().findViewById(R.id.up_relative)).getText().toString());
        // recreate tears down and rebuilds the activity with its saved state, so the label must
        // come back the same after a configuration change.
        details.recreate();
        assertEquals("Writer: Sara Haddad", ((TextView) details.get().findViewById(R.id.up_relative)).getText().toString());
    }

    @Test
    public void notificationAndSearchResultOpenThePostByIdAndAnUnknownIdLeavesWithAMessage() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent().putExtra("postid", "104").putExtra("title", "Marathon")).setup().get();
        Activity details = startNext(splash);
        // The extra title is only "Marathon". Waiting for the full title shows the post was
        // fetched from the server by its id.
        waitFor(() -> title(details).equals("Marathon draws record runners"));
        details.onBackPressed();
        // Back on this screen starts MainActivity, not just a finish.
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        SearchItem item = new SearchItem();
        item.PostId = "105";
        item.isPostDetails = true;
        // The holder is built alone on an inflated item layout, with no adapter or RecyclerView
        // around it.
        SearchResultViewHolder holder = new SearchResultViewHolder(details.getLayoutInflater().inflate(R.layout.item_list, null));
        holder.setValue(item);
        holder.itemView.performClick();
        // The click's start is recorded on MyApp.ACTIVITY, not on the holder's own context, so the
        // next activity is taken from there.
        Activity found = startNext(MyApp.ACTIVITY);
        waitFor(() -> title(found).equals("Festival line-up announced"));

        Activity unknown = Robolectric.buildActivity(BaseDetailsActivity.class, new Intent().putExtra("postid", "999")).setup().get();
        // For an id the server has no post for, the screen finishes and a toast shows
        // no_result_found.
        waitFor(unknown::isFinishing);
        assertEquals(unknown.getString(R.string.no_result_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkMetaOpensItsUrlAndASubPostWithoutContentShowsItsTitle() {
        Meta link = new Meta();
        link.Title = "Website";
        link.Value = "https://newsportal.example/parks";
        link.Role = "link";
        // The sub-post has a title and no content, so its row shows the title instead.
        Post sub = new Post();
        sub.Title = "Photos to follow";
        Post post = new Post();
        post.Title = "Park map";
        post.Metas = Collections.singletonList(link);
        post.SubPosts = Collections.singletonList(sub);
        Activity details = Robolectric.buildActivity(BaseDetailsActivity.class, new Intent().putExtra("post", post)).setup().get();
        RecyclerView content = (RecyclerView) ((ViewGroup) details.findViewById(R.id.details_content)).getChildAt(0);
        // The post itself has no content here, so the list holds one row, the sub-post's.
        waitFor(() -> content.getChildCount() == 1);
        assertTrue(shadowOf((WebView) content.getChildAt(0).findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data.contains("Photos to follow"));

        view(details.findViewById(R.id.details_metas), "Website").performClick();
        assertEquals("https://newsportal.example/parks", shadowOf(details).getNextStartedActivity().getDataString());
    }
}
