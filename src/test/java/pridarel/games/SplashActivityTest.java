/*
 * Robolectric tests of the splash activity's start-up: a first launch hides the download panel,
 * turns on the immersive system UI flags and, not at once but later, finishes having started
 * AppActivity. A launch while a game activity exists is expected to finish straight away without
 * starting anything. mActivity is cleared before each test because it is static and would
 * otherwise carry an earlier splash over.
 */
package pridarel.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pridarel.jiaxiangmj.baidu.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void clearStatics() throws Exception {
        TestActivities.setStatic(SplashActivity.class, "mActivity", null);
    }

    @Test
    public void launchHidesPanelSetsImmersiveFlagsAndStartsGameAfterSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(View.GONE, splash.findViewById(R.id.download_show).getVisibility());
        // The six flags for sticky immersive full screen with hidden navigation and a stable,
        // full-screen layout.
        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Masking keeps only these bits, so other flags the activity may set don't affect the
        // check, while each of the six must be on.
        assertEquals(immersive, splash.getWindow().getDecorView().getSystemUiVisibility() & immersive);

        // Right after setup the splash is still showing; awaitFinish then waits up to ten seconds
        // for it to finish.
        assertFalse(splash.isFinishing());
        assertEquals(AppActivity.class.getName(),
                TestActivities.awaitFinish(splash, 10_000).getComponent().getClassName());
    }

    @Test
    public void relaunchWhileGameRunsFinishesWithoutStartingGame() throws Exception {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The game activity is built from the intent the first splash started, so a game is
        // running when the second splash is created.
        Robolectric.buildActivity(AppActivity.class, TestActivities.awaitFinish(first, 10_000)).setup();

        // Android calls no onStart on an activity that finished in onCreate.
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).create();

        // Finishing already in onCreate is what a relaunch is expected to do.
        assertTrue(second.get().isFinishing());
        // No intent was started, so no second game activity is launched.
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }
}
