package com.obvelin.tv.utils;

import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayerUtility {

    /**
     * A track's row text in the quality dialog from what the format knows, e.g.
     * "720p, 1280x720, 2.50 Mbit" for video or "2ch, 0.13 Mbit, ar" for audio. A format that knows
     * none of these reads as unknown.
     */
    public static String buildTrackName(Format format) {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(format.label))
            parts.add(format.label);
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE)
            parts.add(format.width + "x" + format.height);
        if (format.channelCount != Format.NO_VALUE)
            parts.add(format.channelCount + "ch");
        if (format.bitrate != Format.NO_VALUE)
            parts.add(String.format(Locale.ENGLISH, "%.2f Mbit", format.bitrate / 1000000f));
        if (!TextUtils.isEmpty(format.language) && !"und".equals(format.language))
            parts.add(format.language);
        return parts.isEmpty() ? MyApp.getSharedContext().getString(R.string.track_unknown) : TextUtils.join(", ", parts);
    }
}
