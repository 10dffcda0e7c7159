/*
 * Tests comments on a star page opened through StarPageJobTest.openStar, where pager page 1 holds
 * the comment list. logIn puts a user from server.users into QuyiApplication.current_user, with
 * either its stored key or a given one. send types into the box, taps send and idles the main
 * looper. Results are checked in server.comments, the list the test server stores comments in.
 * commentsArePagedNewestFirst adds rows to that list and removes them in finally, so the list is
 * back to its starting rows whatever the outcome.
 */
package com.galvitec.quyicun;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.entity.CurrentUser;
import com.views.PublicDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: CommentFragment on a star page (type "artist"). */
public class CommentJobTest extends JobTestBase {

    /** Logs in as the catalog's user (registered by the backend under pf_type + pf_id). */
    private static void logIn(String accessKey) {
        // The user is looked up under the key "1QQ0001" as it stands.
        JSONObject user = server.users.get("1QQ0001");
        CurrentUser current = new CurrentUser();
        current.setId(user.getString("id"));
        // null keeps the user's real key. Any other string, such as "wrong", gets past the app's
        // login check but is refused by the server.
        current.setAccessKey(accessKey == null ? user.getString("accesskey") : accessKey);
        QuyiApplication.current_user = current;
    }

    private static String row(RecyclerView list, int index) {
        // getChildAt counts only laid-out children, so index must be a row that is on screen.
        return ((TextView) list.getChildAt(index).findViewById(R.id.item_content)).getText().toString();
    }

    private static void send(PersonalActivity page, String text) {
        ((EditText) page.findViewById(R.id.comment_content)).setText(text);
        page.findViewById(R.id.comment_send).performClick();
        // idle only runs work already posted to the main thread, so callers use waitFor for
        // anything that needs the server's answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void starPageListsCommentsAndSendsOne() throws Exception {
        logIn(null);
        PersonalActivity page = StarPageJobTest.openStar("11", "马春来");
        final RecyclerView comments = StarPageJobTest.page(page, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_sendComment).getVisibility());
        assertEquals("马老师的相声百听不厌。", row(comments, 0));
        // Both counts are taken before sending, so the checks can look for exactly one more stored
        // and one more shown.
        final int before = server.comments.size(), shown = comments.getAdapter().getItemCount();
        send(page, "好听");
        waitFor("the sent comment", () -> comments.getAdapter().getItemCount() == shown + 1);
        JSONObject stored = server.comments.get(before);
        // The stored comment must carry type "artist", the star id as target, the text and the
        // logged-in user's id.
        assertEquals("artist 11 好听 " + QuyiApplication.current_user.getId(), stored.getString("type") + " "
                + stored.getString("target") + " " + stored.getString("content") + " " + stored.getString("uid"));
        shadowOf(Looper.getMainLooper()).idle();
        // The sent comment shows at the top of the list, and the box is cleared once the send
        // succeeds.
        assertEquals("好听", row(comments, 0));
        assertEquals("", ((EditText) page.findViewById(R.id.comment_content)).getText().toString());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendChecksEmptyLengthAndLogin() throws Exception {
        QuyiApplication.current_user = null;
        PersonalActivity page = StarPageJobTest.openStar("12", "高德顺");
        StarPageJobTest.page(page, 1);
        final int before = server.comments.size();
        // 201 copies of one character; max keeps the first 200, which is the longest text
        // accepted, and max + "好" is one over the limit.
        char[] chars = new char[201];
        Arrays.fill(chars, '好');
        String max = new String(chars, 0, 200);

        send(page, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        send(page, max + "好");
        assertEquals("输入内容不能超过200个字符", ShadowToast.getTextOfLatestToast());
        // With no user logged in, a valid text opens a PublicDialog, and its commit button starts
        // LoginActivity.
        send(page, "好");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PublicDialog && prompt.isShowing());
        prompt.findViewById(R.id.bt_commit).performClick();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // With a wrong key the request reaches the server, which refuses it, so server.comments
        // must not grow.
        logIn("wrong");
        send(page, "好");
        waitFor("the backend's refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server.comments.size());

        logIn(null);
        // Padded to 204 characters, the text is trimmed back to 200, so it is accepted and stored
        // without the spaces.
        send(page, "  " + max + "  "); // 200 once trimmed
        waitFor("the sent comment", () -> server.comments.size() == before + 1);
        assertEquals(max, server.comments.get(before).getString("content"));
    }

    @Test
    public void commentsArePagedNewestFirst() throws Exception {
        List<JSONObject> added = new java.util.ArrayList<>();
        // Eleven comments c1…c11 are added for star 16.
        for (int i = 1; i <= 11; i++) {
            added.add(new JSONObject().fluentPut("id", "9" + i).fluentPut("type", "artist").fluentPut("target", "16")
                    .fluentPut("uid", "1").fluentPut("content", "c" + i).fluentPut("create_time", "2016-06-14 10:00"));
        }
        server.comments.addAll(added);
        try {
            PersonalActivity page = StarPageJobTest.openStar("16", "刘金凤");
            final RecyclerView comments = StarPageJobTest.page(page, 1);
            // The first page shows ten comments plus one extra adapter item, with c11 first. After
            // the second page loads there are eleven comments plus that item.
            assertEquals(10 + 1, comments.getAdapter().getItemCount());
            assertEquals("c11", row(comments, 0));
            StarPageJobTest.scrollToEnd(comments);
            waitFor("the second page", () -> comments.getAdapter().getItemCount() == 11 + 1);
            // c1, the oldest, must be at position 10, the last comment row.
            comments.scrollToPosition(10);
            shadowOf(Looper.getMainLooper()).idle();
            TextView last = (TextView) comments.getLayoutManager().findViewByPosition(10).findViewById(R.id.item_content);
            assertEquals("c1", last.getText().toString());
        } finally {
            server.comments.removeAll(added);
        }
    }
}
