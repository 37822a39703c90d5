/*
 * Shows a non-cancellable privacy-policy dialog and passes the player's choices to the given
 * listener. Agreeing calls privacypolicyConfirm and closes the dialog. The policy button calls
 * toPrivacypolicyUrl and leaves the dialog open.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class PrivacyPolicyDialogUtil {

    public interface OnAlertDialogButtonClickListener {
        void privacypolicyConfirm();

        void toPrivacypolicyUrl();
    }

    public static void openAlertDialog(Activity activity, final OnAlertDialogButtonClickListener listener) {
        // With setCancelable(false), Back and touches outside the dialog do not close it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage("欢迎来到游戏！我们会依据隐私政策收集和使用您的设备信息，以提供游戏服务。请在进入游戏前阅读并同意隐私政策。")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.privacypolicyConfirm();
                    }
                })
                .setNeutralButton("隐私政策", null)
                .setCancelable(false)
                .create();
        // getButton returns null until show() has built the dialog's views, so the neutral
        // listener can only be attached after this call.
        dialog.show();
        // Set on the Button after show(), so this click leaves the dialog open and the player can
        // still agree after reading the policy.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.toPrivacypolicyUrl();
            }
        });
    }
}
