/*
 * Stores per-level progress in the private "LevelPrefs" SharedPreferences file, keying each value
 * by a prefix plus the level number. Completion is a plain boolean flag. Unlocking writes a flag
 * and a timestamp together, and isLevelUnlocked treats an unlock older than seven days as expired,
 * clearing it as a side effect. setLevelUnlocked routes to the same unlock and re-lock writers,
 * and getRemainingUnlockTimeMs reads the same two keys. Writes use apply, which updates memory at
 * once and saves to disk asynchronously.
 */
package com.obmetra.globle.tracesketch.rp.model;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferenceManager {
    private static final String PREF_NAME = "LevelPrefs";
    /**
     * Keys are the prefix plus the number, so level 3's completion key is "level_completed_3".
     */
    private static final String KEY_COMPLETED = "level_completed_";
    private static final String KEY_UNLOCKED = "level_unlocked_";
    private static final String KEY_UNLOCK_TIME = "level_unlock_time_";
    private static final long SEVEN_DAYS_MS = 7L * 24 * 60 * 60 * 1000; // 604,800,000 ms

    private final SharedPreferences prefs;

    public AppPreferenceManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLevelCompleted(int levelNumber, boolean completed) {
        prefs.edit().putBoolean(KEY_COMPLETED + levelNumber, completed).apply();
    }

    public boolean isLevelCompleted(int levelNumber) {
        return prefs.getBoolean(KEY_COMPLETED + levelNumber, false);
    }

    // Unlock level and save current time
    public void unlockLevelWithReward(int levelNumber) {
        prefs.edit()
                .putBoolean(KEY_UNLOCKED + levelNumber, true)
                .putLong(KEY_UNLOCK_TIME + levelNumber, System.currentTimeMillis())
                .apply();
    }

    // Check if unlocked and valid
    public boolean isLevelUnlocked(int levelNumber) {
        if (levelNumber == 1) return true; // First level always unlocked

        boolean isUnlocked = prefs.getBoolean(KEY_UNLOCKED + levelNumber, false);
        if (!isUnlocked) return false;

        long unlockTime = prefs.getLong(KEY_UNLOCK_TIME + levelNumber, 0);
        // A missing timestamp reads as 0 and counts as locked even when the flag is true.
        if (unlockTime == 0) return false;

        long currentTime = System.currentTimeMillis();
        // For example, an unlock 8 days ago gives an elapsed time of 691,200,000, which exceeds
        // 604,800,000, so the level is re-locked. Exactly seven days still counts as unlocked.
        if (currentTime - unlockTime > SEVEN_DAYS_MS) {
            // Re-lock the level since 7 days passed
            reLockLevel(levelNumber);
            return false;
        }

        return true;
    }

    // Clear unlock data to re-lock the level
    public void reLockLevel(int levelNumber) {
        // The flag is set false rather than removed and the timestamp is dropped; either change
        // alone makes isLevelUnlocked return false.
        prefs.edit()
                .putBoolean(KEY_UNLOCKED + levelNumber, false)
                .remove(KEY_UNLOCK_TIME + levelNumber)
                .apply();
    }

    public void setLevelUnlocked(int levelNumber, boolean unlocked) {
        if (unlocked) {
            unlockLevelWithReward(levelNumber);
        } else {
            reLockLevel(levelNumber);
        }
    }

    // Get remaining time until expiration
    public long getRemainingUnlockTimeMs(int levelNumber) {
        // Level 1 gets no special case here, and an expired level is not re-locked; it just yields
        // 0.
        if (!prefs.getBoolean(KEY_UNLOCKED + levelNumber, false)) return 0;

        long unlockTime = prefs.getLong(KEY_UNLOCK_TIME + levelNumber, 0);
        if (unlockTime == 0) return 0;

        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - unlockTime;
        // Unlocked 2 days ago gives 604,800,000 − 172,800,000 = 432,000,000 ms left. Past seven
        // days, the result clamps to 0.
        return Math.max(0, SEVEN_DAYS_MS - elapsed);
    }

    // Reset all levels
    public void resetAllLevels() {
        // This removes every key in this file, including completion flags.
        prefs.edit().clear().apply();
    }

    // Reset a single level
    public void resetLevel(int levelNumber) {
        prefs.edit()
                .remove(KEY_COMPLETED + levelNumber)
                .remove(KEY_UNLOCKED + levelNumber)
                .remove(KEY_UNLOCK_TIME + levelNumber)
                .apply();
    }
}
