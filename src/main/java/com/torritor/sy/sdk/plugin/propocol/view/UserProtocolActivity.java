/*
 * Hosts the consent dialog in a translucent, scaled-down container and reports the user's decision
 * back to the caller. toSkip is the entry point: it returns at once when acceptance is already
 * stored in SharedPreferences. Otherwise it launches this activity through a headless
 * ResultFragment and, on RESULT_OK, stores the flag before calling agree. Inside, GuidanceFragment
 * is shown first; its refuse button swaps in GuidanceDisagreeTipFragment through replaceToTip.
 * Either fragment's agree button, or the tip's refuse button, ends the activity with a result
 * through the OnActivityEventCallback methods.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torritor.wx.fx.sdk.R;

/**
 * <p>
 * 用户协议
 */
public class UserProtocolActivity extends Activity implements OnActivityEventCallback {
    /**
     * 通过Intent传入的，用户协议界面的地址
     */
    public static final String USER_URL_TAG = "User_url_tag";

    /**
     * 通过Intent传入的，隐私协议界面的地址
     */
    public static final String PRIVATE_URL_TAG = "PRIVATE_URL_TAG";

    //联运 SDK 用户协议
    public static final String WX_USER_SERVER_PROTOCOL = "https://static.protocol.example/Lianyun/yinsi/fuwu-wx.html";
    //联运 SDK 隐私协议
    public static final String WX_USER_PRIVATE_PROTOCOL = "http://h5.protocol.example/game/info/private";

    /**
     * SharedPreferences file and boolean key holding the stored acceptance; toSkip, agree and
     * setAgree all read or write this same flag.
     */
    public static final String USER_PROTOCOL_SP_NAME = "AgreementResult-key-name";
    public static final String USER_PROTOCOL_AGREE_KEY = "userAgreementResult";

    /**
     * Passes null URLs, so GuidanceFragment falls back to the default protocol addresses.
     */
    public static void toSkip(Activity activity, OnUserProtocolResponseListener responseListener) {
        toSkip(activity, null, null, responseListener);
    }

    public static void toSkip(Activity activity, String userUrl, String privateUrl, OnUserProtocolResponseListener responseListener) {
        SharedPreferences sp = activity.getSharedPreferences(USER_PROTOCOL_SP_NAME, Activity.MODE_PRIVATE);
        // While the flag is true the dialog is skipped, and agree is called directly before toSkip
        // returns.
        boolean hasAgree = sp.getBoolean(USER_PROTOCOL_AGREE_KEY, false);
        if (hasAgree) {
            responseListener.agree();
            return;
        }
        // Reuses a result fragment already attached under FRAGMENT_TAG. Otherwise one is added,
        // and executePendingTransactions runs the add immediately so the fragment is attached
        // before getActivity() is used below.
        ResultFragment resultFragment = (ResultFragment) activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (resultFragment == null) {
            resultFragment = new ResultFragment();
            activity.getFragmentManager().beginTransaction().add(resultFragment, FRAGMENT_TAG).commitAllowingStateLoss();
            activity.getFragmentManager().executePendingTransactions();
        }
        Intent intent = new Intent(resultFragment.getActivity(), UserProtocolActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(USER_URL_TAG, userUrl);
        bundle.putString(PRIVATE_URL_TAG, privateUrl);
        intent.putExtras(bundle);
        // Request code 100 ties the listener to this launch; any result code other than RESULT_OK
        // counts as refusal.
        resultFragment.setResultListener(100, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(USER_PROTOCOL_AGREE_KEY, true);
                edit.apply();
                responseListener.agree();
            } else {
                responseListener.unAgree();
            }
        }).startActivityForResult(intent, 100);
    }

    public static boolean agree(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(USER_PROTOCOL_SP_NAME, Activity.MODE_PRIVATE);
        return sp.getBoolean(USER_PROTOCOL_AGREE_KEY, false);
    }
    /**
     * Overwrites the stored flag; setting false makes the next toSkip show the dialog again.
     */
    public static void setAgree(Activity activity, boolean agree) {
        SharedPreferences sp = activity.getSharedPreferences(USER_PROTOCOL_SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putBoolean(USER_PROTOCOL_AGREE_KEY, agree).apply();
    }


    /**
     * Height-to-width ratio of the container: in portrait the height is 0.75 of the width, and in
     * landscape the width is the height divided by 0.75.
     */
    public static final double rate = 0.75;

    /**
     * LANDSCAPE_RATIO scales the screen height in landscape and PORTRAIT_RATIO scales the screen
     * width in portrait; smallContainer picks one by orientation.
     */
    public static final double LANDSCAPE_RATIO = 0.85;

    public static final double PORTRAIT_RATIO = 0.9;

    private static final String FRAGMENT_TAG = "result-fragment";

    /**
     * Created lazily on the first refusal and reused if replaceToTip runs again.
     */
    private GuidanceDisagreeTipFragment guidanceDisagreeTipFragment;

    private GuidanceFragment guidanceFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras become an empty bundle, so the fragment is always given arguments.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        setContentView(R.layout.wx_lib_protocol_container);
        // Sizing runs right after setContentView because it needs the wx_protocol_container view
        // from that layout.
        smallContainer();
        findViewById(android.R.id.content)
                .setBackgroundColor(Color.TRANSPARENT);

        findViewById(R.id.wx_protocol_container_top_view)
                .setBackgroundColor(Color.TRANSPARENT);

        // After a recreation the FragmentManager restores the fragments itself, so adding only on
        // a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            if (guidanceFragment == null) {
                guidanceFragment = new GuidanceFragment();
            }
            guidanceFragment.setArguments(extras);
            getFragmentManager().beginTransaction().add(R.id.wx_protocol_container, guidanceFragment).commit();
        }
    }

    protected void smallContainer() {
        smallContainer(isLandscape() ? LANDSCAPE_RATIO : PORTRAIT_RATIO, rate);
    }

    protected boolean isLandscape() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        // Orientation is judged from the display size; a square display counts as portrait.
        return widthPixels > heightPixels;
    }

    /**
     * Despite its name, widthRatio scales the height in landscape. Portrait on a 1080-pixel-wide
     * screen: w = 1080 × 0.9 = 972 and h = 972 × 0.75 = 729. Landscape on a 1080-pixel-high
     * screen: h = 1080 × 0.85 = 918 and w = 918 / 0.75 = 1224. The int casts truncate.
     */
    protected void smallContainer(double widthRatio, double rate) {
        int w = 0, h = 0;
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        if (!isLandscape()) {
            w = (int) (dm.widthPixels * widthRatio);
            h = (int) (w * rate);
        } else {
            h = (int) (dm.heightPixels * widthRatio);
            w = (int) (h / rate);
        }
        FrameLayout container = findViewById(R.id.wx_protocol_container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        container.setLayoutParams(layoutParams);
    }

    @Deprecated
    private void defaultOnCreate(@Nullable Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        String userUrl = extras.getString(USER_URL_TAG, "https://static.protocol.example/Lianyun/yonghu.html");
        String privateUrl = extras.getString(PRIVATE_URL_TAG, "https://static.protocol.example/Lianyun/yinsi-dwry.html");

        setContentView(getResources().getIdentifier("iyw_lib_view_user_protocol", "layout", getPackageName()));
        String title = "用户协议和隐私政策说明";
        String privateProtocol = "《隐私政策》";
        String userProtocol = "《用户协议》";
        String message = "感谢使用本游戏，您使用本游戏前应当阅读并同意游戏用户协议和隐私保护指引，如您拒绝，将无法进入游戏。\n 点击查看" + privateProtocol + "和" + userProtocol;

        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ProtocolWebActivity.skip(UserProtocolActivity.this, privateUrl);
            }
        }, message.indexOf(privateProtocol), message.indexOf(privateProtocol) + privateProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ProtocolWebActivity.skip(UserProtocolActivity.this, userUrl);
            }
        }, message.indexOf(userProtocol), message.indexOf(userProtocol) + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView titleView = findViewById(getResources().getIdentifier("tx_title", "id", getPackageName()));
        titleView.setText(title);

        TextView tv = findViewById(getResources().getIdentifier("tv_content", "id", getPackageName()));
        tv.setText(ssb);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        Button btnAgree = findViewById(getResources().getIdentifier("btn_agree", "id", getPackageName()));

        Button btnRefuse = findViewById(getResources().getIdentifier("btn_refuse", "id", getPackageName()));

        btnAgree.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });

        btnRefuse.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    /**
     * Left empty so the back key cannot dismiss the dialog; the result must come from the buttons
     * instead.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called by either fragment's agree button; RESULT_OK makes toSkip store the acceptance.
     */
    @Override
    public void agreeProtocol() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Uses replace without addToBackStack, so the guidance fragment is removed rather than kept
     * underneath.
     */
    @Override
    public void replaceToTip() {
        if (guidanceDisagreeTipFragment == null) {
            guidanceDisagreeTipFragment = new GuidanceDisagreeTipFragment();
        }
        getFragmentManager().beginTransaction().replace(R.id.wx_protocol_container, guidanceDisagreeTipFragment).commit();
    }

    /**
     * Reached from the tip fragment's refuse button; toSkip then calls unAgree.
     */
    @Override
    public void disagreeProtocol() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
