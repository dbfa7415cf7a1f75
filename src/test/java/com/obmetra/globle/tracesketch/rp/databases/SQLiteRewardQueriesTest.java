/*
 * Robolectric test of the reward rows that unlock sketches. A row matches only when category and
 * name are both equal. Each insert of the same pair makes a separate row with its own id, so the
 * pair matches until every copy is deleted. Delete-all clears all rows.
 */
package com.obmetra.globle.tracesketch.rp.databases;

import static com.obmetra.globle.tracesketch.rp.TestSupport.app;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reward rows that unlock sketches: a row matches on category and name, duplicates, deletes. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteRewardQueriesTest {

    @Test
    public void rowsMatchOnCategoryAndNameAndSurviveDuplicatesUntilDeleted() {
        SQLiteRewardQueries rewards = new SQLiteRewardQueries(app()).openDatabase();
        // A successful insert returns a positive row id, which the deletes below take as an int.
        long first = rewards.InsertRewardData("Birds & Insects", "sketch_2", 2);
        assertTrue(first > 0);
        // A second helper opened on the same context sees the row, so it lives in the database and
        // not in the helper object.
        SQLiteRewardQueries other = new SQLiteRewardQueries(app()).openDatabase();
        assertTrue(other.CheckImageExist("Birds & Insects", "sketch_2"));
        assertFalse(other.CheckImageExist("Birds & Insects", "sketch_3"));
        assertFalse(other.CheckImageExist("Animal", "sketch_2"));
        // Only the exact category matches; "Birds_insects" does not match "Birds & Insects".
        assertFalse(other.CheckImageExist("Birds_insects", "sketch_2"));

        // The duplicate gets a new id. Deleting the first copy leaves the pair matching, and it
        // stops matching only after the second copy is deleted too.
        long second = rewards.InsertRewardData("Birds & Insects", "sketch_2", 2);
        assertNotEquals(first, second);
        rewards.DeleteDataByRowID((int) first);
        assertTrue(rewards.CheckImageExist("Birds & Insects", "sketch_2"));
        rewards.DeleteDataByRowID((int) second);
        assertFalse(rewards.CheckImageExist("Birds & Insects", "sketch_2"));

        // A category containing an apostrophe is stored and matched like any other.
        rewards.InsertRewardData("O'Brien", "sketch_4", 4);
        assertTrue(rewards.CheckImageExist("O'Brien", "sketch_4"));
        rewards.DeleteAllRewardData();
        assertFalse(rewards.CheckImageExist("O'Brien", "sketch_4"));
    }
}
