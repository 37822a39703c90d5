/*
 * Runs the launch gate for the game: it checks the app against a server, runs an age check when
 * needed, asks for permissions, waits out a splash delay, shows a privacy dialog once, and then
 * starts AppActivity. check() makes the server call on a worker thread. Each later step is posted
 * to mHandler as a message code, so dialogs and the next steps run on the main thread. The static
 * splashActivity and the openId field are shared by the worker threads, the handler and the
 * age-check callback. The normal order is check, then GOON or CHECKAGE, then permissions, then
 * ONREADY, then ONPRIVACYPOLICY, then endPrivacyPolicy.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

import b.a_2;

import ccccc.t;

import com.antiaddiction.sdk.b_2;
import com.antiaddiction.sdk.c_2;
import com.qimiaosenlin.beast.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Implements the privacy dialog listener, so PrivacyPolicyDialogUtil calls back into
 * privacypolicyConfirm or toPrivacypolicyUrl.
 */
public class SplashActivity extends Activity implements PrivacyPolicyDialogUtil.OnAlertDialogButtonClickListener{

    private final String TAG = "[AntiAddiction]";
    /**
     * Delay in milliseconds that onReady waits before the privacy step; 3000 ms is 30 sleeps of
     * 100 ms.
     */
    private static final long SPLASHTIME = 3000;
    /**
     * Message codes read from msg.what; handleMessage maps each code to exactly one step.
     */
    public final static int ONREADY=0;
    public final static int ONPRIVACYPOLICY=1;
    public final static int CHECKAGE=2;
    public final static int GOON=3;
    public final static int ALERTMESSAGE=4;

    /**
     * Set in onCreate; getInstance, the alert dialog builder and the worker threads read it, so it
     * is null until the first onCreate.
     */
    private static SplashActivity splashActivity;
    /**
     * Built in onCreate and used in the server query, the user-type lookups and the preferences
     * file name in cleanData.
     */
    public String openId;

    /**
     * Matched in onRequestPermissionsResult so that only this class's own request triggers a
     * re-check.
     */
    private static int REQ_PERMISSION_CODE = 1001;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Bound to the main looper, so messages sent from check() or onReady's worker threads are
     * handled on the UI thread, where dialogs and activity changes must happen.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Only delegates to the superclass; the send timing is not changed.
        @Override
        public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case ONREADY:
                    onReady();
                    break;
                case ONPRIVACYPOLICY:
                    onPrivacyPolicy();
                    break;
                case CHECKAGE:
                    checkUserAge();
                    break;
                case GOON:
                    goOn();
                    break;
                case ALERTMESSAGE:
                    // The dialog cannot be cancelled and its key listener consumes every key, so
                    // Back cannot close it; the only way out is the button, which resets and then
                    // ends the process.
                    final String message = (String) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(splashActivity);
                    builder.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            reset();
                            System.exit(0);
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                    break;
            }
        }
    };

    /**
     * Returns null before the first onCreate has run.
     */
    public static SplashActivity getInstance()
    {
        return splashActivity;
    }

    private void checkAndRequestPermissions(){
        // Goes on to ONREADY only when both permissions are granted; otherwise it requests them,
        // and the result callback calls this method again.
        if (hasPermission(PERMISSIONS[0]) && hasPermission(PERMISSIONS[1])) {
            mHandler.sendEmptyMessage(ONREADY);
        } else {
            ActivityCompat.requestPermissions(this,PERMISSIONS,REQ_PERMISSION_CODE);
        }
    }

    private boolean hasPermission(String permission){
        return ActivityCompat.checkSelfPermission(this,permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==REQ_PERMISSION_CODE){
            checkAndRequestPermissions();
        }
        // Re-checks before calling the superclass, so a grant leads straight to ONREADY.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        t.run(this);
        super.onCreate(savedInstanceState);
        splashActivity=this;
        // openId is a fixed prefix followed by the value of a_2.a(this).
        openId = "haoyou_and_"+a_2.a(this);
        setContentView(R.layout.splash_senlin);
        // Only starts the server check; every later step is driven by the message that check()
        // sends.
        check();
    }

    /**
     * Builds the query as authUrl + "package=" + name + "&chan=" + channel + "&openId=" + openId.
     * For package p, channel 7 and openId haoyou_and_9 this appends
     * "package=p&chan=7&openId=haoyou_and_9", so authUrl must already end with the query
     * separator.
     */
    public void check() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String server_url = GameEnvironment.authUrl;
                    String packageName = SplashActivity.getInstance().getPackageName();
                    server_url += "package=" + packageName;
                    server_url += "&chan=" + GameEnvironment.channel + "&openId=" + openId;
                    URL url = new URL(server_url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // 设置链接超时
                    connection.setRequestMethod("GET");
                    // Connect timeout of 6000 ms, with no read timeout set. Redirects are not
                    // followed, so a 3xx reply is not 200 and leads to CHECKAGE.
                    connection.setConnectTimeout(6000);
                    connection.setInstanceFollowRedirects(false);
                    connection.connect();
                    // Only a 200 reply can skip the age check. Any other code falls back to
                    // CHECKAGE, as a failure does.
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 获取json流
                        InputStream stream = connection.getInputStream();
                        // 读取json数据并转换成string
                        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while((line = br.readLine()) != null) {
                            // The lines are rejoined with newlines before the JSON is parsed. A
                            // missing "Status" key throws and is caught below, which leads to
                            // CHECKAGE.
                            sb.append(line + "\n");
                        }
                        br.close();
                        JSONObject jsonObject = new JSONObject(sb.toString());
                        int status = jsonObject.getInt("Status");
                        Log.i(TAG, "check   status =" + status);
                        // Only status 0 skips the age check; any other number goes to CHECKAGE.
                        if(status == 0) {
                            mHandler.sendEmptyMessage(GOON);
                        }else {
                            mHandler.sendEmptyMessage(CHECKAGE);
                        }

                    }else {
                        mHandler.sendEmptyMessage(CHECKAGE);
                    }
                }catch (Exception ex) {
                    // Any exception, such as a bad URL, an I/O error or bad JSON, also falls back
                    // to the age check.
                    mHandler.sendEmptyMessage(CHECKAGE);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread through the handler. It registers the result callback first and then
     * queries the user type directly, so an already known type 4 goes on at once without waiting
     * for a callback.
     */
    private void checkUserAge(){
        b_2.a(true, true, true);
        b_2.b().a(600).a("#00ff00");
        b_2.a(SplashActivity.getInstance(), new b_2.a_2() {

            @Override
            public void a(int resultCode, String msg) {
                Log.i(TAG,"resultCode = "+resultCode +" msg = "+msg);
                int usertype;
                switch (resultCode) {
                    // Codes 500, 1000 and 1010 are handled the same way. Code 1500 only logs, so
                    // it neither goes on nor alerts.
                    case 500:
                    case 1000:
                        usertype = b_2.a(openId);
                        Log.i(TAG,"CALLBACK_CODE_LOGIN_SUCCESS usertype  = "+usertype);
                        // 4: adult user
                        if(usertype == 4) {
                            goOn();
                        }else {
                            // alert posts ALERTMESSAGE, so the blocking dialog is built through
                            // the handler whatever thread this callback runs on.
                            alert(SplashActivity.getInstance().getResources().getString(R.string.weichengnianwaring));
                        }
                        break;
                    case 1010:
                        usertype = b_2.a(openId);
                        Log.i(TAG,"CALLBACK_CODE_REAL_NAME_SUCCESS usertype  = "+usertype);
                        if(usertype == 4) {
                            goOn();
                        }else {
                            alert(SplashActivity.getInstance().getResources().getString(R.string.weichengnianwaring));
                        }
                        break;
                    case 1500:
                        Log.i(TAG,"CALLBACK_CODE_USER_TYPE_CHANGED msg = "+msg);
                        usertype = b_2.a(openId);
                        Log.i(TAG,"CALLBACK_CODE_USER_TYPE_CHANGED usertype  = "+usertype);
                        break;

                }
            }
        });

        int usertype = b_2.a(openId);
        Log.i(TAG,"usertype  = "+usertype);

        if(usertype == 4) {
            goOn();
        }else {
            // Any type other than 4 calls b_2.a(openId, 0) and waits for the callback above to
            // decide.
            b_2.a(openId, 0);
        }
    }

    /**
     * Clears the stored data, then calls b_2.a() and then checkUserAge again. The alert button
     * calls this just before System.exit(0).
     */
    private  void reset() {
        cleanData();

        //重置防沉迷sdk
        b_2.a();

        checkUserAge();
    }

    private void cleanData() {
        Activity activity = c_2.getActivity();
        // The file name includes openId, so each id has its own preferences file.
        // commit() writes synchronously, which matters because the process exits
        // right after.
        activity.getSharedPreferences("USER_INFO"+openId, MODE_PRIVATE).edit().clear().commit();
        // The other two preference files have fixed names and are cleared whatever the openId.
        activity.getSharedPreferences("config_store", MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences("region_store", MODE_PRIVATE).edit().clear().commit();
    }

    private void goOn() {
        Log.i(TAG, " GameEnvironment.mPlatform = "+GameEnvironment.mPlatform);
        // Reaches ONREADY only once both permissions are granted.
        checkAndRequestPermissions();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onReady() {
        Log.i(TAG, "onReady !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
        // The wait runs on a worker thread in 100 ms steps so the main thread stays free.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    long timer = 0;
                    while (timer < SPLASHTIME) {
                        sleep(100);
                        timer += 100;
                    }
                } catch (Exception e) {
                    System.out.println(" ex = " + e.toString());
                } finally {
                    // In finally, so ONPRIVACYPOLICY is sent even if the sleep is interrupted.
                    mHandler.sendEmptyMessage(ONPRIVACYPOLICY);
                }
            }
        };
        thread.start();
    }

    public boolean checkQuick() {
        // Returns true when the marker file has any content, and false when it is missing or
        // empty.
        String str = ToolUtils.readFile("/qmsl3/quickgame.dat");
        Log.i(TAG, "getPre GameEnvironment.QuickGame = " + str);
        if (str == null || str.length() == 0 || str == "") {
            return false;
        } else {
            return true;
        }
    }

    public void saveQuick() {
        String str = ToolUtils.readFile("/qmsl3/quickgame.dat");
        // Writes "finished" only when the marker is missing or empty, so existing content is never
        // overwritten.
        if (str == null || str.length() == 0 || str == "") {
            Log.i(TAG, "save GameEnvironment.QuickGame ");
            ToolUtils.saveFile("/qmsl3/quickgame.dat", "finished".getBytes());
        }
    }

    public void onPrivacyPolicy() {
        Log.i(TAG, "onPrivacyPolicy");
        // A marker left by an earlier confirm skips the dialog on later launches.
        if(checkQuick()) {
            endPrivacyPolicy();
        }else {
            PrivacyPolicyDialogUtil.openAlertDialog(splashActivity, this);
        }
    }

    @Override
    public void privacypolicyConfirm() {
        endPrivacyPolicy();
        // Records the marker so the dialog is not shown again.
        saveQuick();
    }

    @Override
    public void toPrivacypolicyUrl() {
        goPrivacypolicyUrl();
    }

    public void endPrivacyPolicy() {
        // Posted with runOnUiThread so the platform init and the activity switch run on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.i(TAG, "endPrivacyPolicy");

                // The platform is initialised before this activity finishes and AppActivity
                // starts.
                GameEnvironment.mPlatform.init(splashActivity);

                SplashActivity.this.finish();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(SplashActivity.this, AppActivity.class);
                SplashActivity.this.startActivity(intent);
                // Zero animation resources turn off the transition between the two activities.
                SplashActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    public void goPrivacypolicyUrl() {
        Log.i(TAG, "toPrivacypolicyUrl");
        Uri uri = Uri.parse("https://docs.toponad.com/#/zh-cn/android/NetworkAccess/SDK_Policy/sdk_policy_access");
        // ACTION_VIEW hands the policy page to whatever app handles web links.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        splashActivity.startActivity(intent);
    }

    /**
     * Can be called from any thread, because the dialog is only built when the handler processes
     * the message.
     */
    public void alert(String message) {
        Message m = new Message();
        m.what = ALERTMESSAGE;
        m.obj = message;
        mHandler.sendMessage(m);
    }
}
