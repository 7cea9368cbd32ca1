// Stand-in for multidisplaycast's CastListener (es.munix.multidisplaycast, not served by Maven
// Central): told when a cast device connects or disconnects.
package es.munix.multidisplaycast.interfaces;

public interface CastListener {
    void isConnected();

    void isDisconnected();
}
