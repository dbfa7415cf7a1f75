/*
 * Robolectric tests of the launch screen, which runs before the home screen: setting up the splash
 * removes stored reward rows, and the home screen is started exactly once, only after the looper
 * has been idled past a delay. Back press on the splash ends the process. Install source and
 * network state are set through the static TestSupport helpers before the activity is built,
 * because the splash reads them during setup.
 */
package com.obmetra.globle.tracesketch.rp.activities;

import static com.obmetra.globle.tracesketch.rp.TestSupport.*;
import static org.junit.Assert.*;

import com.obmetra.globle.tracesketch.rp.databases.SQLiteRewardQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Job 1: the launch, from the splash to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void wipesRewardsThenOpensHomeOnce() {
        // A reward row is seeded before the splash exists, so the false check after setup shows
        // that the splash's setup deleted it.
        SQLiteRewardQueries rewards = new SQLiteRewardQueries(app()).openDatabase();
        rewards.InsertRewardData("Animal", "3.png", 2);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(rewards.CheckImageExist("Animal", "3.png"));
        // Idling by 2 is not enough; nothing has been started yet, so the start is delayed. Idling
        // by a further 10 reaches it.
        idle(2);
        assertNull(nextStarted());
        idle(10);
        assertEquals(StartActivity.class.getName(), nextStartedClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void playInstallOnlineTriesConsentAndAdThenOpensHomeOnce() {
        playInstall(true);
        online(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling by 60 gives the consent and ad attempts time to finish or fail before the home
        // screen opens.
        idle(60);
        assertEquals(StartActivity.class.getName(), nextStartedClass());
        // The home intent has already been taken, so a null here proves the splash did not start
        // the home screen a second time.
        assertNull(nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backExitsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // checkExit throws so that System.exit becomes a catchable exception instead of ending the
        // test JVM. checkPermission is left empty so that every other check still passes.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            splash.getOnBackPressedDispatcher().onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            // The message carries the exit status, so this checks that back exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored in finally, so later tests do not run with exits
            // blocked.
            System.setSecurityManager(before);
        }
        assertTrue(splash.isFinishing());
        // ShadowProcess records the kill of this process id, so back both exits and kills the
        // process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
