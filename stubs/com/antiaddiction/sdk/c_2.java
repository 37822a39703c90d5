// Stand-in for the anti-addiction SDK's holder of the activity that b_2.a(Activity, b_2.a_2) was given.
package com.antiaddiction.sdk;

import android.app.Activity;

public class c_2 {
    public static Activity getActivity() {
        return b_2.activity;
    }
}
