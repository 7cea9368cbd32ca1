/*
 * Robolectric tests for the search screen: typing or speaking a query, loading more results,
 * switching category, clearing, going offline, and opening hits. Before each test the real configs
 * answer is fetched and cached. The helpers reach into ApiHelper by reflection: settle waits until
 * the shared OkHttp client's dispatcher has no running or queued calls, and searches replaces that
 * client with a copy whose interceptor counts requests to the Search endpoint. searches has to be
 * called before the activity is built, or requests made earlier go through the old client and are
 * not counted. search presses enter the way a soft keyboard would.
 */
package com.obvelin.tv.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.SearchResultViewHolder;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.models.settings.AppSettings;
import com.squareup.picasso.Picasso;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase {

    @Before
    public void cachedConfig() throws Exception {
        // A blocking read of the whole configs answer on the test thread, parsed with Gson and
        // saved through CacheHelper so the screens find settings already cached.
        CacheHelper.saveConfig(new Gson().fromJson(new String(new URL(MyApp.API_BASE + "configs").openStream().readAllBytes()), AppSettings.class));
    }

    private static RecyclerView results(Activity search) {
        return search.findViewById(R.id.recycler);
    }

    /**
     * Types the query and presses a touch keyboard's enter key: as the platform's input method
     * service sends it, the field's editor action unless that is none, else the Enter key.
     */
    private static void search(Activity search, String query) {
        EditText input = search.findViewById(R.id.search_input);
        input.setText(query);
        EditorInfo editor = new EditorInfo();
        // onCreateInputConnection fills the EditorInfo with the field's imeOptions, the same
        // values a keyboard receives.
        input.onCreateInputConnection(editor);
        // Keeps only the action part of imeOptions, dropping the flag bits.
        int action = editor.imeOptions & EditorInfo.IME_MASK_ACTION;
        // An action is sent only if one is set and IME_FLAG_NO_ENTER_ACTION is clear; with that
        // flag, a keyboard shows a plain Enter key instead.
        if (action != EditorInfo.IME_ACTION_NONE && (editor.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            input.onEditorAction(action);
        } else {
            // A down event followed by an up event makes up one full Enter press.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
    }

    /**
     * Waits until the app's requests are answered and their answers shown: the category spinner's
     * first layout and a selection in it search too, and the progress bar hides at the first answer.
     */
    private static void settle() throws Exception {
        // okHttpClient is a private static field, so get(null) reads it without an instance.
        Field client = ApiHelper.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        Dispatcher requests = ((OkHttpClient) client.get(null)).dispatcher();
        // Checking queued calls as well as running ones matters: a call the dispatcher has queued
        // but not yet started would otherwise count as done.
        waitFor(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        // The short idle lets main-thread callbacks posted by the answers run and update the
        // views.
        idle(20);
    }

    /** Counts the app's search requests from now on. */
    private static AtomicInteger searches() throws Exception {
        AtomicInteger count = new AtomicInteger();
        // getHttpClient is invoked to get the client as the app builds it. newBuilder carries over
        // its settings, and the copy with the interceptor replaces the field for all later
        // requests.
        Method client = ApiHelper.class.getDeclaredMethod("getHttpClient");
        client.setAccessible(true);
        Field field = ApiHelper.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        field.set(null, ((OkHttpClient) client.invoke(null)).newBuilder().addInterceptor(chain -> {
            // The interceptor passes each request on unchanged and only counts it. The counter is
            // an AtomicInteger because OkHttp runs calls on its own threads.
            if (chain.request().url().encodedPath().endsWith("/Search")) count.incrementAndGet();
            return chain.proceed(chain.request());
        }).build());
        return count;
    }

    private static String title(Activity search, int position) {
        return ((TextView) results(search).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    private static Intent tap(Activity search, int position) {
        results(search).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns null if the click started no screen.
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void queryShowsResultsThatLoadMoreAndOpen() throws Exception {
        // Opens search the way a user does, from the main screen's search button.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search_button).performClick();
        Activity search = startNext(main);
        settle();
        search(search, "the");
        // The query "the" gives four hits on its first page; load more adds another four, and the
        // button stays visible.
        waitFor(() -> results(search).getAdapter().getItemCount() == 4);
        assertEquals("Morning talk, episode 3", title(search, 0));
        search.findViewById(R.id.load_more_button).performClick();
        waitFor(() -> results(search).getAdapter().getItemCount() == 8);
        assertEquals(View.VISIBLE, search.findViewById(R.id.load_more_button).getVisibility());

        // offline, the no-internet sheet shows instead of a search
        shadowOf((ConnectivityManager) MyApp.getSharedContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(search, "storm");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("No internet connection", ((TextView) sheet.findViewById(R.id.sheet_message)).getText().toString());
        idle(300);
        // After 300 ms the list still holds the earlier eight hits, so no search ran and the old
        // results were kept.
        assertEquals(8, results(search).getAdapter().getItemCount());

        // a post opens its details, audio and video open their media page
        Intent details = tap(search, 3);
        assertEquals(BaseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("postid"));
        // Hit 0 is audio: it is opened on the main screen with its post URL and type, not on the
        // details screen.
        Intent media = tap(search, 0);
        assertEquals(MainActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("posts/213", media.getStringExtra("url"));
        assertEquals("audio", media.getStringExtra("type"));
    }

    @Test
    public void voiceCategoryAndClearStartTheSearchOver() throws Exception {
        // Installed before the activity exists, so the count includes the search run at start.
        AtomicInteger searches = searches();
        // The SEARCH_ACTION intent carrying SearchManager.QUERY makes the screen search for "the"
        // as soon as it opens.
        Activity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra(SearchManager.QUERY, "the")).setup().get();
        settle();
        // the query is searched once; the category spinner's first layout adds no search
        assertEquals(1, searches.get());
        assertEquals(4, results(search).getAdapter().getItemCount());
        search.findViewById(R.id.load_more_button).performClick();
        waitFor(() -> results(search).getAdapter().getItemCount() == 8);

        search.findViewById(R.id.voice_input).performClick();
        // The mic button starts speech recognition for a result; receiveResult hands "cup" back as
        // the only recognized text.
        Intent voice = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        shadowOf(search).receiveResult(voice, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("cup"))));
        // Two hits for "cup" replace the eight, and load more hides.
        waitFor(() -> results(search).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, search.findViewById(R.id.load_more_button).getVisibility());

        // the "Videos" category asks for its types only
        ((Spinner) search.findViewById(R.id.search_categories)).setSelection(2);
        waitFor(() -> results(search).getAdapter().getItemCount() == 1);
        settle();
        assertEquals("Cup final highlights", title(search, 0));

        // The clear button empties the list and the field and shows the hint again.
        search.findViewById(R.id.imageView_x).performClick();
        waitFor(() -> results(search).getAdapter().getItemCount() == 0);
        assertEquals("", ((EditText) search.findViewById(R.id.search_input)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_hint).getVisibility());
    }

    @Test
    public void rowReboundToAHitWithoutImageKeepsThePlaceholder() {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The row is inflated with no parent.
        SearchResultViewHolder row = new SearchResultViewHolder(search.getLayoutInflater().inflate(R.layout.item_list, null));
        SearchItem pictured = new SearchItem();
        pictured.ImageUrl = root + "media/green.png";
        // Binding a hit with an image starts a Picasso load for the row; binding an empty hit
        // right after replaces it.
        row.setValue(pictured);
        row.setValue(new SearchItem());
        // the same picture, once loaded elsewhere, has come back for the row's old request too
        ImageView elsewhere = new ImageView(search);
        Picasso.get().load(pictured.ImageUrl).into(elsewhere);
        // waitFor polls until the other view has a drawable, that is, the shared picture has
        // arrived.
        waitFor(elsewhere::getDrawable);
        ImageView image = row.itemView.findViewById(R.id.image);
        // getCreatedFromResId tells which resource the row's drawable came from; it must still be
        // no_image after the picture arrived.
        assertEquals(R.drawable.no_image, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
