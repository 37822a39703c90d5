// Stand-in for an outside start hook that SplashActivity runs first; no caller shows its work, so
// it does nothing.
package ccccc;

import android.app.Activity;

public class t {
    public static void run(Activity activity) {
    }
}
