// Stand-in for multidisplaycast's CastManager (es.munix.multidisplaycast, not served by Maven
// Central; a real one discovers cast devices on the network). No device is connected until one is
// set with setDevice; the media, play/pause and seek calls made while connected are kept on that
// Device, and the listeners hear about them as they would from a real device.
package es.munix.multidisplaycast;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import es.munix.multidisplaycast.interfaces.CastListener;
import es.munix.multidisplaycast.interfaces.PlayStatusListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CastManager {

    public static final int STATUS_PLAYING = 0;
    public static final int STATUS_PAUSED = 2;

    private static CastManager instance;
    private final Map<String, PlayStatusListener> playStatusListeners = new LinkedHashMap<>();
    private final Map<String, CastListener> castListeners = new LinkedHashMap<>();
    private Device device;
    private View castButton;

    /**
     * A cast device: what it was told to play, whether it plays, and where.
     */
    public static class Device {
        public final String name;
        public String url;
        public String mimeType;
        public boolean playing;
        public long position;

        public Device(String name) {
            this.name = name;
        }
    }

    public static synchronized CastManager getInstance() {
        if (instance == null)
            instance = new CastManager();
        return instance;
    }

    public static void register(Context context) {
        getInstance();
    }

    public void setDiscoveryManager() {
        // Nothing to discover: a device is only ever set with setDevice.
    }

    /**
     * Connects the given device, or disconnects with null, and tells the cast listeners.
     */
    public void setDevice(Device device) {
        this.device = device;
        if (castButton != null)
            castButton.setVisibility(device != null ? View.VISIBLE : View.GONE);
        for (CastListener listener : new ArrayList<>(castListeners.values())) {
            if (device != null)
                listener.isConnected();
            else
                listener.isDisconnected();
        }
    }

    public void setPlayStatusListener(String tag, PlayStatusListener listener) {
        playStatusListeners.put(tag, listener);
    }

    public void setCastListener(String tag, CastListener listener) {
        castListeners.put(tag, listener);
    }

    /**
     * The cast button shows only while a device is there to cast to.
     */
    public void registerForActivity(Activity activity, View castButton) {
        this.castButton = castButton;
        castButton.setVisibility(device != null ? View.VISIBLE : View.GONE);
    }

    public boolean isConnected() {
        return device != null;
    }

    public void playMedia(String url, String mimeType, String title, String subtitle, String icon) {
        if (device == null)
            return;
        device.url = url;
        device.mimeType = mimeType;
        device.position = 0;
        setPlaying(true);
    }

    public void togglePause() {
        if (device != null)
            setPlaying(!device.playing);
    }

    public void seekTo(long position) {
        if (device == null)
            return;
        device.position = position;
        for (PlayStatusListener listener : new ArrayList<>(playStatusListeners.values())) {
            listener.onPositionChanged(position);
            listener.onSuccessSeek();
        }
    }

    private void setPlaying(boolean playing) {
        device.playing = playing;
        for (PlayStatusListener listener : new ArrayList<>(playStatusListeners.values()))
            listener.onPlayStatusChanged(playing ? STATUS_PLAYING : STATUS_PAUSED);
    }
}
