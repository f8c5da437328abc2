/*
 * Shows the follow-up prompt after the user declines the protocols. It picks one of five layouts
 * from the GAME_NAME_UI meta-data value and routes its two buttons to the host activity. The host
 * must implement OnActivityEventCallback: refuse ends in disagreeProtocol and agree ends in
 * agreeProtocol.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritor.wx.fx.sdk.R;

public class GuidanceDisagreeTipFragment extends Fragment {

    /**
     * Host activity captured in onAttach; stays null if the host does not implement the interface.
     */
    private OnActivityEventCallback onActivityEventCallback;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnActivityEventCallback) {
            onActivityEventCallback = (OnActivityEventCallback) context;
        }
    }

    /**
     * Before API 23 the framework calls only this overload; on newer levels it runs as well, and
     * the null check leaves any value already set unchanged.
     */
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
        // A null result from a missing key matches no name below and falls through to the default
        // layout, just like the empty default.
        String game_name_ui = GuidanceFragment.getMetaData(getActivity(), "GAME_NAME_UI", "");
        if(GameUi.ysmdsl.name().equals(game_name_ui)){
            return inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip_ysmdsl, container, false);
        }else if(GameUi.dhcl.name().equals(game_name_ui)){
            return inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip_dhcl, container, false);
        }else if(GameUi.dhmx.name().equals(game_name_ui)){
            return inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip_dhmx, container, false);
        }else if(GameUi.ssxcz.name().equals(game_name_ui)){
            return inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip_ssxcz, container, false);
        } else {
            return inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each of the five layouts must provide TextViews with these two ids, because the lookups
        // are used without checks.
        TextView refuse = view.findViewById(R.id.btn_refuse);
        TextView agree = view.findViewById(R.id.btn_agree);

        refuse.setOnClickListener(v -> onActivityEventCallback.disagreeProtocol());
        agree.setOnClickListener(v -> onActivityEventCallback.agreeProtocol());
    }
}
