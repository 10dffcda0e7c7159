/*
 * Exercises the update flow end to end: MainActivity and AboutActivity ask the test backend for
 * its version entry and show an UpdateDialog, and UpdateService downloads the package and then
 * starts an install. Tests change server.versionEntry() in place to make the update forced,
 * optional or not newer, and restoreVersion puts back version_num 10, 300 KB and both force flags
 * after each test. Two tests serve the package from their own one-shot loopback socket instead, to
 * cover a body without Content-Length, a refused connection and a download past 21 MB.
 */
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

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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

    /**
     * The dialog is built only after the asynchronous version check answers, so this polls for it.
     * The returned dialog may exist without showing, as when the offered version is ignored.
     */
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
        // Expects the new version name, the installed one and the size; the entry's 300 KB is
        // under 1024, so the size reads in KB rather than MB.
        assertEquals("1.0.0.4 1.0.0.3 300KB", text(dialog, R.id.tv_version) + " " + text(dialog, R.id.tv_old_version) + " " + text(dialog, R.id.tv_size));
        dialog.findViewById(R.id.bt_update).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Clicking update only queues the service start, and Robolectric does not run services by
        // itself, so the test builds UpdateService from that queued intent and delivers one start
        // command.
        Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The dialog closes and an install activity is queued only once the whole package has been
        // written.
        waitFor("the download", () -> !dialog.isShowing() && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb)).getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "quyicun/temp/quyicun.apk");
        // 300 KB from the version entry is 300 × 1024 = 307200 bytes, the package's full length.
        assertEquals(300 * 1024, apk.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent must point at the saved file and carry the Android package MIME type.
        assertEquals(apk.getPath() + " application/vnd.android.package-archive", install.getData().getPath() + " " + install.getType());
    }

    @Test
    public void aboutMarksTheNewVersionAndOffersIt() throws Exception {
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("曲艺村1.0.0.3", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // version_num 10 counts as newer than the installed build, so the mark appears once the
        // check answers.
        waitFor("the new-version mark", () -> about.findViewById(R.id.v_new_version).getVisibility() == View.VISIBLE);
        about.findViewById(R.id.lay_update).performClick();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // A check the user starts hides the ignore-this-version box.
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.cb_cancel).getVisibility() == View.GONE);
        assertEquals("关闭", text(dialog, R.id.bt_close));

        // At version_num 9 the installed build is current, so there is no mark, and tapping update
        // gives a toast instead of the dialog.
        server.versionEntry().put("version_num", 9);
        final AboutActivity current = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // mVersionInfo is set once the check answers; waiting for it makes the GONE below a result
        // of the check, not the screen's initial state.
        waitFor("the version check", () -> current.mVersionInfo != null);
        assertEquals(View.GONE, current.findViewById(R.id.v_new_version).getVisibility());
        current.findViewById(R.id.lay_update).performClick();
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateExitsAndAnIgnoredVersionIsNotOfferedAgain() throws Exception {
        // With is_update_force there is no ignore box, the close button exits, and cancelling the
        // download finishes the activity.
        server.versionEntry().put("is_update_force", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateDialog forced = offered(main);
        assertTrue(forced.findViewById(R.id.cb_cancel).getVisibility() == View.GONE && "退出".equals(text(forced, R.id.bt_close)));
        forced.findViewById(R.id.bt_update).performClick();
        // Once a forced download runs, there is no button to continue it in the background.
        assertEquals(View.GONE, forced.findViewById(R.id.bt_background).getVisibility());
        forced.findViewById(R.id.bt_cancel).performClick();
        assertEquals("已经取消下载", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        server.versionEntry().fluentPut("is_update_force", false).fluentPut("is_force", true);
        UpdateDialog optional = offered(Robolectric.buildActivity(MainActivity.class).setup().get());
        ((CheckBox) optional.findViewById(R.id.cb_cancel)).setChecked(true);
        // Closing with the box ticked stores the offered version_num, 10, under
        // ignore_version_code.
        optional.findViewById(R.id.bt_close).performClick();
        // Runs the main-looper tasks queued by the close before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, SharedPreferencesUtil.getInt(main, "ignore_version_code"));
        // For the ignored version the dialog is still built, but it is not shown.
        assertFalse(offered(Robolectric.buildActivity(MainActivity.class).setup().get()).isShowing());

        // A number above the ignored one is offered again, with the ignore box cleared.
        server.versionEntry().put("version_num", 11);
        UpdateDialog newer = offered(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(newer.isShowing() && !((CheckBox) newer.findViewById(R.id.cb_cancel)).isChecked());
    }

    @Test
    public void aUserCheckKeepsTheIgnoredVersionAndItsDialogClosesAgainAfterRunningInTheBackground() throws Exception {
        // Pre-stores an ignored version 9, so the test can show that a user's check leaves it
        // untouched.
        SharedPreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "is_ignore", true);
        SharedPreferencesUtil.saveInt(RuntimeEnvironment.getApplication(), "ignore_version_code", 9);
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor("the new-version mark", () -> about.findViewById(R.id.v_new_version).getVisibility() == View.VISIBLE);
        about.findViewById(R.id.lay_update).performClick();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_update).performClick();
        // The window tells a dismissed dialog it was detached; the host does not, so the test does.
        dialog.findViewById(R.id.bt_background).performClick();
        dialog.onDetachedFromWindow();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending the download to the background must not overwrite the stored 9 with the offered
        // version.
        assertEquals(9, SharedPreferencesUtil.getInt(about, "ignore_version_code"));
        // The same dialog instance is shown again after its detach, and closing it must dismiss it
        // again.
        dialog.show();
        dialog.findViewById(R.id.bt_close).performClick();
        dialog.onDetachedFromWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Writes a raw HTTP response to the accepted socket.
     */
    interface Answer {
        void write(OutputStream out) throws Exception;
    }

    /** The test's own loopback server: it reads one request's head and writes the answer given. */
    private static ServerSocket answerOnce(Answer answer) throws Exception {
        // Port 0 takes any free port, and a backlog of 1 is enough for the single connection
        // accepted below.
        final ServerSocket gate = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = gate.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Skips the request head up to its blank line and never reads a body. If the
                // client closes first, readLine gives null, and the catch below prints the
                // resulting exception.
                while (!in.readLine().isEmpty()) {
                }
                // When this returns, try-with-resources closes the socket, which is what ends a
                // body sent without Content-Length.
                answer.write(s.getOutputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return gate;
    }

    @Test
    public void aPackageSentWithoutALengthIsInstalledAndAFailedConnectionIsReported() throws Exception {
        // The package comes with no length, until the connection closes.
        ServerSocket gate = answerOnce(out -> {
            out.write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes());
            // 40000 zero bytes; the client learns the total only when the connection closes.
            out.write(new byte[40000]);
        });
        Application app = RuntimeEnvironment.getApplication();
        // Starts the service directly with a url extra, bypassing the dialog.
        Intent intent = new Intent(app, UpdateService.class).putExtra("url", "http://127.0.0.1:" + gate.getLocalPort() + "/quyicun.apk");
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        waitFor("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(40000, new File(Environment.getExternalStorageDirectory(), "quyicun/temp/quyicun.apk").length());

        // After close, the same address refuses connections, so the second start must end in the
        // error toast and a broadcast with isError true.
        gate.close();
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        waitFor("the error", () -> "下载发生错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getBooleanExtra("isError", false)));
    }

    @Test
    public void progressKeepsRisingPastTwentyOneMegabytes() throws Exception {
        ServerSocket gate = answerOnce(out -> {
            // 22,000,000 bytes are declared, and 21,600,000 of them is about 98.2%. The pause
            // holds the download there so that a progress broadcast is sent. Bytes × 100 in an int
            // passes Integer.MAX_VALUE after 21,474,836 bytes, so this point checks that progress
            // there still reaches 98.
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 22000000\r\nConnection: close\r\n\r\n".getBytes());
            out.write(new byte[21600000]);
            Thread.sleep(700);
            out.write(new byte[400000]);
        });
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UpdateService.class).putExtra("url", "http://127.0.0.1:" + gate.getLocalPort() + "/quyicun.apk");
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        waitFor("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Closed only after the install, because until then the server thread may still be
        // writing.
        gate.close();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("progress", 0) >= 98));
    }
}
