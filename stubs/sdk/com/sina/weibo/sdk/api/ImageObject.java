// Stand-in for the Weibo SDK's ImageObject, which is not served: the picture of a Weibo share (the
// stand-in sends nothing, so the picture is not kept).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public void setImageObject(Bitmap bitmap) {
    }
}
