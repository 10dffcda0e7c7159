package com.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.M3u8Info;

/**
 * A source of a video's parts. getVideoM3u8(id, handler) runs the lookup on a worker thread and
 * always answers the handler: the M3u8Info (or null) is the Serializable "m3u8" of the message's
 * data.
 */
public abstract class M3u8Factory {

    public abstract M3u8Info getVideoM3u8(String id);

    public void getVideoM3u8(final String id, final Handler handler) {
        // Each call starts a new thread; nothing limits how many lookups run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendM3u8(handler, getVideoM3u8(id));
            }
        }).start();
    }

    static void sendM3u8(Handler handler, M3u8Info m3u8) {
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        // A null result is stored as well, so the receiver always gets a message and must check
        // for null.
        data.putSerializable("m3u8", m3u8);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
