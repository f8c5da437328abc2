/*
 * Opens a third-party URL in a container activity, as a ThirdWebFragment or, for box one-key
 * login, as a LoginFragment. Both static load entry points share a one-second debounce through
 * invokeTime, and the listener variant checks two seconds later whether the page loaded. The
 * static fragment field is set when the page is built and cleared in onDestroy only by the
 * activity that owns it. Back presses go through the LoadConfig's listener, its finish flag and a
 * stored privacy-agreement flag.
 */
package com.torritor.sy.sdk.core.web.third;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.base.ContainerActivity;
import com.torritor.sy.sdk.core.fun.auth.LoginActivityBean;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.login.LoginFragment;

public class ThirdApplicationContainerActivity extends ContainerActivity {

    public static final String TAG = "sy-三方链接加载";
    private static WebFragment fragment;
    /**
     * Shared by both load overloads, so a call to one debounces a call to the other.
     */
    private static long invokeTime = 0;
    private static final long CLICK_OFFSET_TIME = 1000;

    /**
     * The listener may never be called, for example when the load is dropped or the page is not
     * built within the two seconds.
     */
    public static void load(Context context, LoadConfig loadConfig, final CallbackListener<Boolean> listener) {

        // This check runs 2 s later on the main thread whatever load does. It reads the fragment
        // the static field holds then, and calls back nothing if that is still the page that was
        // open before this load (a dropped load), or has no web view yet.
        final WebFragment old = fragment;
        // Bound to the main looper so the check runs on the UI thread whatever thread calls load.
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment != old && fragment.getSDKWebView() != null) {
                    SDKWebView web = fragment.getSDKWebView();
                    boolean result = web.isWebviewLoadSuccessd();
                    listener.invoke(result);
                }
            }
        }, 2000);

        load(context, loadConfig);
    }

    public static void load(Context context, LoadConfig loadConfig) {
        long currentTime = System.currentTimeMillis();
        // Every attempt, even a dropped one, moves invokeTime forward. With calls at 1000, 1800
        // and 2600 ms, the second is 800 ms after the first and is dropped, and the third is 800
        // ms after the second and is dropped too. The mark is also set before the config checks,
        // so an empty config still blocks the next second.
        if (currentTime - invokeTime <= CLICK_OFFSET_TIME) {
            invokeTime = currentTime;
            return;
        } else {
            invokeTime = currentTime;
        }

        if (null == loadConfig) {
            Log.e(TAG, "配置为空");
            return;
        }
        String url = loadConfig.getUrl();
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "加载的链接为空！");
            return;
        }
        ActUtil.startActivity(context, ThirdApplicationContainerActivity.class, loadConfig);
    }


    public static void load(Context context, LoginActivityBean loadConfig) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - invokeTime <= CLICK_OFFSET_TIME) {
            invokeTime = currentTime;
            return;
        } else {
            invokeTime = currentTime;
        }

        if (null == loadConfig) {
            Log.e(TAG, "配置为空");
            return;
        }
        String url = loadConfig.getUrl();
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "加载的链接为空！");
            return;
        }

        // Only the URL is carried over from the bean, and the flag makes onCreate choose
        // LoginFragment.
        LoadConfig boxLoginConfig = new LoadConfig(url).setFromBoxOneKeyLogin(true);
        ActUtil.startActivity(context, ThirdApplicationContainerActivity.class, boxLoginConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Third:11111");
        // The config is read back from the intent, and an activity started without one closes at
        // once.
        LoadConfig loadConfig = ActUtil.getSerializable(LoadConfig.class, getIntent());
        if (null == loadConfig) {
            Log.e(TAG, "配置为空");
            finish();
            return;
        }
        // Posted to the container view, so the page is built after onCreate returns, and the
        // static fragment field is not set until this runs.
        getContainer().post(() -> {
            smallContainer(loadConfig.getSizeType());
            String url = loadConfig.getUrl();
            Boolean fromBoxOneKeyLogin = loadConfig.getFromBoxOneKeyLogin();
            // savedInstanceState is captured by the lambda, so a recreated activity relies on the
            // restored fragment and builds none.
            if (savedInstanceState == null) {
                if (fromBoxOneKeyLogin) {
                    Log.i(TAG, "ThirdApplicationContainerActivity-->loginFragemnt");
                    //进入到盒子一键登录时的逻辑
                    fragment = new LoginFragment();
                    LoginActivityBean activityBean = new LoginActivityBean().setUrl(url);
                    activityBean.setBoxOneKeyLogin(true);
                    fragment.setArguments(ActUtil.<LoginActivityBean>makeBundle(activityBean));
                } else {
                    fragment = new ThirdWebFragment();
                    fragment.setArguments(ActUtil.makeBundle(url));
                }
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(getContainerId(), fragment).commit();
            }

        });
    }

    //如果设置了 回调函数。以回调为准。
    //如果没有设置，以是否可以返回为准。
    @Override
    public void onBackPressed() {
        // A listener in the config takes over the back press completely, and a config whose finish
        // flag is false ignores it.
        LoadConfig loadConfig = ActUtil.getSerializable(LoadConfig.class, getIntent());
        if (null != loadConfig) {
            BackPressedListener pressedListener = loadConfig.getOnBackPressedListener();
            if (null != pressedListener) {
                pressedListener.onBackPressed();
                return;
            }
            if (!loadConfig.isCanBankToFinishActivity()) {
                return;
            }
        }

        // The flag defaults to false, so until it is stored as true the back press never closes
        // the page.
        boolean userAgreementResult = SyGlobalUtils.syUtil().activity().sp("AgreementResult-key-name")
                .getBoolean("userAgreementResult", false);
        if (!userAgreementResult) {
            Log.e(TAG, "隐私协议还未通过,无法关闭界面");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clearing only when the fragment belongs to this activity keeps a late destroy of an
        // older instance from wiping a newer page, which the delayed load check reads.
        if (fragment != null && fragment.getActivity() == this) {
            fragment = null;
        }
        super.onDestroy();
        Log.e(TAG, "ThirdCon: 111111");
    }
}
