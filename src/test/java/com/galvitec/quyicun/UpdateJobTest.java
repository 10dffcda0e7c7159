package com.galvitec.quyicun;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.service.UpdateService;
import com.util.SharedPreferencesUtil;
import com.views.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateJobTest extends JobTestBase {

    @After
    public void restoreVersion() {
        server.versionEntry().fluentPut("version_num", 10).fluentPut("size_kb", 300)
                .fluentPut("is_force", false).fluentPut("is_update_force", false);
    }

    private static UpdateDialog offered(final MainActivity main) throws Exception {
        waitFor("the version check", () -> main.updateDialog != null);
        return main.updateDialog;
    }

    private static String text(UpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void mainOffersTheNewVersionAndTheServiceDownloadsItWithProgress() throws Exception {
        server.versionEntry().put("is_force", true);
        final UpdateDialog dialog = offered(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(dialog.isShowing());
        assertEquals("1.0.0.4 1.0.0.3 300KB", text(dialog, R.id.tv_version) + " " + text(dialog, R.id.tv_old_version) + " " + text(dialog, R.id.tv_size));
        dialog.findViewById(R.id.bt_update).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor("the download", () -> !dialog.isShowing() && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb)).getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "quyicun/temp/quyicun.apk");
        assertEquals(300 * 1024, apk.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(apk.getPath() + " application/vnd.android.package-archive", install.getData().getPath() + " " + install.getType());
    }

    @Test
    public void aboutMarksTheNewVersionAndOffersIt() throws Exception {
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("曲艺村1.0.0.3", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        waitFor("the new-version mark", () -> about.findViewById(R.id.v_new_version).getVisibility() == View.VISIBLE);
        about.findViewById(R.id.lay_update).performClick();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.cb_cancel).getVisibility() == View.GONE);
        assertEquals("关闭", text(dialog, R.id.bt_close));

        server.versionEntry().put("version_num", 9);
        final AboutActivity current = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor("the version check", () -> current.mVersionInfo != null);
        assertEquals(View.GONE, current.findViewById(R.id.v_new_version).getVisibility());
        current.findViewById(R.id.lay_update).performClick();
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateExitsAndAnIgnoredVersionIsNotOfferedAgain() throws Exception {
        server.versionEntry().put("is_update_force", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateDialog forced = offered(main);
        assertTrue(forced.findViewById(R.id.cb_cancel).getVisibility() == View.GONE && "退出".equals(text(forced, R.id.bt_close)));
        forced.findViewById(R.id.bt_update).performClick();
        assertEquals(View.GONE, forced.findViewById(R.id.bt_background).getVisibility());
        forced.findViewById(R.id.bt_cancel).performClick();
        assertEquals("已经取消下载", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        server.versionEntry().fluentPut("is_update_force", false).fluentPut("is_force", true);
        UpdateDialog optional = offered(Robolectric.buildActivity(MainActivity.class).setup().get());
        ((CheckBox) optional.findViewById(R.id.cb_cancel)).setChecked(true);
        optional.findViewById(R.id.bt_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, SharedPreferencesUtil.getInt(main, "ignore_version_code"));
        assertFalse(offered(Robolectric.buildActivity(MainActivity.class).setup().get()).isShowing());

        server.versionEntry().put("version_num", 11);
        UpdateDialog newer = offered(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(newer.isShowing() && !((CheckBox) newer.findViewById(R.id.cb_cancel)).isChecked());
    }
}
