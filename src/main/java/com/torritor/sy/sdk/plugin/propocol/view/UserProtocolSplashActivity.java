/*
 * Launch screen that gates the app behind protocol consent. On acceptance it starts the activity
 * named by the MAIN_ACTIVITY_NAME meta-data and closes itself. On refusal, or when that value is
 * missing, it ends the whole process.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

/**
 * <p>
 * 启动页
 */

public class UserProtocolSplashActivity extends Activity {

    public static final String TAG = "sy-protocol-splash";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserProtocolSplashActivity activity = UserProtocolSplashActivity.this;
        // The callback may run before onCreate returns when acceptance is already stored, or later
        // once UserProtocolActivity delivers its result.
        UserProtocolActivity.toSkip(activity, new OnUserProtocolResponseListener() {
            @Override
            public void agree() {
                try {
                    // The "<app package>.MainActivity" default applies only when there is no
                    // meta-data bundle at all. A missing key returns null. Class.forName needs a
                    // fully qualified class name.
                    String mainActivityName = GuidanceFragment.getMetaData(activity, "MAIN_ACTIVITY_NAME", getPackageName() + ".MainActivity");
                    Log.d(TAG, "mainActivityName: " + mainActivityName);
                    if (mainActivityName != null) {
                        Class<?> clz = Class.forName(mainActivityName);
                        startActivity(new Intent(activity, clz));
                        finish();
                    } else {
                        Toast.makeText(activity, "未找到主页面", Toast.LENGTH_SHORT).show();
                        exit();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    Toast.makeText(activity, "未找到主页面", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void unAgree() {
                exit();
            }
        });
    }

    /**
     * finish closes the screen, and System.exit(0) then terminates the process so nothing else of
     * the app keeps running.
     */
    private void exit() {
        finish();
        System.exit(0);
    }
}
