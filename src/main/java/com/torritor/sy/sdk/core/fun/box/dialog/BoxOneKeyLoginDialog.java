/*
 * Builds the one-key login dialog, which offers sign-in through an installed box app, through
 * WeChat authorization, or a fall-back to another login. create() injects the box factory,
 * BoxModule and result listener before the dialog is shown. onCreateDialog hides the options that
 * are unavailable, picks a label for reporting, binds the buttons and reports the show event.
 * Successful paths save an auth code or WeChat code, call the listener's useWxLogin(true) and
 * dismiss; the other-login path calls useWxLogin(false). The label in showLoginType is shared by
 * all click handlers, so every reported event carries the same box value.
 */
package com.torritor.sy.sdk.core.fun.box.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.auth.LoginType;
import com.torritor.sy.sdk.core.fun.box.BoxModule;
import com.torritor.sy.sdk.core.fun.box.bt.BtBox;
import com.torritor.sy.sdk.core.fun.box.entity.BoxAuthBean;
import com.torritor.sy.sdk.core.fun.box.listener.BoxOneKeyCheckResultListener;
import com.torritor.sy.sdk.core.fun.box.listener.GameBoxFactory;
import com.torritor.sy.sdk.core.fun.report.ReportEnum;
import com.torritor.sy.sdk.core.plugin.othinLogin.OtherLogin;
import com.torritor.sy.sdk.core.utils.AndroidInfoUtil;
import com.torritor.sy.sdk.core.utils.MapUtil;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.wx.fx.sdk.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BoxOneKeyLoginDialog extends DialogFragment {

    public static final String TAG = "sy-box-okeyDia";

    private BoxModule boxModule;
    private BoxOneKeyCheckResultListener boxOneKeyCheckResultListener;

    /**
     * Report label set in onCreateDialog and read by every click handler; it stays null when the
     * box type is none of the cases handled there.
     */
    private String showLoginType;
    private Map<String, String> gameEventExtraData;

    /**
     * Optional. Without it, the box button on a non-cloud device only reports its click, and no
     * box icon is loaded.
     */
    private GameBoxFactory gameBoxFactory;


    /**
     * Dependencies go in as plain fields rather than fragment arguments, so a dialog must come
     * from this method to have them.
     */
    public static BoxOneKeyLoginDialog create(GameBoxFactory gameBoxFactory, BoxModule boxModule, BoxOneKeyCheckResultListener boxOneKeyCheckResultListener) {
        BoxOneKeyLoginDialog dialog = new BoxOneKeyLoginDialog();
        if (null != gameBoxFactory) {
            dialog.setFactory(gameBoxFactory);
        }
        dialog.setBoxModule(boxModule);
        dialog.setBoxOneKeyCheckResultListener(boxOneKeyCheckResultListener);
        return dialog;
    }

    private void setBoxModule(BoxModule boxModule) {
        this.boxModule = boxModule;
    }

    private void setBoxOneKeyCheckResultListener(BoxOneKeyCheckResultListener boxOneKeyCheckResultListener) {
        this.boxOneKeyCheckResultListener = boxOneKeyCheckResultListener;
    }

    private void setFactory(GameBoxFactory gameBoxFactory) {
        this.gameBoxFactory = gameBoxFactory;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Activity context = getActivity();
        final View root = LayoutInflater.from(context).inflate(R.layout.sy_box_sdk_skip_wxbox_dialog, null);
        LinearLayout layoutWeChatLogin = root.findViewById(R.id.ll_wechat_login_type);
        LinearLayout layoutBoxLogin = root.findViewById(R.id.ll_box_login);
        Button btnWeChatLogin = root.findViewById(R.id.wx_btn_wechat_login);
        Button btnBoxLogin = root.findViewById(R.id.wx_btn_box_login);

        ImageView ivIcon = root.findViewById(R.id.wx_iv_btbox_logo);
        TextView tvOtherTypeLogin = root.findViewById(R.id.wx_tv_other_login_type);

        // The configured box type drives every visibility and label decision below.
        LoginType boxType = SyGlobalUtils.event().getBoxType();

        // 1、初始化属性
        setBtnMargin(btnWeChatLogin, 60, 75);
        setBtnMargin(btnBoxLogin, 60, 75);

        // 2、根据盒子和微信是否有代码去重置属性

        // 2.1、只有微信
        if (boxType == LoginType.WECHAT_LOGIN) {
            // With only WeChat configured, the box row is hidden. The WeChat button then takes the
            // 135 side margin used for a lone button, against 60 when both show; setMargins takes
            // pixels.
            layoutBoxLogin.setVisibility(View.GONE);

            setBtnMargin(btnWeChatLogin, 135, 75);
            Log.w(TAG, "onCreateDialog: 1");
            showLoginType = "微信授权登录";
        }
        // 2.2、BT盒子未安装
        if (boxType == LoginType.BT_BOX
                && !SyGlobalUtils.syUtil().checkApplicationIsInstall(BtBox.BT_BOX_PACKAGE)
        ) {
            // A box type whose app is not installed also hides the box row and widens the WeChat
            // button.
            layoutBoxLogin.setVisibility(View.GONE);

            setBtnMargin(btnWeChatLogin, 135, 75);
        }
        // 2.2、玩心盒子未安装
        if (boxType == LoginType.WX_BOX
                && !SyGlobalUtils.syUtil().checkApplicationIsInstall(BoxModule.WX_BOX_PACKAGE)
        ) {
            layoutBoxLogin.setVisibility(View.GONE);

            setBtnMargin(btnWeChatLogin, 135, 75);
        }
        // 2.3、没开启微信登录
        if (!OtherLogin.otherLoginIsLive() || !"wechat_login".equals(OtherLogin.singleInstance().otherLoginType())) {
            // WeChat is offered only when the other-login plugin is live and its type is
            // wechat_login. Otherwise its row is hidden and the box button gets the single-button
            // margin.
            layoutWeChatLogin.setVisibility(View.GONE);

            setBtnMargin(btnBoxLogin, 135, 75);
        }
        // 2.4、BT盒子
        if (boxType == LoginType.BT_BOX) {
            // The WeChat suffix is added only under the same live and wechat_login test used above
            // to hide the WeChat row.
            showLoginType = "BT盒子";
            // 是否同时开启微信登录
            if (OtherLogin.otherLoginIsLive() && "wechat_login".equals(OtherLogin.singleInstance().otherLoginType())) {
                showLoginType = "BT盒子+微信授权登录";
            }
        }
        // 2.5、玩心盒子
        if (boxType == LoginType.WX_BOX) {
            showLoginType = "玩心盒子";
            if (OtherLogin.otherLoginIsLive() && "wechat_login".equals(OtherLogin.singleInstance().otherLoginType())) {
                showLoginType = "玩心盒子+微信授权登录";
            }
        }
        if (null == gameEventExtraData) {
            gameEventExtraData = new HashMap<>();
        }

        gameEventExtraData.put("box", showLoginType);

        // 3、绑定事件
        btnWeChatLogin.setOnClickListener(this::onClick);
        btnBoxLogin.setOnClickListener(click -> {
            Log.d(TAG, "onCreateDialog: ");
            // Clears any earlier WeChat code and flag, so no result from a previous WeChat attempt
            // remains alongside the box auth code.
            SyGlobalUtils.config().setWeChatCode("");
            SyGlobalUtils.config().setWechatLogin(false);


            // On a cloud device no box app is opened; the auth code is instead read from a JSON
            // file in the parent of the app's external Downloads directory.
            if (AndroidInfoUtil.isCloudDevice()) {
                File authFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + "base_params_config_sq.json");
                if (authFile.exists()) {
                    String json = FileIOUtils.readFile2String(authFile);
                    BoxAuthBean authBean = null;
                    // A file already overwritten with "invalid", or otherwise broken, fails to
                    // parse here, leaving authBean null and leading to the error toast below.
                    try {
                        authBean = new Gson().fromJson(json, BoxAuthBean.class);
                    } catch (JsonSyntaxException e) {
                        // 文件已被置为 invalid 或内容损坏
                        e.printStackTrace();
                    }
                    if (authBean != null && !TextUtils.isEmpty(authBean.getAuthorizationCode())) {
                        Log.e(TAG, "authorizationCode: " + authBean.getAuthorizationCode());
                        boxModule.saveOneKeyLoginAuth(authBean.getAuthorizationCode());
                        boxOneKeyCheckResultListener.useWxLogin(true);
                        // Overwriting the file after a successful read makes each code usable
                        // once; the next tap finds no usable code.
                        FileIOUtils.writeFileFromString(authFile, "invalid");
                        BoxOneKeyLoginDialog.this.dismiss();
                    } else {
                        // A file without a code is overwritten too, so a retry needs a freshly
                        // written file.
                        FileIOUtils.writeFileFromString(authFile, "invalid");
                        Toast.makeText(BoxOneKeyLoginDialog.this.getActivity(), "authCode不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BoxOneKeyLoginDialog.this.getActivity(), "配置文件不存在", Toast.LENGTH_SHORT).show();
                }
            } else if (gameBoxFactory != null) {
                // Opens the box through its login deep link and waits for the result. The callback
                // runs later, after the click event below has already been reported.
                Uri uri = gameBoxFactory.getOneKeyLoginBoxUrl();
                ActUtil.startActivityForResult(context
                        , new Intent(Intent.ACTION_VIEW, uri)
                        , (resultCode, data) -> {

                            // Any result other than RESULT_OK is ignored and the dialog stays
                            // open. An OK result counts only with a non-empty authCode extra.
                            if (resultCode == Activity.RESULT_OK) {
                                String authCode = data.getStringExtra("authCode");
                                Log.i(TAG, "onActivityResult--->: " + authCode);
                                if (!TextUtils.isEmpty(authCode)) {
                                    boxModule.saveOneKeyLoginAuth(authCode);
                                    boxOneKeyCheckResultListener.useWxLogin(true);

                                    BoxOneKeyLoginDialog.this.dismiss();
                                } else {
                                    Toast.makeText(BoxOneKeyLoginDialog.this.getActivity(), "authCode不正确", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );
            }
            // Reported on every tap, whatever the outcome of the branches above.
            SyGlobalUtils.event().gameEvent(SyGlobalUtils.syUtil().application(), ReportEnum.LOGIN_MAIN_BOX_AUTHORIZE_CLICK,
                    MapUtil.builder()
                            .put("box", showLoginType)
                            .build()
            );
        });
        tvOtherTypeLogin.setOnClickListener(click -> {
            // Declines both box and WeChat login: the listener gets false, the event is reported,
            // and the dialog closes.
            boxOneKeyCheckResultListener.useWxLogin(false);

            SyGlobalUtils.event().gameEvent(context, ReportEnum.LOGIN_MAIN_BOX_AUTHORIZE_OHTER_CLICK,
                    MapUtil.builder()
                            .put("box", showLoginType)
                            .build()
            );
            BoxOneKeyLoginDialog.this.dismiss();
        });

        // 4、设置弹窗显示的盒子图片
        if (gameBoxFactory != null) {
            // Shows the installed box's own app icon. If the package is missing, the lookup
            // throws, the exception is caught, and the layout's default image stays.
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(gameBoxFactory.getBoxPackage(), 0);
                Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
                ivIcon.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        AlertDialog dialog = new AlertDialog.Builder(context).setView(root).setCancelable(false).create();

        //使窗口背景为透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The show event is reported when the dialog is built, using the label chosen above.
        SyGlobalUtils.event().gameEvent(
                SyGlobalUtils.syUtil().application()
                , ReportEnum.LOGIN_MAIN_BOX_AUTHORIZE_SHOW
                , MapUtil.builder()
                        .put("box", showLoginType)
                        .build()
        );
        return dialog;
    }

    /**
     * Sets equal left and right margins and a top margin in pixels, with bottom 0. The button's
     * layout params must be MarginLayoutParams, or the cast fails.
     */
    private static void setBtnMargin(Button button, int leftRight, int top) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        layoutParams.setMargins(leftRight, top, leftRight, 0);
        button.setLayoutParams(layoutParams);
    }

    private void onClick(View view) {
        // WeChat authorization needs the WeChat app; without it the user is told to install it,
        // and no click event is reported.
        if (!SyGlobalUtils.syUtil().system().checkApplicationIsInstall(getActivity(), "com.tencent.mm")) {
            ToastUtils.showShort("请先安装微信");
            return;
        }
        // The callback receives the WeChat code; an empty one is treated as a cancelled
        // authorization and leaves the dialog open.
        OtherLogin.singleInstance().otherLogin(wechatCode -> {
            if (!TextUtils.isEmpty(wechatCode)) {
                SyGlobalUtils.config().setWeChatCode(wechatCode);
                boxOneKeyCheckResultListener.useWxLogin(true);
                // The code is stored and the listener told before the current valid activity
                // finishes. The dialog itself is dismissed one second later through the handler.
                SyGlobalUtils.syUtil().activity().getCurrentValidActivity().finish();
                Log.i(TAG, "onClick: 微信登录了，回调回去结果");
                SyGlobalUtils.config().setWechatLogin(true);
                SyHandler.get().postDelayed(() -> BoxOneKeyLoginDialog.this.dismiss(), 1000);
            } else {
                Log.e(TAG, "wechatCode is null");
                Toast.makeText(BoxOneKeyLoginDialog.this.getActivity(), "已取消微信授权", Toast.LENGTH_SHORT).show();
            }
        });
        // Reported as soon as authorization starts, before the WeChat callback arrives.
        SyGlobalUtils.event().gameEvent(SyGlobalUtils.syUtil().application(), ReportEnum.LOGIN_MAIN_BOX_AUTHORIZE_CLICK,
                MapUtil.builder()
                        .put("box", showLoginType)
                        .build()
        );
    }
}
