/*
 * Covers the list of learn levels. `row` lays the whole list out and returns the row of a level.
 * `assertOpens` checks the intent a level launches: its number, the "Learn_Sketch" mode and its
 * asset path. The first test seeds one level unlocked by reward and one completed, then checks the
 * lock and check marks, the two trace screens and the refresh on resume. The second follows a
 * locked level through the store dialog, a reward result and a purchase result that arrives after
 * the activity is rebuilt.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.inAppSubscriptions.SubscriptionActivity;
import com.obmetra.globle.tracesketch.rp.model.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: Learn to draw, 25 levels that open the two trace screens. */
@RunWith(RobolectricTestRunner.class)
public class LearnLevelActivityTest {

    /** Lays the list out tall enough to hold all 25 rows; returns the row of the level. */
    static View row(LearnLevelActivity activity, int level) {
        RecyclerView list = activity.findViewById(R.id.recycler_levels);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list.findViewHolderForAdapterPosition(level - 1).itemView;
    }

    /**
     * Level 5, for example, must carry level_number 5, mode "Learn_Sketch" and path
     * "Learn_Sketch/5.png" from assets.
     */
    static void assertOpens(Class<?> screen, int level) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(level, next.getIntExtra("level_number", 0));
        assertEquals("Learn_Sketch", next.getStringExtra("mode"));
        assertEquals("Learn_Sketch/" + level + ".png", next.getStringExtra("ImagePath"));
        assertEquals("Assets", next.getStringExtra("ImageFolder"));
    }

    @Test
    public void listsLevelsAndOpensSketchAndTraceScreens() {
        AppPreferenceManager levels = new AppPreferenceManager(app());
        // Level 2 is unlocked by reward and level 3 is marked completed before the screen opens.
        levels.unlockLevelWithReward(2);
        levels.setLevelCompleted(3, true);
        LearnLevelActivity activity = Robolectric.buildActivity(LearnLevelActivity.class).setup().get();
        assertEquals(25, ((RecyclerView) activity.findViewById(R.id.recycler_levels)).getAdapter().getItemCount());

        View first = row(activity, 1);
        assertEquals("Level 1", ((TextView) first.findViewById(R.id.tv_level_title)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.iv_level)).getDrawable());
        // Level 1 is free, and level 2 shows no lock because of the reward.
        assertEquals(View.GONE, first.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.iv_lock).getVisibility());
        // A completed level can still show its lock, because level 3 shows both the lock and the
        // check mark.
        assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.tv_check).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tv_check).getVisibility());

        first.findViewById(R.id.btn_sketch).performClick();
        assertOpens(CameraActivity.class, 1);
        row(activity, 2).findViewById(R.id.btn_trace).performClick();
        assertOpens(TracePaperActivity.class, 2);

        // A level cleared on a trace screen shows its check mark on return.
        levels.setLevelCompleted(1, true);
        // `onResume` is called directly so the list re-reads completion and shows level 1's check
        // mark.
        activity.onResume();
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.tv_check).getVisibility());

        click(activity, R.id.img_tool_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedLevelGoesThroughSubscriptionOrTellsWhy() {
        AppConstants.lastClickTime = 0;
        playInstall(false);
        LearnLevelActivity activity = Robolectric.buildActivity(LearnLevelActivity.class).setup().get();
        // Without a Play install, a locked level explains itself with the store dialog and starts
        // nothing.
        row(activity, 5).findViewById(R.id.btn_sketch).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(activity.getString(R.string.lbl_valid_store_header),
                ((TextView) info.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        assertNull(nextStarted());

        playInstall(true);
        activity = Robolectric.buildActivity(LearnLevelActivity.class).setup().get();
        row(activity, 5).findViewById(R.id.btn_trace).performClick();
        // On a Play install, the locked level starts the subscription screen, and a reward result
        // then opens the level it was tapped for.
        Intent subscription = nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());
        shadowOf(activity).receiveResult(subscription, Activity.RESULT_OK, new Intent().putExtra("REWARD_SUCCESS", true));
        assertOpens(TracePaperActivity.class, 5);

        // Made again (a rotation) while the subscription screen is open, it still opens the level.
        ActivityController<LearnLevelActivity> screen = Robolectric.buildActivity(LearnLevelActivity.class).setup();
        row(screen.get(), 6).findViewById(R.id.btn_trace).performClick();
        subscription = nextStarted();
        // The result is delivered to the rebuilt activity, so the pending level 6 has to survive
        // recreation. A purchase result by itself is enough to open it.
        screen.recreate();
        shadowOf(screen.get()).receiveResult(subscription, Activity.RESULT_OK, new Intent().putExtra("PURCHASE_SUCCESS", true));
        assertOpens(TracePaperActivity.class, 6);
    }
}
