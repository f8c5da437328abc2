/*
 * Routes calls made through a dynamic proxy to a CpsFactory, steered by annotations on the
 * factory's method of the same name. A method marked @CheckReport first asks the factory's
 * checkChannelReport whether and at what price to report. Its callback runs the factory method
 * through cpsInvoke, then drains calls that were queued while that check was pending. Other
 * methods run directly, and their return value is passed back. After that, a method marked @SdkLog
 * also builds a content map from its arguments and sends an ad report through reportAd. Prices
 * arrive in fen, and @MoneyType decides whether the factory sees fen or yuan.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import android.util.Log;

import com.torritor.auto.service.channel.Cps;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.http.entity.AdReportCheckMessage;
import com.torritor.sy.sdk.core.plugin.CpsFactory;
import com.torritor.sy.sdk.core.plugin.PluginUtil;
import com.torritor.sy.sdk.core.utils.MapUtil;
import com.torritor.sy.sdk.core.utils.Utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds one factory and the state that orders deferred calls: isInit, isReportRequesting and
 * invokeQueue, guarded together by the queue's monitor whenever a call is queued or a check
 * finishes.
 */
public class CpsInvocationHandler implements InvocationHandler {
    public static final String TAG = "sy-cps";
    private final CpsFactory cpsFactory;
    private volatile boolean isInit = false;
    /**
     * True from the start of a channel check until its callback runs. While it is true, report
     * type -1 calls are queued rather than dropped.
     */
    private volatile boolean isReportRequesting = false;
    /**
     * Calls waiting for a check to finish, drained by whichever check callback runs next.
     */
    private ConcurrentLinkedQueue<Runnable> invokeQueue = new ConcurrentLinkedQueue<>();

    public CpsInvocationHandler(CpsFactory cpsFactory) {
        this.cpsFactory = cpsFactory;
    }

    @Override
    public Object invoke(Object proxy, Method calledMethod, Object[] args) throws Throwable {
        Object result = null;
        Class<?> factoryClass = cpsFactory.getClass();
        Cps cps = factoryClass.getAnnotation(Cps.class);
        int checkChannel = cps.checkReportChannel();
        int channel = cps.sdkLogChannelType();
        // The annotations are read from the factory's concrete class, not from the proxied
        // interface. getMethod finds public methods only and throws NoSuchMethodException when
        // there is no match.
        Method factoryMethod = factoryClass.getMethod(calledMethod.getName(), calledMethod.getParameterTypes());
        CheckReport checkReport = factoryMethod.getAnnotation(CheckReport.class);
        SdkLog sdkLog = factoryMethod.getAnnotation(SdkLog.class);
        MoneyType moneyType = factoryMethod.getAnnotation(MoneyType.class);
        // FEN rmb fen , yuan rmb yuan
        MoneyType.Type rmbType;
        // Without @MoneyType, the factory receives fen.
        if (moneyType != null) {
            rmbType = moneyType.value();
        } else {
            rmbType = MoneyType.Type.RMB_FENG;
        }
        if (checkReport != null) {
            CheckReport.ReportType reportType = checkReport.value();
            int reportTypeValue = reportType.getValue();
            BigDecimal payMoney = BigDecimal.ZERO;
            String orderSn = "null";
            // Only the first CpsPaySuccessInfo argument counts. Without one, the check is asked
            // with zero and the order number "null".
            for (Object arg : args) {
                if (arg instanceof CpsPaySuccessInfo) {
                    // A null price is checked as zero, as cpsInvoke reports it.
                    payMoney = Utils.notNull(((CpsPaySuccessInfo) arg).getPrice(), BigDecimal.ZERO);
                    orderSn = ((CpsPaySuccessInfo) arg).getOrderSn();
                    break;
                }
            }
            try {
                // Report type -1 does no check of its own: it relies on an earlier check having
                // set isInit, or on one still in flight.
                if (reportTypeValue == -1) {
                    // The flags are read and the task queued under the lock that the check
                    // callback holds while it changes them, so no queued task misses the drain.
                    synchronized (invokeQueue) {
                        if (isInit) {
                            // A zero check price makes cpsInvoke keep the price as given in fen
                            // mode, or convert it to yuan in yuan mode.
                            AdReportCheckMessage data = new AdReportCheckMessage().setCanReport(1).setPrice(BigDecimal.ZERO);
                            cpsInvoke(calledMethod, args, data, rmbType);
                        } else if (isReportRequesting) {
                            Log.d(TAG, String.format("invoke(%s): 等待初始化成功", calledMethod.getName()));
                            invokeQueue.add(() -> {
                                Log.d(TAG, String.format("invoke(%s): 初始化成功去执行", calledMethod.getName()));
                                AdReportCheckMessage data = new AdReportCheckMessage().setCanReport(1).setPrice(BigDecimal.ZERO);
                                cpsInvoke(calledMethod, args, data, rmbType);
                            });
                        } else {
                            // Neither initialised nor checking, so the call is dropped and the
                            // factory method never runs.
                            Log.d(TAG, String.format("invoke(%s): 上报初始化失败", calledMethod.getName()));
                        }
                    }

                } else {
                    // Converts fen to yuan for the check, to four decimals, rounding half up: 648
                    // becomes 6.4800 and 1 becomes 0.0100.
                    payMoney = payMoney.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);
                    // Set before the request, so that a type -1 call arriving in the meantime is
                    // queued rather than dropped.
                    isReportRequesting = true;
                    cpsFactory.checkChannelReport(checkChannel, reportType, payMoney, orderSn, new AbstractCpsFactory.ReportListener() {
                        @Override
                        public void report(AdReportCheckMessage data) {
                            synchronized (invokeQueue) {
                                isReportRequesting = false;
                                if (sdkLog != null && sdkLog.active()) {
                                    Log.d(TAG, "init access ");
                                    isInit = true;
                                }
                            }
                            // Runs this call outside the lock with the data the check returned. It
                            // then runs the queued calls on the same thread, each with a zero
                            // price, not this check's price. A failing queued call is logged and
                            // the rest still run.
                            cpsInvoke(calledMethod, args, data, rmbType);
                            if (!invokeQueue.isEmpty()) {
                                Log.d(TAG, "invoke: 初始化成功 有等待事件，去执行 ");
                                try {
                                    Runnable poll;
                                    while ((poll = invokeQueue.poll()) != null) {
                                        try {
                                            poll.run();
                                        } catch (Exception e) {
                                            Log.w(TAG, "invoke: ", e);
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // A failure in starting the check is only printed, and the call is lost.
                e.printStackTrace();
            }
        } else {
            try {
                // A failure inside the factory method is printed, and null is returned.
                result = makeMethodInvoke(calledMethod, args);
            } catch (InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The ad report runs straight after the call or the check request, without waiting for a
        // pending callback.
        if (sdkLog != null) {
            int type = sdkLog.value();
            BigDecimal payMoney;
            String orderSn = "null";
            CpsLoginSuccess loginSuccess = null;
            CpsRegisterSuccess registerSuccess = null;
            CpsPaySuccessInfo payInfo = null;
            Report reportParams = null;
            RoleMessage roleMessage = null;
            Map<String, String> contentMap = new HashMap<>();
            // Takes the first argument of any of the five known types and stops there, so at most
            // one of them is non-null.
            for (Object arg : args) {
                if (arg instanceof CpsLoginSuccess) {
                    loginSuccess = (CpsLoginSuccess) arg;
                    break;
                }
                if (arg instanceof CpsRegisterSuccess) {
                    registerSuccess = (CpsRegisterSuccess) arg;
                    break;
                }
                if (arg instanceof CpsPaySuccessInfo) {
                    payInfo = (CpsPaySuccessInfo) arg;
                    payMoney = payInfo.getPrice();
                    orderSn = ((CpsPaySuccessInfo) arg).getOrderSn();
                    // In yuan mode a copy of the caller's CpsPaySuccessInfo is changed, e.g. 648
                    // becomes 6.4800.
                    if (rmbType == MoneyType.Type.RMB_YUAN) {
                        payInfo = Utils.cloneByStream(payInfo); // 调用方的对象保持分：检查后的渠道上报与 original_fen 用它
                        if (payMoney != null) {
                            payInfo.setPrice(payMoney.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP));
                            Log.d(TAG, "sdk/log 修改金额为元 " + payInfo.getPrice());
                        } else {
                            payInfo.setPrice(BigDecimal.ZERO);
                            Log.e(TAG, "上报金额 null 异常 ");
                        }
                    }
                    // value is what this report shows, original_fen is the caller's untouched
                    // price. With 648 fen in yuan mode, these are 6.4800 and 648.
                    contentMap.put("sy_pay_msg",
                            SyGlobalUtils.syUtil().toJson(MapUtil.builder()
                                    .put("type", rmbType == MoneyType.Type.RMB_YUAN ? "元:" : "分")
                                    .put("value", String.valueOf(payInfo.getPrice()))
                                    .put("original_fen", String.valueOf(((CpsPaySuccessInfo) arg).getPrice()))
                                    .build()));
                    break;
                }
                if (arg instanceof Report) {
                    reportParams = (Report) arg;
                    break;
                }
                if (arg instanceof RoleMessage) {
                    roleMessage = (RoleMessage) arg;
                    break;
                }
            }
            try {
                // Entries from getContent are added after sy_pay_msg and overwrite it on a key
                // clash. If getContent fails, only sy_pay_msg remains.
                contentMap.putAll(cpsFactory.getContent(type, loginSuccess, registerSuccess, payInfo, reportParams, roleMessage));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Type -1 takes its type from the Report argument, compared by identity with the
            // annotation's reportType pairs. No Report argument, or no match, means no ad report
            // is sent.
            if (type == -1) {
                SdkLog.ReportType[] reportTypes = sdkLog.reportType();
                if (reportParams != null) {
                    for (SdkLog.ReportType v : reportTypes) {
                        if (reportParams == v.report()) {
                            type = v.type();
                            Log.d(cpsFactory.tag(), "(sdk/log)角色行为 " + type + " 上报");
                            break;
                        }
                    }
                }
                if (type == -1) {
                    return result;
                }
            }
            Log.d(cpsFactory.tag(), String.format("AD上报: channelType:%d type:%d orderSn:%s method:%s", channel, sdkLog.value(), orderSn, calledMethod.getName()));
            cpsFactory.reportAd(type, channel, orderSn, contentMap, sdkLog);
        }
        return result;
    }

    private Object makeMethodInvoke(Method calledMethod, Object[] args) throws InvocationTargetException,
            IllegalAccessException {
        return PluginUtil.makeMethodInvoke(cpsFactory, calledMethod, args);
    }

    /**
     * Calls the factory method with a price chosen from the check result. Replacements go on
     * copies of both the array and the pay info, so the caller's args are left as they were.
     */
    private void cpsInvoke(Method calledMethod, Object[] args, AdReportCheckMessage data, MoneyType.Type rmbType) {
        try {
            Object[] invokeArgs = new Object[args.length];
            BigDecimal dataPrice = data.getPrice();
            // A positive check price is in yuan and takes the place of the argument's own price:
            // in fen mode, 6.48 is sent as 648.00.
            if (dataPrice != null && dataPrice.doubleValue() > 0) {
                invokeArgs = argsFindPayBeanAndReplace(args, payInfo -> {
                    BigDecimal backPrice = dataPrice;
                    if (rmbType == MoneyType.Type.RMB_FENG) {
                        backPrice = backPrice.multiply(BigDecimal.valueOf(100));
                    }
                    payInfo.setPrice(backPrice);
                    return payInfo;
                });
            } else if (rmbType == MoneyType.Type.RMB_YUAN) {
                invokeArgs = argsFindPayBeanAndReplace(args, payInfo -> {
                    BigDecimal price = payInfo.getPrice();
                    if (price != null) {
                        payInfo.setPrice(price.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP));
                        Log.d(TAG, "渠道方要求 修改金额为元 " + price);
                    } else {
                        payInfo.setPrice(BigDecimal.ZERO);
                        Log.e(TAG, "上报金额 null 异常 ");
                    }
                    return payInfo;
                });
            } else {
                invokeArgs = args;
            }
            Log.d(cpsFactory.tag(), "report media " + calledMethod.getName());
            makeMethodInvoke(calledMethod, invokeArgs);
        } catch (InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the arguments for the factory call. The first CpsPaySuccessInfo is replaced by what
     * the callback returns for the result of Utils.cloneByStream, or by that result itself if the
     * callback returns null. The other arguments are passed as they are.
     */
    private Object[] argsFindPayBeanAndReplace(Object[] args, OnFindPaySuccessInfoBean onFindPaySuccessInfoBean) {
        // Starts from a shallow copy, so entries after the first CpsPaySuccessInfo keep their
        // original objects.
        Object[] invokeArgs = args.clone();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof CpsPaySuccessInfo) {
                CpsPaySuccessInfo payInfoValue = (CpsPaySuccessInfo) arg;
                CpsPaySuccessInfo clone = Utils.cloneByStream(payInfoValue);
                Object replace = onFindPaySuccessInfoBean.find(clone);
                if (replace != null) {
                    invokeArgs[i] = replace;
                } else {
                    invokeArgs[i] = clone;
                }
                break;
            } else {
                invokeArgs[i] = args[i];
            }
        }
        return invokeArgs;
    }

    /**
     * Receives the copied pay info and returns the object to put in its place.
     */
    public interface OnFindPaySuccessInfoBean {
        Object find(CpsPaySuccessInfo payInfo);
    }
}
