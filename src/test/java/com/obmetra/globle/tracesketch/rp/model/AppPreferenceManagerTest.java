package com.obmetra.globle.tracesketch.rp.model;

import static com.obmetra.globle.tracesketch.rp.TestSupport.app;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The seven-day unlock. The class reads System.currentTimeMillis, which Robolectric's
 * SystemClock does not drive here (checked), so the test ages the stored unlock time instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreferenceManagerTest {

    static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void rewardUnlocksForSevenDaysThenRelocks() {
        AppPreferenceManager levels = new AppPreferenceManager(app());
        SharedPreferences stored = app().getSharedPreferences("LevelPrefs", 0);
        assertTrue(levels.isLevelUnlocked(1));
        assertFalse(levels.isLevelUnlocked(5));

        levels.unlockLevelWithReward(5);
        assertTrue(levels.isLevelUnlocked(5));
        long unlockedAt = stored.getLong("level_unlock_time_5", 0);
        stored.edit().putLong("level_unlock_time_5", unlockedAt - 7 * DAY + 60_000).commit();
        assertTrue(levels.isLevelUnlocked(5));

        stored.edit().putLong("level_unlock_time_5", unlockedAt - 7 * DAY - 60_000).commit();
        assertFalse(levels.isLevelUnlocked(5));
        assertFalse(stored.getBoolean("level_unlocked_5", true));
        assertFalse(stored.contains("level_unlock_time_5"));

        // A flag without a time stays locked; unlocking again restarts the window.
        stored.edit().putBoolean("level_unlocked_6", true).commit();
        assertFalse(levels.isLevelUnlocked(6));
        levels.setLevelUnlocked(6, true);
        assertTrue(levels.isLevelUnlocked(6));
        levels.setLevelUnlocked(6, false);
        assertFalse(levels.isLevelUnlocked(6));
    }
}
