/*
 * A deprecated implementation of RedPacketEvent that keeps the UtilFactory it is constructed with
 * and defines three consecutive integer rule keys. Both event methods have empty bodies, so
 * calling them returns without any effect.
 */
package com.torritor.sy.sdk.core.fun.red.packets;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.entity.RPRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SyInnerObject(UtilFactory.class)
@SyInnerMapKey(RedPacketEvent.class)
@Deprecated
public class RedPackets implements RedPacketEvent {

	public static final String TAG = "sy-red-packet";

	/**
	 * The rule keys count up from 1: level is 1, recharge is 2 and battle power is 3.
	 */
	public static final int RULE_LEVEL_KEY = 1;

	public static final int RULE_RECHARGE_KEY = RULE_LEVEL_KEY + 1;

	public static final int RULE_BATTLE_POWER_KEY = RULE_RECHARGE_KEY + 1;

	/**
	 * Static, so every RedPackets instance shares this one map from rule key to RuleGroup.
	 */
	private static final Map<Integer, RuleGroup> ruleTypeMap = new HashMap<>();

	private final UtilFactory utilFactory;

	private List<RPRule> ruleList;

	public RedPackets(UtilFactory utilFactory) {
		this.utilFactory = utilFactory;
	}

	@Override
	public void checkRedPacketRule(RoleMessage roleMessage) {

	}

	@Override
	public void report(RoleMessage roleMessage) {

	}

}
