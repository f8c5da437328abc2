/*
 * Holds one mutable rule list, and getRules returns that live list, so callers fill it directly.
 */
package com.torritor.sy.sdk.core.fun.red.packets;

import com.torritor.sy.sdk.core.http.entity.RPRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一类型（等级、充值、战力）的红包规则
 */
public class RuleGroup {

    private final List<RPRule> rules = new ArrayList<>();

    public List<RPRule> getRules() {
        return rules;
    }
}
