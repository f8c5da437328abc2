/*
 * Shows the first consent screen: a layout chosen by the GAME_NAME_UI meta-data value, a message
 * whose two bracketed protocol titles are tappable links, and refuse and agree buttons. Link
 * targets come from the fragment arguments and fall back to the UserProtocolActivity default
 * addresses; tapping one opens ProtocolWebActivity. Refuse asks the host to swap in the disagree
 * tip through replaceToTip, and agree reports acceptance through agreeProtocol. getMetaData is
 * shared with the other screens for reading manifest application meta-data.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torritor.wx.fx.sdk.R;

/**
 * 游戏指引，用户隐私协议的一些内容
 */
public class GuidanceFragment extends Fragment {

    /**
     * Set in onAttach from a host that implements OnActivityEventCallback; used only by the button
     * listeners.
     */
    private OnActivityEventCallback onActivityEventCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnActivityEventCallback) {
            onActivityEventCallback = (OnActivityEventCallback) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnActivityEventCallback && onActivityEventCallback == null) {
            onActivityEventCallback = (OnActivityEventCallback) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Same selection as the tip fragment: four layouts keyed by GameUi constant names, with
        // the plain layout for any other value.
        String game_name_ui = getMetaData(getActivity(), "GAME_NAME_UI", "");
        if (GameUi.ysmdsl.name().equals(game_name_ui)) {
            return inflater.inflate(R.layout.wx_lib_view_guidance_ysmdsl, container, false);
        } else if (GameUi.dhcl.name().equals(game_name_ui)) {
            return inflater.inflate(R.layout.wx_lib_view_guidance_dhcl, container, false);
        } else if (GameUi.dhmx.name().equals(game_name_ui)) {
            return inflater.inflate(R.layout.wx_lib_view_guidance_dhmx, container, false);
        } else if (GameUi.ssxcz.name().equals(game_name_ui)) {
            return inflater.inflate(R.layout.wx_lib_view_guidance_ssxcz, container, false);
        } else {
            return inflater.inflate(R.layout.wx_lib_view_guidance, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extras = getArguments();
        // Missing arguments are treated as an empty bundle so the URL defaults below apply.
        if (extras == null) {
            extras = new Bundle();
        }
        // getString with a default also returns the default when the key holds null, which is what
        // toSkip stores when it is called without URLs.
        String userUrl = extras.getString(UserProtocolActivity.USER_URL_TAG, UserProtocolActivity.WX_USER_SERVER_PROTOCOL);
        String privateUrl = extras.getString(UserProtocolActivity.PRIVATE_URL_TAG, UserProtocolActivity.WX_USER_PRIVATE_PROTOCOL);

        String privateProtocol = "《用户隐私保护协议》";
        String userProtocol = "《用户服务协议》";
        String message = getString(R.string.wx_person_provider_guidance_protocol_msg);


        Log.w("sy-GuidanceFragment", "privateUrl:\n " + privateUrl);


        TextView refuse = view.findViewById(R.id.btn_refuse);
        TextView agree = view.findViewById(R.id.btn_agree);

        LinearLayout llGuidance = view.findViewById(R.id.ll_guidance);
        ScrollView slGuidanceContent = view.findViewById(R.id.sl_guidance_content);

        String game_name_ui = getMetaData(getActivity(), "GAME_NAME_UI", "");
        // The tgfml2 value has no dedicated layout; it reuses the default layout and restyles the
        // title, backgrounds and buttons here. The padding values are raw pixels.
        if ("tgfml2".equals(game_name_ui)) {
            TextView tvTitle = view.findViewById(R.id.tx_title);
            tvTitle.setPadding(20, 80, 0, 30);
            tvTitle.setTextColor(getResources().getColor(R.color.default_background_color));

            llGuidance.setBackgroundResource(R.drawable.sy_tg2_bg);
            slGuidanceContent.setBackgroundResource(R.drawable.sy_tg2_bg2);
            refuse.setBackgroundResource(R.drawable.sy_switch_cancel_btn);
            agree.setBackgroundResource(R.drawable.sy_tg2_switch_switch_btn);
        }

        // Span ranges come from indexOf on the localized message, so the string resource must
        // contain both titles exactly as written above; each span covers the title including its
        // brackets.
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ProtocolWebActivity.skip(getActivity(), privateUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getActivity().getResources().getColor(R.color.wx_default_primary_color));
            }
        }, message.indexOf(privateProtocol), message.indexOf(privateProtocol) + privateProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ProtocolWebActivity.skip(getActivity(), userUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getActivity().getResources().getColor(R.color.wx_default_primary_color));
            }
        }, message.indexOf(userProtocol), message.indexOf(userProtocol) + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tv = view.findViewById(R.id.tv_content);
        tv.setText(ssb);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // Refusing does not end the flow yet; the host replaces this fragment with the disagree
        // tip.
        refuse.setOnClickListener(v -> onActivityEventCallback.replaceToTip());
        agree.setOnClickListener(v -> onActivityEventCallback.agreeProtocol());
    }

    /**
     * Reads a manifest application meta-data value as trimmed text. Returns defaultValue when the
     * application has no meta-data bundle or the package lookup fails, but returns null when the
     * bundle exists and lacks the key. Non-string values are converted with String.valueOf, and a
     * leading "id=" is removed, so "id= 42 " ends up as "42".
     */
    public static String getMetaData(Context activity, String key, String defaultValue) {
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (null == metaData) {
                return defaultValue;
            }
            Object value = metaData.get(key);
            if (null == value) {
                return null;
            }
            String string = String.valueOf(value);
            if (string.startsWith("id=")) {
                string = string.substring("id=".length());
                string = string.trim();
            }
            string = string.trim();
            return string;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
