/*
 * Resolves the app's launcher activity from its manifest, starts it as the home screen would, and
 * prints what the splash shows. It then waits for the splash to finish and starts the activity the
 * splash handed over to. Both activities are run through setup(), so each is created, started and
 * resumed.
 */
package pridarel.games;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pridarel.jiaxiangmj.baidu.R;

/** Starts the app as Android starts it from its icon (README: the start command); not a test. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity answering MAIN with LAUNCHER in this package is taken as the splash;
        // with none declared, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> splashClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Passing the launch intent gives the splash the same intent it receives from the home
        // screen.
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        View panel = splash.findViewById(R.id.download_show);
        // The system UI flags are printed in hex; SplashActivityTest checks the immersive bits
        // among them.
        System.out.println("started " + splash.getClass().getName() + ": splash layout shown, download panel "
                + (panel.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + ", system UI flags 0x" + Integer.toHexString(splash.getWindow().getDecorView().getSystemUiVisibility()));
        // Allows ten seconds for the splash to finish; the intent it started names the next
        // activity.
        Intent next = TestActivities.awaitFinish(splash, 10_000);
        // Built from that intent so the game receives whatever the splash put into it.
        Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("splash finished; started " + game.getClass().getName());
    }
}
