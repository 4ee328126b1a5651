package pridarel.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for work handed to other threads, and clearing the app's static state between tests. */
public class TestActivities {
    /** Runs the main looper until {@code condition} holds, or fails after {@code millis}. */
    public static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within " + millis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until {@code activity} is finishing, then gives the activity it started (or null). */
    public static Intent awaitFinish(Activity activity, long millis) throws InterruptedException {
        await(activity::isFinishing, millis);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
