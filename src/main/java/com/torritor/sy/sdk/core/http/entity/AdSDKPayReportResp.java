/*
 * Reply of patchOrderList: the orders to re-report plus polling settings. Every field is boxed or
 * a reference, so a key missing from the reply stays null; check list and interval before using
 * them.
 */
package com.torritor.sy.sdk.core.http.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 需要补报给 cps 的订单
 */
public class AdSDKPayReportResp {

    private Integer interval; // 补报给 cps 的间隔，秒
    private Boolean autoReport; // 是否继续轮询
    private List<BaseOrderInfo> list;

    public Integer getInterval() {
        return interval;
    }

    public Boolean getAutoReport() {
        return autoReport;
    }

    public List<BaseOrderInfo> getList() {
        return list;
    }

    /**
     * 待补报订单
     */
    public static class BaseOrderInfo {
        private String orderSn;
        private BigDecimal money; // 元
        private String payTime;

        public String getOrderSn() {
            return orderSn;
        }

        public BigDecimal getMoney() {
            return money;
        }

        public String getPayTime() {
            return payTime;
        }
    }
}
