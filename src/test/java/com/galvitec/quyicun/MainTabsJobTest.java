/*
 * Drives the main screen through its bottom tabs and its back key in a Robolectric activity. Each
 * tab tap must show and resume the matching fragment and leave only that tab selected. A first
 * back press must give the exit hint toast without finishing, and a second press must finish the
 * activity.
 */
package com.galvitec.quyicun;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.quarevex.ChannelFragment;
import com.quarevex.HomepageFragment;
import com.quarevex.MineFragment;
import com.quarevex.StarFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTabsJobTest extends JobTestBase {

    @Test
    public void eachTabShowsItsFragmentSelectedAndBackTwiceExits() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.bottom_homepage, R.id.bottom_channel, R.id.bottom_star, R.id.bottom_self};
        // shown[i - 1] pairs with tabs[i % 4], so the expected classes are listed one tab later
        // than the tab ids.
        Class<?>[] shown = {ChannelFragment.class, StarFragment.class, MineFragment.class, HomepageFragment.class};
        // Starting at 1 and wrapping with the modulo makes the home tab the last one tapped. For
        // example, i = 4 gives 4 % 4 = 0, the home tab, which is checked against shown[3].
        for (int i = 1; i <= tabs.length; i++) {
            final int tab = tabs[i % tabs.length];
            main.findViewById(tab).performClick();
            final Class<?> expected = shown[i - 1];
            // The fragment must be of exactly the expected class and also resumed, so a fragment
            // that was added but not yet resumed does not pass.
            waitFor(expected.getSimpleName(), () -> {
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
                return f != null && f.getClass() == expected && f.isResumed();
            });
            // Exactly one tab, the one just tapped, may report isSelected.
            for (int other : tabs) {
                View v = main.findViewById(other);
                assertEquals(other == tab, v.isSelected());
            }
        }

        // The first press must be consumed, returning true, and must only show the toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press must finish the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
