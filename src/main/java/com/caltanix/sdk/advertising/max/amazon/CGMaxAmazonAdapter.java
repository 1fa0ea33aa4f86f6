/*
 * Connects Amazon DTB bidding to AppLovin MAX ad loads through one process-wide instance.
 * initedAdapter registers the app id and active context with AdRegistration and sets testing and
 * logging from the runtime environment. Each interstitial or rewarded load can first request a
 * 320x480 DTB video bid for the slot. The bid response or error is then attached to the MAX ad as
 * a local extra parameter before that ad's loadAd is called. Both load paths share the
 * interstitialLoading flag, and once it is true they call loadAd directly with no DTB request.
 */
package com.caltanix.sdk.advertising.max.amazon;

import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class CGMaxAmazonAdapter {
    private static String TAG = "CGMaxAmazonAdapter";
    private String amazonAppId;
    /**
     * Nothing in this class sets this back to false. The interstitial path sets it when it starts
     * a request, and the rewarded path sets it after a successful bid.
     */
    private AtomicBoolean interstitialLoading = new AtomicBoolean(false);

    // 创建唯一单例
    public static CGMaxAmazonAdapter getInstance() {
        // The holder class is initialized on the first call, and JVM class initialization creates
        // the instance only once.
        return CGMaxAmazonAdapter.SingletonHolder.instance;
    }

    public void InterstitialLoaded(String slotId, MaxInterstitialAd interstitialAd) {
        if (interstitialAd == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "max error: amazon channel InterstitialLoaded error , interstitialAd is null");
            return;
        }
        if (!interstitialLoading.get()){
            // The get and this compareAndSet are two separate steps, so two concurrent callers can
            // both start a DTB request; the flag simply ends up true.
            interstitialLoading.compareAndSet(false, true);
            //初始化DTB广告
            DTBAdRequest adLoader = new DTBAdRequest();
            adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, slotId));
            adLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    LogUtil.terminal(LogUtil.LogType.e, null, TAG, "max error: amazon channel InterstitialLoaded error:" + adError.getMessage());
                    // On failure the MAX load still goes ahead, carrying the error under the
                    // "amazon_ad_error" key instead of a bid.
                    interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                    interstitialAd.loadAd();
                }
                @Override
                public void onSuccess(DTBAdResponse adResponse) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "max error: amazon channel InterstitialLoaded Success");
                    interstitialAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                    interstitialAd.loadAd();
                }
            });
        }else{
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "max error: amazon channel interstitialAd.loadAd");
            // The flag is already set, so MAX loads with no Amazon extra parameter.
            interstitialAd.loadAd();
        }

    }

    public void initedAdapter(String amazonAppId) {
        // A null or empty id returns here, leaving amazonAppId and AdRegistration untouched.
        if (TextUtils.isEmpty(amazonAppId)) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "max error: amazon channel initedAdapter error , amazonAppId is null");
            return;
        }
        this.amazonAppId = amazonAppId;
        AdRegistration.getInstance(amazonAppId, ContextConstantUtils.getActiveContext());
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        // Only the exact string "sandbox" enables test mode and logging; any other value disables
        // both.
        if((RuntimeConstantsUtils.getEnvironment()).equals("sandbox") ){
            AdRegistration.enableTesting(true);
            AdRegistration.enableLogging(true);
        }else{
            AdRegistration.enableTesting(false);
            AdRegistration.enableLogging(false);
        }

        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "max: amazon channel initedAdapter Success");
    }


    public void rewardVideoLoaded(String slotId, MaxRewardedAd rewardedAd) {
        LogUtil.terminal(LogUtil.LogType.e, null, TAG, "max CGMaxAmazonAdapter: amazon channel MaxRewardedAdLoad start");
        if (rewardedAd == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "max error: amazon channel MaxRewardedAdLoad error , rewardedAd is null");
            return;
        }
        // This path does not set the flag before requesting. Repeated rewarded loads each send a
        // DTB request until one succeeds.
        if (!interstitialLoading.get()){
            //初始化DTB广告
            DTBAdRequest adLoader = new DTBAdRequest();
            adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, slotId));
            adLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    // The code and loader are included in the message, so a failure without them
                    // would throw before the MAX load.
                    String error = String.format("max error: amazon channel MaxRewardedAdLoad error:%s,code:%s,getAdLoader:%s", adError.getMessage(), adError.getCode().toString(), adError.getAdLoader().toString());
                    LogUtil.terminal(LogUtil.LogType.e, null, TAG, error);
                    rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                    rewardedAd.loadAd();
                }
                @Override
                public void onSuccess(DTBAdResponse adResponse) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "max: amazon channel MaxRewardedAdLoad Success");
                    rewardedAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                    rewardedAd.loadAd();

                    // This runs after loadAd, so the current load still carries the bid. Later
                    // interstitial and rewarded loads skip DTB.
                    interstitialLoading.compareAndSet(false, true);
                }
            });
        }else{
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "max error: amazon channel rewardedAd.loadAd");
            rewardedAd.loadAd();
        }
    }

    private static class SingletonHolder {
        private static CGMaxAmazonAdapter instance = new CGMaxAmazonAdapter();
    }

    /**
     * The private constructor means the only instance is the one created by SingletonHolder.
     */
    private CGMaxAmazonAdapter() {
    }

}
