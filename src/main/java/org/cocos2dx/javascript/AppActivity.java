// Stand-in for the game's Cocos2d-x activity: the engine is not rebuilt here, so this is a plain
// Activity that SplashActivity starts.
package org.cocos2dx.javascript;

import android.app.Activity;

public class AppActivity extends Activity {
}
