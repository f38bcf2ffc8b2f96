// Stands in for ijkplayer's IjkMediaPlayer: Android's own MediaPlayer; there are no native libraries to
// load or profile, so those calls do nothing.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class IjkMediaPlayer extends MediaPlayer implements IMediaPlayer {

    /** Loads native libraries in the library; none here. */
    public interface IjkLibLoader {
    }

    public static void loadLibrariesOnce(IjkLibLoader loader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
