package com.util;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Writes the image bytes unchanged to path (so a GIF stays animated); false when writing fails.
     */
    public static boolean saveGifToSDCard(byte[] bytes, String path) {
        // An existing file at path is overwritten.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // The bytes are written without decoding, so the file keeps the source format.
            fos.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on both paths. A failed close is only logged and does not
            // change the result.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
