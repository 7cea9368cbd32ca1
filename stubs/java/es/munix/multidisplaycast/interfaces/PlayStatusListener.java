// Stand-in for multidisplaycast's PlayStatusListener: the cast device's play status (0 playing,
// 2 paused), position and duration.
package es.munix.multidisplaycast.interfaces;

public interface PlayStatusListener {
    void onPlayStatusChanged(int status);

    void onPositionChanged(long currentPosition);

    void onTotalDurationObtained(long totalDuration);

    void onSuccessSeek();
}
