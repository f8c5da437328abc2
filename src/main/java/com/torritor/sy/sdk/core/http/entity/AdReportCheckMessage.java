/*
 * Result of sdkReportCheck. canReport is boxed, so test it with equals against 1. price is a
 * BigDecimal in yuan, so money keeps exact decimal digits. The setters chain, and only canReport
 * and price have setters.
 */
package com.torritor.sy.sdk.core.http.entity;

import java.math.BigDecimal;

/**
 * 媒体上报检查结果
 */
public class AdReportCheckMessage {

    private Integer canReport; // 1 能上报 0 不能上报
    private BigDecimal price; // 上报金额，元
    private Boolean autoReport; // 是否开启补报
    private Integer autoReportTime; // 补报轮询间隔，秒

    public Integer getCanReport() {
        return canReport;
    }

    public AdReportCheckMessage setCanReport(Integer canReport) {
        this.canReport = canReport;
        return this;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public AdReportCheckMessage setPrice(BigDecimal price) {
        this.price = price;
        return this;
    }

    public Boolean getAutoReport() {
        return autoReport;
    }

    public Integer getAutoReportTime() {
        return autoReportTime;
    }
}
