// Stand-in for the WeChat SDK's WXMediaMessage, which is not served: the shared message (title,
// description, media object; the thumbnail is not kept, as the stand-in sends nothing).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Ignored here; the WeChat SDK stores the bitmap as the message's thumbData.
     */
    public final void setThumbImage(Bitmap bitmap) {
    }

    public interface IMediaObject {
    }
}
