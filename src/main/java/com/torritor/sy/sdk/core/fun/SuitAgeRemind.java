/*
 * Shows a tappable age-rating badge near the bottom-right corner of an activity when the server
 * enables it, and lets other code hide or reshow it. reqSuitAgeConfig is tagged for the
 * initActivity lifecycle event. It asks the server for the app key's age setting and, when status
 * is 1, calls showSuitAge. showSuitAge builds an ImageView for age 8, 12 or 16 and adds it to the
 * window's decor view. The latest badge is kept in imageView, which closeSuitAge and
 * showSuitAgeAgain switch between GONE and VISIBLE through the main UI handler. Tapping the badge
 * opens a non-cancelable dialog with the server's tip text.
 */
package com.torritor.sy.sdk.core.fun;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SySuitAgeReq;
import com.torritor.sy.sdk.core.http.entity.SySuitAgeResp;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.wx.fx.sdk.R;

@SyInnerMapKey(SuitAgeRemindEvent.class)
@SyInnerObject(UtilFactory.class)
public class SuitAgeRemind implements SuitAgeRemindEvent
{
    public static final String TAG = "sy-suit-age";

    private final UtilFactory utilFactory;
    /**
     * Replaced by each showSuitAge call that gets past the negative check. closeSuitAge and
     * showSuitAgeAgain act only on this latest instance.
     */
    private ImageView imageView;

    public SuitAgeRemind(UtilFactory utilFactory)
    {
        this.utilFactory = utilFactory;
    }

    public void showSuitAge(Activity activity,int suitAge, String tipsContent)
    {
        // Negative ages, and any value other than 8, 12 or 16 in the switch below, put nothing on
        // screen.
        if(suitAge < 0 ) return;
        Log.d(TAG, "showSuitAge: "+ suitAge);
        imageView = new ImageView(activity);
        switch (suitAge)
        {
            case 8:
                imageView.setImageResource(R.drawable.sy_age_eight);
                break;
            case 12:
                imageView.setImageResource(R.drawable.sy_age_twelve);
                break;
            case 16:
                imageView.setImageResource(R.drawable.sy_age_sixteen);
                break;
            default:
                return;
        }

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        // The badge is 72 x 88 dp, converted to pixels for the layout params and for the position
        // maths.
        int showWidth = (int) utilFactory.activity().dp2px(72);
        int showHeight = (int) utilFactory.activity().dp2px(88);

        int margin = (int) utilFactory.activity().dp2px(25);
        LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(showWidth, showHeight);
        image_params.rightMargin = margin;
        imageView.setLayoutParams(image_params);

        // Worked example: on a 1080 x 1920 px display where dp2px gives 216 for 72 and 264 for 88,
        // the badge lands at x = 1080 - 216 - 30 = 834 and y = 1920 - 264 - 40 = 1616. The 30 and
        // 40 offsets are raw pixels, not dp.
        imageView.setX(screenWidth - showWidth - 30);
        imageView.setY(screenHeight - showHeight - 40);


        // setCancelable(false) keeps back presses and outside taps from closing the tip, so the
        // reader must use the button.
        imageView.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder
                    .setTitle("适龄提示")
                    .setCancelable(false)
                    .setMessage(tipsContent)
                    .setNegativeButton("我已阅读",(dialog, which) -> builder
                            .show()
                            .dismiss())
                    .create();
            builder.show();
        });

        // Adding to the decor view lays the badge over the activity's own content instead of
        // inserting it into that layout.
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.addView(imageView);
    }

    @Override
    public void closeSuitAge() {
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window. A hidden badge is therefore left alone here, and only a hidden one is
        // reshown below.
        if(null != imageView && imageView.isShown())
        {
            // Posting to the main UI handler lets these methods be called from any thread, such as
            // an HTTP callback.
            SyGlobalUtils.syUtil().mainUiHandler().post(() -> imageView.setVisibility(View.GONE));
        }
    }

    @Override
    public void showSuitAgeAgain() {
        if(null != imageView && !imageView.isShown())
        {
            SyGlobalUtils.syUtil().mainUiHandler().post(() -> imageView.setVisibility(View.VISIBLE));
        }
    }

    @SyLifecycle(SyLifeType.initActivity)
    public void reqSuitAgeConfig(Activity activity)
    {
        Log.d(TAG, "reqSuitAgeConfig: 检查适龄提醒");

        // Only the app key is sent. The reply decides whether the badge appears, which age it
        // shows and what tip text it carries.
        utilFactory.http().sy().getSuitAge(
                new SySuitAgeReq()
                .setAppKey(utilFactory.base().appKey())
                ).enqueue(new EntityCallback<SyResp<SySuitAgeResp>>() {
            @Override
            public void onResponse(SyResp<SySuitAgeResp> body) throws Exception {
                SySuitAgeResp resp = body.getContent();
                // A reply without content leaves the screen unchanged.
                if(null == resp)
                {
                    Log.d(TAG, "onResponse: null == resp");
                    return;
                }
                String content = resp.getContent();
                Integer status = resp.getStatus();
                Integer suitAge = resp.getSuitAge();
                // Status 1 enables the badge; any other status shows nothing.
                if(1 == status)
                    showSuitAge(activity,suitAge,content);
            }
        });
    }
}
