package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

public class GameEnvironment {
    // The channel that the openId prefix "haoyou_and_" names.
    public static String channel = "haoyou";
    // The studio's check server that SplashActivity.check() asks; runs and tests point it at this
    // machine.
    public static String authUrl = "https://tiny.studio-auth.example/studio/auth/check?";
    public static Platform mPlatform = new Platform();

    // Stand-in for the channel's SDK (sign-in, ads), which is not rebuilt here: it keeps the
    // activity it was initialised with.
    public static class Platform {
        public Activity activity;

        public void init(Activity activity) {
            this.activity = activity;
            Log.i("GameEnvironment", "platform stand-in initialised with " + activity);
        }
    }
}
