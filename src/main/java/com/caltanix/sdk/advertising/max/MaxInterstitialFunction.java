/*
 * Wraps a single MAX interstitial ad behind the AdFunction interface as a process-wide singleton.
 * loadAd builds a fresh MaxInterstitialAd on the current activity and, when Amazon IDs are
 * configured, hands it to an Amazon adapter found by reflection. It then attaches listeners that
 * turn every MAX callback into a lifecycle log entry plus a call on the CGMaxHelper delegate, and
 * sends revenue to BI, TGA and, by reflection, Adjust. showAd and isAdLoaded both work on the one
 * ad field, so loadAd must run first and each new load replaces what they see.
 */
package com.caltanix.sdk.advertising.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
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
 * Only one instance exists, so all ad unit IDs passed in share the same ad field and the same
 * listeners.
 */
public class MaxInterstitialFunction implements AdFunction {
    private MaxInterstitialFunction(){}

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static MaxInterstitialFunction instance = new MaxInterstitialFunction();
    }

    /**
     * Most recently created interstitial. It stays null until loadAd gets past the activity check,
     * and each later loadAd overwrites it.
     */
    private MaxInterstitialAd ad;
    /**
     * Overwritten with a new UUID at the start of every loadAd call, including calls that fail the
     * activity check.
     */
    private String requestId = "";

    public static MaxInterstitialFunction getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public boolean isAdLoaded(String adUnitId) {
        Activity activity = ContextConstantUtils.getCurrentActivity();
        // TextUtils.isEmpty is true for both null and "", so a missing unit ID, a missing activity
        // or no ad yet all give false.
        if (activity == null || this.ad == null || TextUtils.isEmpty(adUnitId)){
            return false;
        }
        // Readiness comes from MAX for the last ad built; adUnitId is only checked for emptiness
        // and is not compared with that ad's unit.
        return this.ad.isReady();
    }

    @Override
    public void loadAd(String adUnitId) {
        requestId = DeviceUtils.createUuid();

        Activity mCurAct = ContextConstantUtils.getCurrentActivity();
        // MaxInterstitialAd needs an activity to be built, so without one the failure is reported
        // to the delegate and the log, and the ad field keeps its previous value.
        if (mCurAct == null){
            CGError error = CGError.MaxLoadingAdFail;
            error.setExtra("activity is null");
            if (CGMaxHelper.getInstance().getDelegate() != null){
                CGMaxHelper.getInstance()
                        .getDelegate()
                        .onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty.InterstitialAd,
                                adUnitId,
                                error);
            }
            CGAdvertising.getInstance().reportLifeCycleLog("MaxInterstitialFunction", adUnitId, "loadAd",
                    "ad-loaded-fail",
                    String.format("LoadTag,MaxInterstitialFunction loadAd fail!adUnitId:%s, error:%s", adUnitId, error.toJsonString()));
            return;
        }

        // A new object for each call; listeners set on an earlier object stay with that object
        // only.
        this.ad = new MaxInterstitialAd(adUnitId, mCurAct);
        //bind amazonAd for Ad
        try {
            // Amazon binding runs only when both the app ID and the interstitial slot ID are
            // non-empty. It must happen before loadAd below so the bid is attached to this load.
            // Any reflection failure is printed and loading carries on without it.
            if (!TextUtils.isEmpty(CGMaxHelper.getInstance().mAmazonAppId) &&
                    !TextUtils.isEmpty(CGMaxHelper.getInstance().mAmazonIntSlotId)) {
                String className = "com.caltanix.sdk.advertising.max.amazon.CGMaxAmazonAdapter";
                // The adapter is looked up by name so this class works when the Amazon module is
                // not bundled; a null result simply skips the binding.
                Object cgMaxAmazonAdapter = ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
                if (null != cgMaxAmazonAdapter){
                    ReflectionUtils.invokeInstanceMethod(cgMaxAmazonAdapter,
                            "InterstitialLoaded",
                            new Class[]{String.class, MaxInterstitialAd.class},
                            CGMaxHelper.getInstance().mAmazonIntSlotId,
                            this.ad);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The anonymous listener captures loadAd's adUnitId. Log entries use that captured value,
        // while delegate calls use the ID MAX reports on the ad.
        this.ad.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                CGAdvertising.getInstance().reportLifeCycleLog("MaxInterstitialFunction", adUnitId, "loadAd",
                        "ad-loaded-success",
                        String.format("LoadTag,MaxInterstitialFunction:onAdLoaded. adFuncType: MaxInterstitial, adPlatformType: Max, adUnitId: %s,", ad.getAdUnitId()));
                if (CGMaxHelper.getInstance().getDelegate() != null){
                    CGMaxHelper.getInstance()
                            .getDelegate()
                            .onAdLoaded(CGAdvertising.CGAdvertisingDuty.InterstitialAd, ad.getAdUnitId());
                }
                // MAX may give no waterfall info, so it is logged only when present.
                if (null != ad.getWaterfall()){
                    LogUtil.terminal(new CGNormalReportLog.Builder("MaxInterstitialFunction", CGNormalReportLog.ADVERTISING_MODULE).logLevel(CGLog.LogLevel.e).logType(CGLog.LogType.rum).logs("Waterfall Name: " + ad.getWaterfall().getName() + " and Test Name: " + ad.getWaterfall().getTestName()).build());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                CGError sdkError = CGError.MaxLoadingAdFail;
                // Only the MAX error message is kept as the extra; the display-failure path below
                // uses the whole error's toString instead.
                sdkError.setExtra(error.getMessage());
                CGAdvertising.getInstance().reportLifeCycleLog("MaxInterstitialFunction", adUnitId, "onAdFailedToLoad",
                        "ad-loaded-fail",
                        String.format("Load tag,MaxInterstitialFunction:onAdFailedToLoad.adFuncType: MaxInterstitial, adPlatformType: Max, adUnitId: %s,", adUnitId) +
                                " Error:"+sdkError.toJsonString());
                if (CGMaxHelper.getInstance().getDelegate() != null){
                    CGMaxHelper.getInstance()
                            .getDelegate()
                            .onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty.InterstitialAd,
                                    adUnitId, sdkError);
                }

                if (null != error.getWaterfall()){
                    LogUtil.terminal(new CGNormalReportLog.Builder("MaxInterstitialFunction", CGNormalReportLog.ADVERTISING_MODULE)
                            .logLevel(CGLog.LogLevel.d)
                            .logType(CGLog.LogType.rum)
                            .logs("Waterfall Name: " + error.getWaterfall().getName() + " and Test Name: " + error.getWaterfall().getTestName()).build());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                CGAdvertising.getInstance().reportLifeCycleLog("MaxInterstitialFunction", adUnitId, "onAdOpened",
                        "ad-show-success",
                        String.format("ShowTag,MaxInterstitialFunction:onAdOpened. adFuncType: MaxInterstitial, adPlatformType: Max, adUnitId: %s,", ad.getAdUnitId()));
                if (CGMaxHelper.getInstance().getDelegate() != null){
                    CGMaxHelper.getInstance()
                            .getDelegate()
                            .onAdOpened(CGAdvertising.CGAdvertisingDuty.InterstitialAd,
                                    ad.getAdUnitId());
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                CGError sdkError = CGError.MaxShowAdFail;
                // error.toString() is stored, so the extra carries MAX's full error text rather
                // than just its message.
                sdkError.setExtra(error.toString());
                CGAdvertising.getInstance().reportLifeCycleLog("MaxInterstitialFunction", adUnitId, "onAdFailedToShow",
                        "ad-show-fail",
                        String.format("ShowTag,MaxInterstitialFunction:onAdFailedToShow. adFuncType: MaxInterstitial, adPlatformType: Max, adUnitId: %s,", ad.getAdUnitId()) +
                                " Error:" + sdkError.toJsonString());
                if (CGMaxHelper.getInstance().getDelegate() != null){
                    CGMaxHelper.getInstance()
                            .getDelegate()
                            .onAdFailedToShow(CGAdvertising.CGAdvertisingDuty.InterstitialAd,
                                    ad.getAdUnitId(),
                                    sdkError);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                CGAdvertising.getInstance().reportLifeCycleLog("MaxInterstitialFunction", adUnitId,  "onAdClosed",
                        "ad-close",
                        String.format("ShowTag,MaxInterstitialFunction:onAdClosed. adFuncType: MaxInterstitial, adPlatformType: Max, adUnitId: %s,", ad.getAdUnitId()));
                if (CGMaxHelper.getInstance().getDelegate() != null){
                    CGMaxHelper.getInstance()
                            .getDelegate()
                            .onAdClosed(CGAdvertising.CGAdvertisingDuty.InterstitialAd,
                                    ad.getAdUnitId());
                }
                // Runs after the delegate has been told of the close and uses the ID captured at
                // load time, not the one on the MaxAd.
                CGAdvertising.getInstance().removeReportId(adUnitId);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                CGAdvertising.getInstance().reportLifeCycleLog("MaxInterstitialFunction", adUnitId, "onAdClicked",
                        "ad-clicked",
                        String.format("ShowTag,MaxInterstitialFunction:onAdClicked. adFuncType: MaxInterstitial, adPlatformType: Max, adUnitId: %s,", ad.getAdUnitId()));
                if (CGMaxHelper.getInstance().getDelegate() != null){
                    CGMaxHelper.getInstance()
                            .getDelegate()
                            .onAdClicked(CGAdvertising.CGAdvertisingDuty.InterstitialAd,
                                    ad.getAdUnitId());
                }
            }
        });

        this.ad.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad)
            {
                // One UUID per paid event, shared by the lifecycle log, the BI bean and the TGA
                // report so the three records can be matched.
                String impression_uuid = DeviceUtils.createUuid();
                CGAdvertising.getInstance().reportLifeCycleLog("MaxInterstitialFunction",
                        ad.getAdUnitId(), "onAdRevenuePaid", "ad-paid-event",
                        String.format("ShowTag,MaxInterstitialFunction setRevenueListener: ad_source:%s rit_id:%s id:%s adunit_format:%s network_name:%s amount_usd:%s currency:%s ad_sdk_version:%s",
                                "max", ad.getAdUnitId(), impression_uuid, "INTERSTITIAL",
                                ad.getNetworkName(), ad.getRevenue(), "USD", AppLovinSdk.VERSION));
                BiEventBean biEventBean = new BiEventBean("INTERSTITIAL", ad.getRevenue(),
                        impression_uuid, "USD", ad.getNetworkName(), "max");
                // BI reporting is gated by the helper's flag, while the TGA call below runs on
                // every paid event.
                if (CGMaxHelper.getInstance().isSendDataToBi()){
                    CGMaxHelper.getInstance().sendDataToBi(biEventBean);
                }
                CGAdvertising.getInstance().sendDataToTGA("max",
                        ad.getAdUnitId(),
                        impression_uuid,
                        "INTERSTITIAL",
                        ad.getNetworkName(),
                        ad.getRevenue(),
                        "USD",
                        AppLovinSdk.VERSION);
                // Ad revenue
                try {
                    // Adjust is reached by class name so its module is optional. ad.getRevenue()
                    // is autoboxed into the Double the signature names. If the class or method is
                    // missing, or the call throws, the catch logs an error and the exception never
                    // reaches MAX. The success log is written only after the invoke returns.
                    String className = "com.caltanix.sdk.marketing.adjust.CGAdjustHelper";
                    ReflectionUtils.invokeInstanceMethod(className,
                            "reportAdMaxRevenueToAdjust",
                            new Class[]{Double.class, String.class, String.class, String.class},
                            new Object[]{ad.getRevenue(),
                                    ad.getNetworkName(),
                                    ad.getAdUnitId(),
                                    ad.getPlacement()});
                    LogUtil.terminal(new CGNormalReportLog.Builder("MaxInterstitialFunction", CGNormalReportLog.ADVERTISING_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("reportAdMaxRevenueToAdjust")
                            .logs(String.format("%s detail, Revenue:%s, NetworkName:%s, AdUnitId:%s, Placement:%s ", "max_sdk", ad.getRevenue(), ad.getNetworkName(), ad.getAdUnitId(), ad.getPlacement())).build());
                }
                catch (Exception e) {
                    LogUtil.terminal(new CGNormalReportLog.Builder("MaxInterstitialFunction", CGNormalReportLog.ADVERTISING_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("reportAdMaxRevenueToAdjust")
                            .logs(String.format("CGAdjust module not support(%s)", e.fillInStackTrace())).build());
                }
            }
        });

        // Logged just before the request, so a start entry with no later loaded or failed entry
        // points to a load that never called back.
        LogUtil.terminal(new CGNormalReportLog.Builder("MaxInterstitialFunction", CGNormalReportLog.ADVERTISING_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .eTag("ad-start-loading")
                .logs("LoadTag,MaxInterstitialFunction start loading , adFuncType: MaxInterstitial, adPlatformType: Max, adUnitId::" + adUnitId).build());
        // Called last so the Amazon binding, event listener and revenue listener are all in place
        // before MAX can fire any callback.
        this.ad.loadAd();
    }

    @Override
    public void showAd(String adUnitId) {
        // Fails when there is no activity, no ad, an empty unit ID or an ad that is not ready. For
        // example, with a null activity the generic message is replaced by "activity is null"
        // before it is stored as the extra.
        if (!this.isAdLoaded(adUnitId)){
            CGError sdkError = CGError.MaxShowAdFail;
            String logs = String.format("InterstitialAd ,%s unloading or loading fail.", adUnitId);
            logs = ContextConstantUtils.getCurrentActivity() == null ? "activity is null" : logs;
            sdkError.setExtra(logs);
            CGAdvertising.getInstance().reportLifeCycleLog("MaxInterstitialFunction", adUnitId, "showAd",
                    "ad-show-fail",
                    String.format("ShowTag,Not Loaded. adFuncType: MaxInterstitial, adPlatformType: Max, adUnitId: %s,", adUnitId) +
                            " Error:"+sdkError.toJsonString());
            // The caller learns of the failure through onAdFailedToShow; showAd itself returns
            // nothing and throws nothing.
            if (CGMaxHelper.getInstance().getDelegate() != null){
                CGMaxHelper.getInstance()
                        .getDelegate()
                        .onAdFailedToShow(CGAdvertising.CGAdvertisingDuty.InterstitialAd,
                                adUnitId, sdkError);
            }
            return;
        }

        LogUtil.terminal(new CGNormalReportLog.Builder("MaxInterstitialFunction", CGNormalReportLog.ADVERTISING_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .eTag("ad-start-showing")
                .logs(String.format("ShowTag,MaxInterstitialFunction start showing,adFuncType: MaxInterstitial, adPlatformType: Max, adUnitId: %s,", adUnitId)).build());
        // Shows the same ad object whose readiness was just checked; later results arrive through
        // onAdDisplayed, onAdDisplayFailed and onAdHidden.
        this.ad.showAd();
    }
}
