package com.torritor.sy.sdk.core.http;

import com.torritor.sy.sdk.core.http.entity.OrderResultMessage;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.http.entity.SdkConfigReq;
import com.torritor.sy.sdk.core.http.entity.SyActiveReq;
import com.torritor.sy.sdk.core.http.entity.SyActivityShowReq;
import com.torritor.sy.sdk.core.http.entity.SyActivityShowResp;
import com.torritor.sy.sdk.core.http.entity.SyAntiAddictionReq;
import com.torritor.sy.sdk.core.http.entity.SyAntiAddictionResp;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigReq;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigResp;
import com.torritor.sy.sdk.core.http.entity.SyClickMessageReq;
import com.torritor.sy.sdk.core.http.entity.SyOrderCheckReq;
import com.torritor.sy.sdk.core.http.entity.SyReportActivityShowReq;
import com.torritor.sy.sdk.core.http.entity.SySuitAgeReq;
import com.torritor.sy.sdk.core.http.entity.SySuitAgeResp;
import com.torritor.sy.sdk.core.http.entity.SyUpdateReportReq;
import com.torritor.sy.sdk.core.http.entity.SyUserCheckReq;
import com.torritor.sy.sdk.core.http.entity.SyVoucherShowListReq;
import com.torritor.sy.sdk.core.http.entity.UserStatusMessage;
import com.torritor.sy.sdk.core.http.entity.VoucherMessage;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * sy 服务端接口，路径相对于 SY_BASE_URL（清单 meta-data）。
 * 请求体均为 JSON，返回 {@link SyResp}（ret / msg / content），上报类接口只取原始响应。
 */
public interface ReqServer {

    /**
     * sy 业务服务的 host 标识，见 SyUrlConfig#getHost
     */
    String SY_SERVER = "sy_server";

    // 获取 sdk 配置（含签名校验，ret 4001 为签名异常）
    @POST("sdk/v1/config/check/{appKey}")
    Call<SyResp<SdkConfig>> checkThirdSDK(@Path("appKey") String appKey, @Body SdkConfigReq req);

    // 适龄提醒配置
    @POST("sdk/v1/config/suit-age")
    Call<SyResp<SySuitAgeResp>> getSuitAge(@Body SySuitAgeReq req);

    // 用户状态检查，status 0 时强制退出
    @POST("sdk/v1/user/check")
    Call<SyResp<UserStatusMessage>> userCheck(@Body SyUserCheckReq req);

    // 防沉迷检查
    @POST("sdk/v1/anti-addiction/check")
    Call<SyResp<SyAntiAddictionResp>> checkAnti(@Body SyAntiAddictionReq req);

    // 代金券列表
    @POST("sdk/v1/voucher/list")
    Call<SyResp<List<VoucherMessage>>> checkVoucher(@Body SyVoucherShowListReq req);

    // 活动配置（浮标、闪屏）
    @POST("sdk/v1/activity/show")
    Call<SyResp<SyActivityShowResp>> activityShow(@Body SyActivityShowReq req);

    // 悬浮球气泡配置
    @POST("sdk/v1/float/bubble")
    Call<SyResp<SyBubbleConfigResp>> getBubbleConfig(@Body SyBubbleConfigReq req);

    // 订单支付状态查询
    @POST("sdk/v1/order/check")
    Call<SyResp<OrderResultMessage>> checkOrder(@Body SyOrderCheckReq req);

    // 悬浮球点击上报
    @POST("sdk/v1/report/click")
    Call<SyResp<String>> clickSubmit(@Body SyClickMessageReq req);

    // 角色信息变化（升级）上报
    @POST("sdk/v1/report/role/update")
    Call<SyResp<List<String>>> roleMessageReport(@Body SyUpdateReportReq req);

    // 埋点事件上报
    @POST("sdk/v1/report/event")
    Call<ResponseBody> reportActivityShow(@Body SyReportActivityShowReq req);

    // 外网 ip（服务端看到的客户端地址）
    @GET("sdk/v1/ip")
    Call<SyResp<String>> outerNetIp();

    ///////////////////////////////// 日志上报 WebRequestFactory#log() /////////////////////////////////

    // 激活
    @POST("log/v1/active")
    Call<ResponseBody> active(@Body SyActiveReq req);

    // 进入服务器选择界面
    @POST("log/v1/server/page")
    Call<ResponseBody> reportServerPage(@Body Map<String, String> map);

    // 进入创角界面
    @POST("log/v1/role/create/page")
    Call<ResponseBody> reportRoleCreatePage(@Body Map<String, String> map);

    // 创角成功
    @POST("log/v1/role/create")
    Call<ResponseBody> reportRoleCreateSuccess(@Body Map<String, String> map);

    // 进入游戏
    @POST("log/v1/role/enter")
    Call<ResponseBody> reportEnterGame(@Body Map<String, String> map);
}
