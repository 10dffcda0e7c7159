package com.galvitec.quyicun;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class PlayerJobTest extends JobTestBase {

    @Test
    public void probe() throws Exception {
        final List<String> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add((String) ReflectionHelpers.getField(ds, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        Intent intent = new Intent(QuyiApplication.getInstance(), MediaPlayerActivity.class);
        intent.putExtra("id", "1001");
        intent.putExtra("vid", "1001");
        intent.putExtra("seriesId", "1001");
        intent.putExtra("resource_type", 3);
        intent.putExtra("vname", "说方言");
        ActivityController<MediaPlayerActivity> c = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        final MediaPlayerActivity a = c.get();
        final SeekBar bar = a.findViewById(R.id.videoSeekBar);
        waitFor("parts", () -> bar.getMax() > 100);
        System.out.println("PROBE played=" + played + " max=" + bar.getMax());
        waitFor("author", () -> ((TextView) a.findViewById(R.id.author_name)).getText().length() > 0);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        System.out.println("PROBE rv items=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount() + " h=" + rv.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("PROBE rv items=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount());
        System.out.println("PROBE screen w=" + a.getResources().getDisplayMetrics().widthPixels + " controllers=" + a.findViewById(R.id.layout_controllers).getVisibility());
        a.findViewById(R.id.set_video_orientation).performClick();
        System.out.println("PROBE req=" + a.getRequestedOrientation());
        Configuration cfg = new Configuration(a.getResources().getConfiguration());
        cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(cfg);
        System.out.println("PROBE land lock=" + a.findViewById(R.id.bt_lock).getVisibility() + " clear=" + a.findViewById(R.id.text_video_clear).getVisibility() + " same=" + (c.get() == a));
        a.findViewById(R.id.text_video_clear).performClick();
        a.findViewById(R.id.select_clear_2).performClick();
        waitFor("clear2", () -> played.size() > 1);
        System.out.println("PROBE played=" + played + " toast=" + ShadowToast.getTextOfLatestToast());
        ViewGroup froms = a.findViewById(R.id.select_video_froms);
        System.out.println("PROBE froms=" + froms.getChildCount() + " from=" + ((TextView) a.findViewById(R.id.text_video_from)).getText());
        a.findViewById(R.id.text_video_from).performClick();
        froms.getChildAt(1).performClick();
        waitFor("from", () -> played.size() > 2);
        System.out.println("PROBE played=" + played + " toast=" + ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        bar.setProgress(130000);
        ReflectionHelpers.callInstanceMethod(a, "seekAndPlay", ReflectionHelpers.ClassParameter.from(long.class, 130000L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("PROBE played=" + played + " progress=" + bar.getProgress());
    }
}
