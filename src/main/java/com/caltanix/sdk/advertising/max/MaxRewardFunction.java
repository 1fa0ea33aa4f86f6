/*
 * Adapts AppLovin MAX rewarded ads to the SDK's AdFunction contract, using the placement string as
 * the MAX ad unit id. loadAd attaches an event listener and a revenue listener to the rewarded ad
 * for the current activity, optionally hands that ad to an Amazon adapter via reflection, then
 * starts the load. showAd checks readiness before showing. Each MAX callback becomes a lifecycle
 * log through CGAdvertising and is forwarded, tagged RewardAd, to CGMaxHelper's delegate when one
 * is set. Paid-revenue events also fan out to BI, TGA and, reflectively, an Adjust helper.
 */
package com.caltanix.sdk.advertising.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.advertising.AdFunction;
import com.caltanix.sdk.advertising.CGAdvertising;
import com.caltanix.sdk.advertising.bean.BiEventBean;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;

/**
 * Holds no instance fields. All shared state lives in CGMaxHelper, CGAdvertising and the MAX ad
 * objects, so the single instance is only an entry point.
 */
public class MaxRewardFunction implements AdFunction {
    private static final String TAG = "MaxRewardFunction";

    private MaxRewardFunction(){}

    /**
     * The JVM initializes the nested holder only when getInstance first touches it, so the
     * instance is created lazily and exactly once.
     */
    private static class InstanceHolder {
        private static MaxRewardFunction instance = new MaxRewardFunction();
    }

    public static MaxRewardFunction getInstance() { return InstanceHolder.instance;}

    /**
     * loadAd calls this several times and relies on MAX returning the same object for a given ad
     * unit id. That is how listeners set on one result apply to the ad whose load is started
     * later.
     */
    private MaxRewardedAd getRewardedAd(String placement, Activity currentActivity){
        return MaxRewardedAd.getInstance(placement, currentActivity);
    }

    /**
     * Returns false without asking MAX when there is no current activity or the placement is null
     * or empty. showAd therefore treats both cases as not loaded.
     */
    @Override
    public boolean isAdLoaded(String placement) {
        Activity currentActivity = ContextConstantUtils.getCurrentActivity();
        if(currentActivity == null|| TextUtils.isEmpty(placement)){
            return false;
        }
        return getRewardedAd(placement, currentActivity).isReady();
    }

    @Override
    public void loadAd(final String placement) {
        Activity currentActivity = ContextConstantUtils.getCurrentActivity();
        // Without an activity no MAX ad can be obtained. The failure is logged and sent to the
        // delegate at once, and no listener is attached.
        if (null == currentActivity) {
            CGError error = CGError.MaxLoadingAdFail;
            error.setExtra("activity is null");
            CGAdvertising.getInstance().reportLifeCycleLog(TAG, placement, "loadAd", "ad-loaded-fail", String.format("LoadTag,MaxRewardFunction loadAd fail!adUnitId:%s, error:%s", placement, error.toJsonString()));
            if (CGMaxHelper.getInstance().getDelegate() != null) {
                CGMaxHelper.getInstance().getDelegate().onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty.RewardAd, placement, error);
            }
            return;
        }
        // The Amazon step is best effort: any exception is caught and logged, so the MAX load
        // below still goes ahead.
        try {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "loadAd max : amazon channel MaxRewardedAdLoad start");
            MaxRewardedAd maxRewardedAd = getRewardedAd(placement, currentActivity);
            // Amazon hookup runs only when CGMaxHelper has both an Amazon app id and a rewarded
            // slot id. If either is null or empty, the plain MAX load is used.
            if (!TextUtils.isEmpty(CGMaxHelper.getInstance().mAmazonAppId) && !TextUtils.isEmpty(CGMaxHelper.getInstance().mAmazonRVSlotId)){
                // The adapter is reached by class name rather than a direct reference. If the
                // lookup yields null, the step is skipped.
                Object amazonAdapter = ReflectionUtils.invokeStaticMethod("com.caltanix.sdk.advertising.max.amazon.CGMaxAmazonAdapter","getInstance", null);
                if(amazonAdapter != null){
                    LogUtil.terminal(LogUtil.LogType.e, null, TAG, "loadAd max : amazon channel MaxRewardedAdLoad AmazonAdapter !=null");
                    // Passes the Amazon rewarded slot id and the same MaxRewardedAd that is loaded
                    // below, before any listener is set or loadAd is called.
                    ReflectionUtils.invokeInstanceMethod(amazonAdapter, "rewardVideoLoaded",new Class[]{String.class, MaxRewardedAd.class},CGMaxHelper.getInstance().mAmazonRVSlotId, maxRewardedAd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "loadAd max error: amazon channel MaxRewardedAdLoad " + e.getMessage());
        }
        // The listener is replaced on each loadAd call. Every callback first writes a lifecycle
        // log with an event tag such as ad-loaded-success or ad-show-fail, then forwards to the
        // delegate only if one is set.
        getRewardedAd(placement, currentActivity).setListener(new MaxRewardedAdListener() {

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                CGAdvertising.getInstance().reportLifeCycleLog(TAG, maxAd.getAdUnitId(), "onAdLoaded", "ad-loaded-success",
                        String.format("LoadTag,MaxRewardFunction:onAdLoaded. adFuncType: MaxReward, adPlatformType: Max, adUnitId: %s,", maxAd.getAdUnitId()));
                if (CGMaxHelper.getInstance().getDelegate() != null) {
                    CGMaxHelper.getInstance().getDelegate().onAdLoaded(CGAdvertising.CGAdvertisingDuty.RewardAd, maxAd.getAdUnitId());
                }
                // Waterfall info is optional. It is logged only when present: at debug level here
                // and at error level on load failure.
                if (maxAd.getWaterfall() != null) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                            .logLevel(CGLog.LogLevel.d)
                            .logType(CGLog.LogType.rum)
                            .logs("Waterfall Name: " + maxAd.getWaterfall().getName() + " and Test Name: " + maxAd.getWaterfall().getTestName())
                            .build());
                }
            }

            // Inside this callback, placement is the parameter supplied by MAX, which shadows the
            // placement passed to loadAd.
            @Override
            public void onAdLoadFailed(String placement, MaxError maxError) {
                CGError error = CGError.MaxLoadingAdFail;
                // The MAX error text is stored as the error's extra, so it shows in the JSON
                // written to the log and travels with the error handed to the delegate.
                error.setExtra(maxError.toString());
                CGAdvertising.getInstance().reportLifeCycleLog(TAG, placement, "onAdFailedToLoad", "ad-loaded-fail",
                        String.format("LoadTag,MaxRewardFunction:onAdLoadFailed.adFuncType: MaxReward, adPlatformType: Max, adUnitId: %s,", placement) + " Error:" + error.toJsonString());
                if (CGMaxHelper.getInstance().getDelegate() != null) {
                    CGMaxHelper.getInstance().getDelegate().onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty.RewardAd, placement, error);
                }
                if(maxError.getWaterfall() != null) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                            .logLevel(CGLog.LogLevel.e)
                            .logType(CGLog.LogType.rum)
                            .logs("Waterfall Name: " + maxError.getWaterfall().getName() + " and Test Name: " + maxError.getWaterfall().getTestName())
                            .build());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                CGAdvertising.getInstance().reportLifeCycleLog(TAG, maxAd.getAdUnitId(), "onAdOpened", "ad-show-success",
                        String.format("ShowTag,MaxRewardFunction:onAdOpened. adFuncType: MaxReward, adPlatformType: Max, adUnitId: %s,", maxAd.getAdUnitId()));
                if (CGMaxHelper.getInstance().getDelegate() != null) {
                    CGMaxHelper.getInstance().getDelegate().onAdOpened(CGAdvertising.CGAdvertisingDuty.RewardAd, maxAd.getAdUnitId());
                }
            }

            // Show failures arrive here only after showAd passed its readiness check. Failures
            // before that point are reported directly by showAd with the same error type.
            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                CGError error = CGError.MaxShowAdFail;
                error.setExtra(maxError.toString());
                CGAdvertising.getInstance().reportLifeCycleLog(TAG, maxAd.getAdUnitId(), "onAdFailedToShow", "ad-show-fail",
                        String.format("ShowTag,MaxRewardFunction:onAdFailedToShow. adFuncType: MaxReward, adPlatformType: Max, adUnitId: %s,", maxAd.getAdUnitId()) + " Error:" + error.toJsonString());
                if (CGMaxHelper.getInstance().getDelegate() != null) {
                    CGMaxHelper.getInstance().getDelegate().onAdFailedToShow(CGAdvertising.CGAdvertisingDuty.RewardAd, maxAd.getAdUnitId(), error);
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // The close is logged under the method name loadAd rather than the callback name,
                // with the event tag ad-close.
                CGAdvertising.getInstance().reportLifeCycleLog(TAG, maxAd.getAdUnitId(), "loadAd", "ad-close",
                        String.format("ShowTag,MaxRewardFunction:onAdClosed. adFuncType: MaxReward, adPlatformType: Max, adUnitId: %s,", maxAd.getAdUnitId()));
                if (CGMaxHelper.getInstance().getDelegate() != null) {
                    CGMaxHelper.getInstance().getDelegate().onAdClosed(CGAdvertising.CGAdvertisingDuty.RewardAd, maxAd.getAdUnitId());
                }
                // Uses the placement captured from loadAd, not the ad unit id from maxAd, to clear
                // the report id kept by CGAdvertising.
                CGAdvertising.getInstance().removeReportId(placement);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                CGAdvertising.getInstance().reportLifeCycleLog(TAG, maxAd.getAdUnitId(), "onAdClicked", "ad-clicked",
                        String.format("ShowTag,MaxRewardFunction:onAdClicked. adFuncType: MaxReward, adPlatformType: Max, adUnitId: %s,", maxAd.getAdUnitId()));
                if (CGMaxHelper.getInstance().getDelegate() != null) {
                    CGMaxHelper.getInstance().getDelegate().onAdClicked(CGAdvertising.CGAdvertisingDuty.RewardAd, maxAd.getAdUnitId());
                }
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                CGAdvertising.getInstance().reportLifeCycleLog(TAG, maxAd.getAdUnitId(), "onUserRewarded", "ad-rewarded",
                        String.format("ShowTag,MaxRewardFunction:onRewarded.adFuncType: MaxReward, adPlatformType: Max, adUnitId: %s,", maxAd.getAdUnitId()));
                if (CGMaxHelper.getInstance().getDelegate() != null) {
                    // Amount and label come from MaxReward and are passed with the ad unit id.
                    // Unlike the other callbacks, no duty type is passed.
                    CGMaxHelper.getInstance().getDelegate().onRewarded(maxAd.getAdUnitId(), maxReward.getAmount(), maxReward.getLabel());
                }
            }
        });

        // The revenue listener is also replaced on each load and receives a call per paid event
        // reported by MAX.
        getRewardedAd(placement, currentActivity).setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                // A fresh id is made for each paid event and reused in the log line, the BI bean
                // and the TGA event, so all three records carry the same id.
                String id = DeviceUtils.createUuid();
                CGAdvertising.getInstance().reportLifeCycleLog(TAG, maxAd.getAdUnitId(), "onAdRevenuePaid", "ad-paid-event",
                        String.format("ShowTag,MaxRewardFunction setRevenueListener: ad_source:%s rit_id:%s id:%s adunit_format:%s network_name:%s amount_usd:%s currency:%s ad_sdk_version:%s", "max",
                                maxAd.getAdUnitId(), id, "REWARDED", maxAd.getNetworkName(), maxAd.getRevenue(), "USD", AppLovinSdk.VERSION));
                // Revenue is always labelled USD, with format REWARDED and source max. BI receives
                // it only when CGMaxHelper has BI sending switched on.
                BiEventBean biEventBean = new BiEventBean("REWARDED",maxAd.getRevenue(),id,"USD",maxAd.getNetworkName(),"max");
                if(CGMaxHelper.getInstance().isSendDataToBi()){
                    CGMaxHelper.getInstance().sendDataToBi(biEventBean);
                }
                // TGA receives the event regardless of the BI switch.
                CGAdvertising.getInstance().sendDataToTGA("max", maxAd.getAdUnitId(), id, "REWARDED", maxAd.getNetworkName(), maxAd.getRevenue(), "USD", AppLovinSdk.VERSION);
                // internal for adjust module
                try {
                    // The types must line up with the argument array: the revenue is boxed to
                    // Double, followed by network name, ad unit id and MAX placement as Strings,
                    // in that order.
                    Class[] cls = new Class[]{Double.class, String.class, String.class, String.class};
                    Object[] args = new Object[]{maxAd.getRevenue(), maxAd.getNetworkName(),
                            maxAd.getAdUnitId(), maxAd.getPlacement()};
                    // Any exception from this reflective call lands in the catch below, which logs
                    // it as the Adjust module not being supported. The BI and TGA reports above
                    // were already issued.
                    ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.adjust.CGAdjustHelper", "reportAdMaxRevenueToAdjust", cls, args);
                    LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("reportAdMaxRevenueToAdjust")
                            .logs(String.format("%s detail, Revenue:%s, NetworkName:%s, AdUnitId:%s, Placement:%s ", "max_sdk", maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getPlacement()))
                            .build());
                } catch (Exception e) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("reportAdMaxRevenueToAdjust")
                            .logs(String.format("CGAdjust module not support(%s)", e.fillInStackTrace()))
                            .build());
                }
            }
        });
        // Logged after both listeners are in place and just before the load starts, so callbacks
        // from this load reach the new listeners.
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .eTag("ad-start-loading")
                .logs(String.format("LoadTag,MaxRewardFunction ad-start-loading,adFuncType: MaxReward, adPlatformType: Max, adUnitId: %s,", placement))
                .build());
        // Starts the load. Results come back only through the listener set above, not through a
        // return value.
        getRewardedAd(placement, currentActivity).loadAd();
    }

    @Override
    public void showAd(String placement) {
        Activity currentActivity = ContextConstantUtils.getCurrentActivity();
        // Example: with no activity, the extra becomes "activity is null". With an activity
        // present but placement abc not ready, it becomes "RewardedAd,abc unloading or loading
        // fail."
        if (!isAdLoaded(placement)) {
            CGError error = CGError.MaxShowAdFail;
            String extra = String.format("RewardedAd,%s unloading or loading fail.", placement);
            if (null == currentActivity) {
                extra = "activity is null";
            }
            error.setExtra(extra);
            CGAdvertising.getInstance().reportLifeCycleLog(TAG, placement, "showAd", "ad-show-fail",
                    String.format("ShowTag,MaxRewardFunction: Not Loaded, adFuncType: MaxReward, adPlatformType: Max, adUnitId: %s,", placement)+ " Error:" + error.toJsonString());
            if (CGMaxHelper.getInstance().getDelegate() != null) {
                CGMaxHelper.getInstance().getDelegate().onAdFailedToShow(CGAdvertising.CGAdvertisingDuty.RewardAd, placement, error);
            }
            return;
        }
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .eTag("ad-start-showing")
                .logs(String.format("ShowTag,MaxRewardFunction start showing, adFuncType: MaxReward, adPlatformType: Max, adUnitId: %s,", placement))
                .build());
        // Reached only when isAdLoaded found a current activity and MAX reported the ad ready.
        getRewardedAd(placement, currentActivity).showAd();
    }
}
