/*
 * Covers the "mine" area of the app: the logged-out mine tab and the screen each of its rows
 * opens, the settings screen's picture-cache measurement, clearing and logout, and the feedback
 * form's send to the test backend. Settings actions are confirmed through a separate prompt
 * activity. answerPrompt reproduces that round trip by building the prompt from the intent the
 * settings screen started, tapping one of its buttons, and handing the prompt's result code back
 * to the settings screen. The tests share QuyiApplication.current_user, and each one sets that
 * field before opening a screen.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.entity.CurrentUser;
import com.quarevex.MineFragment;
import com.util.FileDownloadUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineJobTest extends JobTestBase {

    @Test
    public void mineTabShowsTheLoginStateAndOpensEachRow() throws Exception {
        // Clearing the static user first makes the mine tab show its logged-out text, whatever an
        // earlier test left there.
        QuyiApplication.current_user = null;
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_self).performClick();
        waitFor("the mine tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof MineFragment);
        TextView name = (TextView) main.findViewById(R.id.my_name);
        assertEquals("点击登录", name.getText().toString());
        // rows and screens are parallel arrays, so index i of one must match index i of the other.
        int[] rows = {R.id.layout_mine, R.id.my_setting, R.id.layout_history, R.id.layout_like, R.id.layout_download,
                R.id.layout_feedback, R.id.layout_group, R.id.layout_aboutus, R.id.layout_policy};
        Class<?>[] screens = {LoginActivity.class, SettingActivity.class, MyHistoryActivity.class, MyLikeActivity.class,
                DownloadActivity.class, FeedbackActivity.class, UserGroupActivity.class, AboutActivity.class, WebPageActivity.class};
        Intent opened = null;
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each tap is
            // checked against its own started screen.
            opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        // After the loop, opened holds the intent from the last row, the policy row, which must
        // carry from_local set to true.
        assertTrue(opened.getBooleanExtra("from_local", false));

        // The user group screen is built directly, because its text is checked rather than the
        // intent that starts it.
        UserGroupActivity group = Robolectric.buildActivity(UserGroupActivity.class).setup().get();
        assertEquals(group.getString(R.string.user_group), ((TextView) group.findViewById(R.id.txt_user_group)).getText().toString());
    }

    @Test
    public void settingsMeasuresAndClearsThePictureCacheAndLogsOutThroughThePrompt() throws Exception {
        // A new Glide and disk cache, as at an app start, so the cache opens in this test's storage.
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        // Clearing both static singletons makes the next main activity build new ones that open
        // the cache under this test's storage.
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
        final File cache = new File(FileDownloadUtil.getDefaultLocalDir("/quyicun/imgCache/"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The cache must hold more than 10 * 1024 = 10240 bytes of home page pictures before the
        // settings screen is opened.
        waitFor("the home page's pictures", () -> FileDownloadUtil.getDirSize(cache) > 10 * 1024);
        CurrentUser user = new CurrentUser();
        user.setId("7");
        // The user is stored and also set as current, so the logout below has a saved user to
        // clear and the logout row is shown.
        QuyiApplication.getInstance().saveLoginedUser(user);
        QuyiApplication.current_user = user;
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final TextView size = (TextView) setting.findViewById(R.id.cache_size);
        // The size is computed asynchronously, so the test waits until the text ends with the MB
        // unit before it compares the value.
        waitFor("the cache size", () -> size.getText().toString().endsWith("MB"));
        assertNotEquals("0.00MB", size.getText().toString());

        // Cancelling must leave the cached files on disk.
        answerPrompt(setting, R.id.layout_clear_cache, R.id.bt_cancel);
        assertTrue(cache.list().length > 0);
        answerPrompt(setting, R.id.layout_clear_cache, R.id.bt_commit);
        waitFor("the cleared cache", () -> "0.00MB".equals(size.getText().toString()));
        assertEquals(0, cache.list().length);
        // With the cache already empty, a tap on the row shows a toast instead of a prompt.
        setting.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals("已经清理完毕", ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, setting.findViewById(R.id.logout).getVisibility());
        answerPrompt(setting, R.id.logout, R.id.bt_cancel);
        // Cancelling the logout must keep the same user object and must leave the screen open.
        assertTrue(QuyiApplication.current_user == user && !setting.isFinishing());
        answerPrompt(setting, R.id.logout, R.id.bt_commit);
        assertNull(QuyiApplication.current_user);
        // Logout must also remove the stored user, so initSavedUser finds nothing.
        assertNull(QuyiApplication.getInstance().initSavedUser());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void feedbackSendsTheTextToTheBackend() throws Exception {
        QuyiApplication.current_user = null;
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The count before sending is kept, so the new entry is the one at index sent, however
        // many entries earlier tests stored.
        int sent = server.feedbacks.size();
        feedback.findViewById(R.id.bt_send).performClick();
        // An empty form is refused with a toast and sends nothing.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("  下载的视频偶尔没有声音 ");
        feedback.findViewById(R.id.bt_send).performClick();
        // The screen finishes once the backend answers, so its finishing is the signal to check
        // the result.
        waitFor("the answer", feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, server.feedbacks.size());
        // The stored content has the leading and trailing spaces of the typed text trimmed.
        assertEquals("下载的视频偶尔没有声音", server.feedbacks.get(sent).get("content"));
        assertEquals(QuyiApplication.deviceID, server.feedbacks.get(sent).get("device_id"));
    }

    /** Taps the row and answers the PromptDialogActivity it opens with the button. */
    private static void answerPrompt(SettingActivity setting, int row, int button) {
        // The row's tap must start the prompt activity, because the next started intent is used as
        // the prompt.
        setting.findViewById(row).performClick();
        Intent prompt = shadowOf(setting).getNextStartedActivity();
        PromptDialogActivity dialog = Robolectric.buildActivity(PromptDialogActivity.class, prompt).setup().get();
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        // A null data intent is passed, so the settings screen acts on the result code alone,
        // which depends on the button tapped.
        shadowOf(setting).receiveResult(prompt, shadowOf(dialog).getResultCode(), null);
    }
}
