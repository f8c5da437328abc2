/*
 * Shows an account-switch confirmation dialog whose layout is chosen by the GAME_NAME_UI metadata
 * value. Four GameUi names share a left/right button layout, and any other value gets the default
 * sy_popup_switch layout, which the value tgfml2 also restyles. The switch button runs the
 * listener given to setSwitchBtnClickListener and then dismisses, while the other button only
 * dismisses.
 */
package com.torritor.sy.sdk.core.fun.auth.silent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.plugin.propocol.view.GameUi;
import com.torritor.wx.fx.sdk.R;

public class SwitchAccountPopup extends DialogFragment {
    /**
     * The default listener does nothing, so if no listener is set, the switch button just closes
     * the dialog.
     */
    private View.OnClickListener switchBtnClickListener = v -> {
    };


    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view;
        // When the metadata is missing, the empty default matches none of the names and falls
        // through to the default layout.
        String game_name_ui = SyGlobalUtils.syUtil().getMetaData("GAME_NAME_UI", "");
        if (GameUi.ysmdsl.name().equals(game_name_ui)) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.sy_popup_exit_ysmdsl, null);
        } else if (GameUi.dhcl.name().equals(game_name_ui)) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.sy_popup_exit_dhcl, null);
        } else if (GameUi.dhmx.name().equals(game_name_ui)) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.sy_popup_exit_dhmx, null);
        } else if (GameUi.ssxcz.name().equals(game_name_ui)) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.sy_popup_exit_ssxcz, null);
        } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.sy_popup_switch, null);
        }
        // The ids below are looked up in whichever layout was inflated above; setPadding and
        // setHeight take pixel values.
        if("tgfml2".equals(game_name_ui)){
            LinearLayout llSwitchAcconut = view.findViewById(R.id.sy_ll_switch_account);
            LinearLayout llSwitchBottom = view.findViewById(R.id.sy_ll_switch_bottom);
            TextView tvSwitchTitle = view.findViewById(R.id.sy_tv_switch_account_title);
            TextView tvSwitchContent = view.findViewById(R.id.sy_tv_switch_account_content);
            tvSwitchTitle.setPadding(0,90,0,90);
            tvSwitchContent.setHeight(80);
            TextView btnSwitch = view.findViewById(R.id.sy_start_switch_btn_switch);

            llSwitchAcconut.setBackgroundResource(R.drawable.sy_tg2_bg);
            tvSwitchContent.setBackgroundResource(R.drawable.sy_tg2_bg2);
            llSwitchBottom.setBackgroundResource(R.drawable.sy_tg2_white);
            tvSwitchTitle.setTextColor(getResources().getColor(R.color.default_background_color));
            btnSwitch.setBackgroundResource(R.drawable.sy_tg2_switch_switch_btn);
        }
        // The dialog wraps the same view instance, so listeners attached after this line still
        // apply to what is shown.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        // This repeats the four-name test from the layout choice, so here the view is one of the
        // exit-style layouts with btn_exit_or_switch ids.
        if (GameUi.ysmdsl.name().equals(game_name_ui) || GameUi.dhcl.name().equals(game_name_ui) || GameUi.dhmx.name().equals(game_name_ui) || GameUi.ssxcz.name().equals(game_name_ui)) {
            TextView btn_left = view.findViewById(R.id.btn_exit_or_switch_left);
            btn_left.setText("继续游戏");
            btn_left.setOnClickListener(v -> {
                dismiss();
            });

            TextView btn_right = view.findViewById(R.id.btn_exit_or_switch_right);
            btn_right.setText("切换账号");

            btn_right.setOnClickListener(v -> {
                switchBtnClickListener.onClick(v);
                dismiss();
            });
            // Title and content are null-checked but the two buttons are not, so each of these
            // layouts must contain both buttons.
            TextView tvTitle = view.findViewById(R.id.tv_exit_or_switch_top);
            if (tvTitle != null) {
                tvTitle.setText("切换账号");
            }
            TextView tvContent = view.findViewById(R.id.tv_exit_or_switch_content);
            if (tvContent != null) {
                tvContent.setText("是否确定切换账号？");
            }
        } else {
            // Any other layout must define the sy_start_switch continue and switch button ids.
            view.findViewById(R.id.sy_start_switch_btn_continue).setOnClickListener(v -> dismiss());
            view.findViewById(R.id.sy_start_switch_btn_switch).setOnClickListener(v -> {
                switchBtnClickListener.onClick(v);
                dismiss();
            });
        }
        Window dialogWindow = alertDialog.getWindow();
        // A fully transparent ARGB window background lets the layout's own backgrounds and shape
        // show without the default dialog frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        return alertDialog;
    }

    /**
     * Returns this for chaining; the click lambdas read the field at click time, so a listener set
     * after showing is still used.
     */
    public SwitchAccountPopup setSwitchBtnClickListener(View.OnClickListener switchBtnClickListener) {
        this.switchBtnClickListener = switchBtnClickListener;
        return this;
    }


}
