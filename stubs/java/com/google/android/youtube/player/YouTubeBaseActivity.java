// Stand-in for the YouTube Android Player API's YouTubeBaseActivity: the API is not served by Maven
// Central and its host, the YouTube app, is not here. A plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
