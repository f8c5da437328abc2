/*
 * Keeps one gift-page URL in the config's web URL map under UPDATE_GIFT_URL and opens it in
 * ThirdApplicationContainerActivity on request. Saving, reading, opening and clearing all use that
 * single key. A URL saved earlier is what forceGiftOpenPage loads until forceGiftClearCache
 * removes it.
 */
package com.torritor.sy.sdk.core.fun.force.gift;

import android.app.Activity;
import android.text.TextUtils;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

@SyInnerMapKey(SyForceGiftEvent.class)
@SyInnerObject(UtilFactory.class)
public class ForceGiftFunction implements SyForceGiftEvent {

    private final UtilFactory utilFactory;

    public ForceGiftFunction(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void forceGiftSaveUrl(String url) {
        // Null or empty input is ignored, so it cannot overwrite a stored URL; only
        // forceGiftClearCache removes one.
        if (!TextUtils.isEmpty(url)) {
            utilFactory.config().webUrl().put(URLType.UPDATE_GIFT_URL, url);
        }
    }

    public String forceGiftGetUrl() {
        return utilFactory.config().webUrl().get(URLType.UPDATE_GIFT_URL);
    }

    @Override
    public void forceGiftOpenPage(Activity activity) {
        String url = forceGiftGetUrl();
        // With no URL saved, or after clearing, nothing is opened.
        if (!TextUtils.isEmpty(url)){
            ThirdApplicationContainerActivity.load(activity,new LoadConfig(url));
        }
    }

    @Override
    public void forceGiftClearCache() {
        utilFactory.config().webUrl().remove(URLType.UPDATE_GIFT_URL);
    }
}
