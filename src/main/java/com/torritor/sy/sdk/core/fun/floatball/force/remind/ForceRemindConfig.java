/*
 * Fetches the current float ball reminder from the server and answers whether a force or weak
 * reminder should show. check posts appKey and userId, stores the response content in the volatile
 * remind field and asks the float ball to recheck. The query methods then read that field, and
 * isForceRemind and isWeakRemind also drop any reminder whose article id is in the read set kept
 * in SharedPreferences. Before a response arrives, or when content is null, every query gives
 * false or 0.
 */
package com.torritor.sy.sdk.core.fun.floatball.force.remind;

import android.content.SharedPreferences;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.utils.MapUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 悬浮球提醒：强提醒换图标、点击打开提醒文章；弱提醒显示红点。已读的文章不再提醒。
 */
public class ForceRemindConfig {

    public static final String TAG = "sy-float-remind";
    // 强提醒
    public static final int TYPE_FORCE = 1;
    // 弱提醒（红点）
    public static final int TYPE_WEAK = 2;
    private static final String SP_READ_ARTICLE_IDS = "read_article_ids";
    private final UtilFactory utilFactory;
    private volatile Remind remind;

    public ForceRemindConfig(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    /**
     * 向服务器获取提醒，拿到后刷新悬浮球
     */
    public void check() {
        Map<String, Object> body = MapUtil.builder()
                .put("appKey", utilFactory.base().appKey())
                .put("userId", utilFactory.config().getUserId())
                .build();
        utilFactory.http().create(ReqServer.SY_SERVER, Api.class).remind(body)
                .enqueue(new EntityCallback<SyResp<Remind>>() {
                    @Override
                    public void onResponse(SyResp<Remind> resp) throws Exception {
                        // A later response replaces the earlier reminder; a null content clears
                        // it.
                        remind = resp.getContent();
                        Log.d(TAG, "remind: " + utilFactory.gson().toJson(remind));
                        // Runs after the field is set, so the recheck sees the new reminder.
                        SyGlobalUtils.event().notifyFloatStatusCheck();
                    }
                });
    }

    private SharedPreferences sp() {
        return utilFactory.activity().sp(TAG);
    }

    private Set<String> readArticleIds() {
        // Copied because Android forbids changing the set returned by getStringSet;
        // notifyRemindReadArticleId edits this copy and writes it back.
        return new HashSet<>(sp().getStringSet(SP_READ_ARTICLE_IDS, new HashSet<>()));
    }

    // 有提醒且文章未读时返回提醒，否则 null
    private Remind unread() {
        // The volatile field is read once, so the checks and the return use the same object even
        // if check or click replaces it meanwhile.
        Remind r = remind;
        // Ids are compared as strings: articleId 42 counts as read when the set holds "42".
        if (r == null || r.articleId == null || readArticleIds().contains(String.valueOf(r.articleId))) {
            return null;
        }
        return r;
    }

    public boolean isForceRemind() {
        Remind r = unread();
        // type is unboxed only after the null check; type 2 makes this false and isWeakRemind
        // true.
        return r != null && r.type != null && r.type == TYPE_FORCE;
    }

    public boolean isWeakRemind() {
        Remind r = unread();
        return r != null && r.type != null && r.type == TYPE_WEAK;
    }

    public String getIconUrl() {
        // These getters read the field directly without the read filter, and map a missing
        // reminder or field to null or 0.
        Remind r = remind;
        return r == null ? null : r.iconUrl;
    }

    public int getRemindArticleId() {
        Remind r = remind;
        return r == null || r.articleId == null ? 0 : r.articleId;
    }

    public int getRemindType() {
        Remind r = remind;
        return r == null || r.type == null ? 0 : r.type;
    }

    public int getRemindMenuId() {
        Remind r = remind;
        return r == null || r.menuId == null ? 0 : r.menuId;
    }

    /**
     * 记录文章已读
     */
    public void notifyRemindReadArticleId(String articleId) {
        Set<String> ids = readArticleIds();
        ids.add(articleId);
        sp().edit().putStringSet(SP_READ_ARTICLE_IDS, ids).apply();
    }

    /**
     * 点击了强提醒，本次启动内不再提醒
     */
    public void click() {
        // Clears only the in-memory reminder; the read set is untouched and the next check can
        // bring a reminder back.
        remind = null;
    }

    /**
     * 提醒接口
     */
    public interface Api {
        @POST("sdk/v1/float/remind")
        Call<SyResp<Remind>> remind(@Body Map<String, Object> body);
    }

    /**
     * 提醒内容，没有提醒时 content 为空
     */
    public static class Remind {
        private Integer articleId;
        // 1 强提醒，2 弱提醒
        private Integer type;
        // 悬浮球菜单 id
        private Integer menuId;
        // 强提醒时悬浮球的图标
        private String iconUrl;
    }
}
