// Stand-in for Vitamio's Vitamio class, which is not served: there is no native library to unpack,
// so initialization always succeeds (playback goes through the platform player, see widget.VideoView).
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean initialize(Context context, int rawLibraryId) {
        return true;
    }
}
