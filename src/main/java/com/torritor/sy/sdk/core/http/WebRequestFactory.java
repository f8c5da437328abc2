package com.torritor.sy.sdk.core.http;

import com.torritor.sy.sdk.core.http.api.AdApi;
import com.torritor.sy.sdk.core.http.api.AdPatchApi;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.listener.UtilModule;

/**
 * 网络请求工具 {@link com.torritor.sy.sdk.core.factory.UtilFactory#http()}
 */
public interface WebRequestFactory extends UtilModule {

    /**
     * 创建指定服务的接口实例
     *
     * @param server 服务标识，如 {@link ReqServer#SY_SERVER}
     * @param api    retrofit 接口
     */
    <T> T create(String server, Class<T> api);

    /**
     * sy 业务接口
     */
    ReqServer sy();

    /**
     * 日志上报接口（激活、角色事件）
     */
    ReqServer log();

    /**
     * 广告上报接口
     */
    AdApi ad();

    /**
     * 补报订单接口
     */
    AdPatchApi adPatch();

    /**
     * 本机内网 ip
     */
    String ip();

    /**
     * 最近一次获取到的外网 ip，未获取时为空串
     */
    String outerNetIp();

    /**
     * 向服务端获取外网 ip，失败时返回上次的值
     */
    void outerNetIp(CallbackListener<String> callback);

    /**
     * 网络类型：WIFI、5G、4G、3G、2G、ETHERNET、UNKNOWN、NO
     */
    String netWorkType();

    /**
     * 运营商名称
     */
    String getOperator();
}
