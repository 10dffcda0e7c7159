package com.galvitec.quyicun;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.service.UpdateService;
import com.views.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateJobTest extends JobTestBase {

    @Test
    public void mainOffersTheNewVersionAndTheServiceDownloadsIt() throws Exception {
        server.versionEntry().put("is_force", true);
        server.versionEntry().put("size_kb", 30000);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            final UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
            System.out.println("PROBE showing=" + dialog.isShowing() + " v=" + ((TextView) dialog.findViewById(R.id.tv_version)).getText());
            dialog.findViewById(R.id.bt_update).performClick();
            Application app = RuntimeEnvironment.getApplication();
            Intent start = shadowOf(app).getNextStartedService();
            System.out.println("PROBE service=" + start);
            Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
            long t0 = System.currentTimeMillis();
            waitFor("the download", () -> !dialog.isShowing());
            System.out.println("PROBE ms=" + (System.currentTimeMillis() - t0) + " pb=" + ((android.widget.ProgressBar) dialog.findViewById(R.id.pb)).getProgress());
            File apk = new File(Environment.getExternalStorageDirectory(), "quyicun/temp/quyicun.apk");
            System.out.println("PROBE apk=" + apk.length() + " toast=" + ShadowToast.getTextOfLatestToast());
            Intent install = shadowOf(app).getNextStartedActivity();
            System.out.println("PROBE install=" + install);
        } finally {
            server.versionEntry().put("is_force", false);
            server.versionEntry().put("size_kb", 300);
        }
    }
}
