/*
 * Empty listener holding a three-value playback state enum and an empty subinterface.
 */
package im.ananse.sdk.ui.listeners;

public interface PlaybackListener {
    public enum PlaybackState {
        STARTED, PAUSED, FINISHED
    }
    public interface ExtendedPlaybackListener extends PlaybackListener {

    }
}
