/*
 * Response holding the floating-ball bubble list plus lists of unread message ids and voucher ids.
 * Each bubble can fingerprint its own settings with toMD5, so a caller can tell whether a bubble's
 * configuration has changed.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;

import java.util.List;

/**
 * 悬浮球气泡配置
 */
public class SyBubbleConfigResp {

    /**
     * These lists are never assigned here, so each stays null unless deserialization fills it;
     * check before iterating.
     */
    private List<FloatBubbleListDTO> floatBubbleList;
    private List<Integer> messageIdList; // 未读消息 id
    private List<Integer> userVoucherIdList; // 用户代金券 id

    public List<FloatBubbleListDTO> getFloatBubbleList() {
        return floatBubbleList;
    }

    public List<Integer> getMessageIdList() {
        return messageIdList;
    }

    public List<Integer> getUserVoucherIdList() {
        return userVoucherIdList;
    }

    /**
     * 单个气泡
     */
    public static class FloatBubbleListDTO {
        private Integer id;
        private String name;
        private String content; // 气泡文字
        private Integer targetType; // 1 普通，2 代金券，3 消息
        private Integer showCount; // 展示次数
        private Integer showTime; // 每次展示时长，秒

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public Integer getTargetType() {
            return targetType;
        }

        public Integer getShowCount() {
            return showCount;
        }

        public Integer getShowTime() {
            return showTime;
        }

        /**
         * 配置签名，配置变更后签名不同
         */
        public String toMD5() {
            // Serializes every field of this bubble to JSON with Gson and hashes that text to an
            // MD5 hex string. Bubbles with equal field values give equal strings, and changing any
            // field, say showCount from 3 to 4, almost surely gives a different one.
            return EncryptUtils.encryptMD5ToString(GsonUtils.toJson(this));
        }
    }
}
