// Stand-in for the anti-addiction (real-name) SDK, which is not rebuilt: it has no real-name screen.
// It keeps the user's type as "userType" in the preferences "USER_INFO"+userId and tells its
// listener of each login.
package com.antiaddiction.sdk;

import android.app.Activity;
import android.content.SharedPreferences;

public class b_2 {
    static Activity activity;
    static a_2 listener;
    static boolean[] switches;
    static String userId;
    private static final Settings settings = new Settings();

    public interface a_2 {
        void a(int resultCode, String msg);
    }

    public static class Settings {
        int number;
        String colour;

        public Settings a(int number) {
            this.number = number;
            return this;
        }

        public Settings a(String colour) {
            this.colour = colour;
            return this;
        }
    }

    public static void a(boolean first, boolean second, boolean third) {
        switches = new boolean[] {first, second, third};
    }

    public static Settings b() {
        return settings;
    }

    public static void a(Activity activity, a_2 listener) {
        b_2.activity = activity;
        b_2.listener = listener;
    }

    // The user's type, 0 where unknown; 4 is an adult.
    public static int a(String userId) {
        return preferences(userId).getInt("userType", 0);
    }

    public static void a(String userId, int userType) {
        if (userType != 0) {
            preferences(userId).edit().putInt("userType", userType).commit();
        }
        b_2.userId = userId;
        listener.a(500, "login success");
    }

    // Resets the SDK: the logged-in user is forgotten.
    public static void a() {
        userId = null;
    }

    private static SharedPreferences preferences(String userId) {
        return activity.getSharedPreferences("USER_INFO" + userId, Activity.MODE_PRIVATE);
    }
}
