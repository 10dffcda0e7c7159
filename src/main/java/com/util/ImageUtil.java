package com.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class ImageUtil {

    /**
     * Asks the media scanner to add the saved image, so it shows up in the gallery.
     */
    public static void updateGallery(Context context, String path) {
        // A null MIME type lets the scanner infer it from the file. No completion callback is
        // needed.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
