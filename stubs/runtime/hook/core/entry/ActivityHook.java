// Stands in for the runtime.hook instrumentation library's ActivityHook, which hooks an activity
// for its runtime monitor. Plain stand-in: attaching does nothing.
package runtime.hook.core.entry;

import android.app.Activity;

public class ActivityHook {

    public static void attach(Activity activity) {
    }
}
