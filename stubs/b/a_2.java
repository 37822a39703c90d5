// Stand-in for an outside library's device-id helper: a(Context) gives the device's id.
package b;

import android.content.Context;
import android.provider.Settings;

public class a_2 {
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
