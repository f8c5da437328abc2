/*
 * Two private fields, with no accessors or constructors in this class.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 红包规则
 */
public class RPRule {

    private Integer type; // 规则类型：1 等级，2 充值，3 战力
    private String value; // 达到的值
}
