/*
 * Robolectric tests of LevelAdapter rows built from AppPreferenceManager state. They check the
 * lock icon, the completion check and the row background, and how taps reach the
 * OnLevelActionListener. The listener logs each tap in taps as kind, level number and rewarded
 * flag, so whole lists can be compared. A locked row asks for a reward when online, shows a toast
 * when offline, and opens when ads are removed.
 */
package com.obmetra.globle.tracesketch.rp.adapters;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.model.AppPreferenceManager;
import com.obmetra.globle.tracesketch.rp.model.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The lock states of the level rows and what a tap on a locked row does. */
@RunWith(RobolectricTestRunner.class)
public class LevelAdapterTest {

    /**
     * Each callback appends one string here, so the asserts can show that a refused tap produced
     * no callback at all.
     */
    final List<String> taps = new ArrayList<>();
    final LevelAdapter.OnLevelActionListener listener = new LevelAdapter.OnLevelActionListener() {
        @Override
        public void onSketchClicked(Level level, boolean isRewarded) {
            taps.add("sketch " + level.getLevelNumber() + " " + isRewarded);
        }

        @Override
        public void onTraceClicked(Level level, boolean isRewarded) {
            taps.add("trace " + level.getLevelNumber() + " " + isRewarded);
        }
    };

    /**
     * Levels are numbered from 1 and read their completion and unlock state from the preferences
     * at call time. It must be called after the preferences are changed, or the rows show the old
     * state.
     */
    List<Level> levels(int count) {
        AppPreferenceManager prefs = new AppPreferenceManager(app());
        List<Level> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(new Level(i, prefs.isLevelCompleted(i), prefs.isLevelUnlocked(i)));
        }
        return list;
    }

    /**
     * A new FrameLayout serves as the parent, with view type 0. The bound row view is returned so
     * a test can look up its children.
     */
    static View bind(LevelAdapter adapter, int position) {
        LevelAdapter.LevelViewHolder holder = adapter.createViewHolder(new FrameLayout(app()), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void lockIconFollowsStoredUnlockAndCheckFollowsCompletion() {
        // Levels 2 and 3 are unlocked by reward. Level 3's stored unlock time is then moved back 8
        // days (8*24*60*60*1000 ms), and its row at position 2 then shows the lock.
        AppPreferenceManager prefs = new AppPreferenceManager(app());
        prefs.unlockLevelWithReward(2);
        prefs.unlockLevelWithReward(3);
        long unlockedAt = app().getSharedPreferences("LevelPrefs", 0).getLong("level_unlock_time_3", 0);
        app().getSharedPreferences("LevelPrefs", 0).edit()
                .putLong("level_unlock_time_3", unlockedAt - 8L * 24 * 60 * 60 * 1000).commit();
        // Level 4 is completed but was never unlocked, so its row shows both the lock and the
        // check.
        prefs.setLevelCompleted(4, true);
        LevelAdapter adapter = new LevelAdapter(app(), levels(4), listener);

        // Level 1 has no stored reward unlock, yet its row shows no lock.
        assertEquals(View.GONE, bind(adapter, 0).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, bind(adapter, 1).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, bind(adapter, 2).findViewById(R.id.iv_lock).getVisibility());
        View completedButLocked = bind(adapter, 3);
        assertEquals(View.VISIBLE, completedButLocked.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, completedButLocked.findViewById(R.id.tv_check).getVisibility());
        assertEquals(View.GONE, bind(adapter, 2).findViewById(R.id.tv_check).getVisibility());

        // One holder is rebound from an unlocked row to a locked one, and its background switches.
        // This shows binding sets the background in both cases rather than only once.
        LevelAdapter.LevelViewHolder recycled = adapter.createViewHolder(new FrameLayout(app()), 0);
        adapter.bindViewHolder(recycled, 1);
        assertEquals(R.drawable.bg_level_active, shadowOf(recycled.itemView.getBackground()).getCreatedFromResId());
        adapter.bindViewHolder(recycled, 2);
        assertEquals(R.drawable.bg_level_locked, shadowOf(recycled.itemView.getBackground()).getCreatedFromResId());

        // A tap on an unlocked level reports isRewarded false.
        bind(adapter, 1).findViewById(R.id.btn_sketch).performClick();
        assertEquals(List.of("sketch 2 false"), taps);
    }

    @Test
    public void lockedRowAsksForRewardOnlineRefusesOfflineAndOpensWhenPaid() {
        // Level 3 is locked. Online, its trace tap reports isRewarded true. Offline, its sketch
        // tap adds nothing to taps and shows the no-internet toast.
        LevelAdapter adapter = new LevelAdapter(app(), levels(3), listener);
        online(true);
        bind(adapter, 2).findViewById(R.id.btn_trace).performClick();
        online(false);
        bind(adapter, 2).findViewById(R.id.btn_sketch).performClick();
        assertEquals(List.of("trace 3 true"), taps);
        assertEquals(app().getString(R.string.lbl_no_internet_reward), ShadowToast.getTextOfLatestToast());

        // The list is rebuilt after ads are removed because the rows are built from it. After the
        // tap, both the Level object and the stored preferences read level 3 as unlocked.
        adsRemoved(true);
        List<Level> list = levels(3);
        adapter = new LevelAdapter(app(), list, listener);
        View row = bind(adapter, 2);
        assertEquals(View.GONE, row.findViewById(R.id.iv_lock).getVisibility());
        row.findViewById(R.id.btn_sketch).performClick();
        assertEquals("sketch 3 false", taps.get(1));
        assertTrue(list.get(2).isUnlocked());
        assertTrue(new AppPreferenceManager(app()).isLevelUnlocked(3));
    }
}
