/*
 * Read-only model of the order sent by the payment page: the user id and pay type at the top, and
 * product, amount and role details in the nested OrderInfoBean. Every field may be null, including
 * the nested bean returned by getOrderInfo.
 */
package com.torritor.sy.sdk.core.web.pay.entity;

/**
 * 收银台页面下单后传来的订单信息（getOrdersInfo）
 */
public class OrderInfo {
    private Integer uid;
    // 支付方式
    private String payType;
    private OrderInfoBean orderInfo;

    public Integer getUid() {
        return uid;
    }

    public String getPayType() {
        return payType;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public static class OrderInfoBean {
        // SDK 订单号
        private String ywOrderSn;
        private String productId;
        // 商品名
        private String product;
        // 商品描述
        private String body;
        // 金额，单位分
        private Integer totalFee;
        // 元与游戏币的兑换比例
        private Integer exchangeRate;
        private String serverId;
        private String appRoleId;
        private String appRoleName;
        // 游戏服务器的发货通知地址
        private String notifyUrl;

        public String getYwOrderSn() {
            return ywOrderSn;
        }

        public String getProductId() {
            return productId;
        }

        public String getProduct() {
            return product;
        }

        public String getBody() {
            return body;
        }

        /**
         * The amount is in fen, so 600 means 6 yuan; it is returned without conversion.
         */
        public Integer getTotalFee() {
            return totalFee;
        }

        /**
         * Returned as sent; this class does no conversion between totalFee and game currency.
         */
        public Integer getExchangeRate() {
            return exchangeRate;
        }

        public String getServerId() {
            return serverId;
        }

        public String getAppRoleId() {
            return appRoleId;
        }

        public String getAppRoleName() {
            return appRoleName;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }
    }
}
