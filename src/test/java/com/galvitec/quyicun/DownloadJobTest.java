package com.galvitec.quyicun;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dao.DownloadVideo;
import com.service.DownloadService;
import com.util.FileDownloadUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DownloadJobTest extends JobTestBase {

    private ServiceController<DownloadService> service;

    private Intent download(String id, String vname) {
        return new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).putExtra("id", id).putExtra("vid", id)
                .putExtra("seriesId", id).putExtra("taskType", 2).putExtra("vname", vname).putExtra("resource_type", 3)
                .putExtra("video_clear", 2);
    }

    @Test
    public void explore() throws Exception {
        ShadowStatFs.registerStats(QuyiApplication.download_selected_sdcard, 1 << 20, 1 << 19, 1 << 19);
        service = Robolectric.buildService(DownloadService.class, download("1001", "说方言")).create().startCommand(0, 1);
        waitFor("finished", () -> QuyiApplication.downloadVideoDao.load(1001L).getStatus() == 2);
        DownloadVideo v = QuyiApplication.downloadVideoDao.load(1001L);
        System.out.println("PATH " + v.getDownload_path() + " " + java.util.Arrays.toString(new File(v.getDownload_path()).list()));
        System.out.println("LOG " + FileDownloadUtil.getLocalString(new File(v.getDownload_path(), "v_download")));
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowIdle();
        System.out.println("STORAGE " + ((TextView) a.findViewById(R.id.storage_txt)).getText());
        ListView l = (ListView) a.findViewById(R.id.list_downloaded);
        System.out.println("DOWNLOADED " + (l == null ? null : l.getAdapter().getCount()));
    }

    private void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
