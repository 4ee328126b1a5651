package pridarel.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

/** Test helpers: waiting for work handed to other threads, and clearing the app's static state between tests. */
public class TestActivities {
    /** Runs the main looper until {@code activity} is finishing, then gives the activity it started (or null). */
    public static Intent awaitFinish(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!activity.isFinishing()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(activity + " not finishing within " + millis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
