/*
 * Connects the game to AppLovin MAX interstitial and rewarded ads and reports each state change
 * through AdsWrapper.onAdsResult as a code plus the ad position tag. The codes used here are 4001
 * for init, 0 for shown or rewarded, 1 for closed, skipped or unavailable, and 2 after a load
 * attempt succeeds or fails. The ad objects exist only after the SDK init callback, which also
 * sets is_sdk_inited, so the fetch and query methods return early before that. One listener serves
 * both units and treats any unit id other than the interstitial one as rewarded. Failed loads
 * retry with doubling delays, and each close triggers a reload.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.Hashtable;

import org.json.JSONObject;

public class AdsPlugin implements InterfaceAds,
        MaxAdListener, MaxRewardedAdListener {
    public static final String TAG = "MaxAds";

    Activity act = null;
    Handler handler = null;

    boolean is_sdk_inited = false;
    /**
     * Both unit ids come from string resources. Every listener callback compares against
     * interstitial_ad to tell the two units apart.
     */
    String interstitial_ad = "";
    String inter_ad_tag = null;
    boolean inter_loading = false;

    String video_ad_tag = null;
    String rewardedad_unit_id = "";
    boolean is_video_loaded = false;
    private String uid = "";
    boolean reward_loading = false;
    boolean need_check = false;

    boolean isset_gdpr_grant = false;
    boolean gdpr_grant = false;

    /**
     * Time of the last real readiness query, which backs the 2.5 s cache in isVideoLoaded.
     */
    long last_loaded_query = 0;
    /**
     * Re-armed to true after each interstitial show and cleared by onAdDisplayed. It is checked 5
     * s after showAd to decide whether to report a skip.
     */
    boolean skip_interad = true;


    /**
     * The context must be an Activity, or the cast throws. The handler is bound to the main
     * looper, so posted work runs on the UI thread.
     */
    public AdsPlugin(Context context) {
        //通过context拿到解析XML的 resource
        act = (Activity) context;
        interstitial_ad = getString(context, "interstitial_ad");
        rewardedad_unit_id = getString(context, "rewardedad_unit_id");
        handler = new Handler(Looper.getMainLooper());
    }

    public void test() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppLovinSdk.getInstance(act).showMediationDebugger();    //on Demand
            }
        });
    }

    public void initAd(String game_uid) {
        // The uid is stored before posting, so initializeSdk passes it as the SDK user identifier.
        this.uid = game_uid;
        handler.post(new Runnable() {
            @Override
            public void run() {
                initializeSdk();
            }
        });
    }

    private MaxInterstitialAd interstitialAd;
    private int interstitial_retryAttempt;
    private MaxRewardedAd rewardedAd;
    private int rewarded_retryAttempt;

    public void initializeSdk() {
        // The provider and user identifier are set before initializeSdk. Everything that needs the
        // SDK happens in the completion listener.
        AppLovinSdk.getInstance(act).setMediationProvider("max");
        AppLovinSdk.getInstance(act).setUserIdentifier(uid);
        AppLovinSdk.initializeSdk(act, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized and ready to serve ads.
                is_sdk_inited = true;
                createInterstitialAd();
                createRewardedAd();

                // 4001 means both ads were created and their first loads started, not that either
                // ad has loaded.
                AdsWrapper.onAdsResult(AdsPlugin.this, 4001, "init");   //初始化成功

            }
        });
    }

    public void showVideoAd(String json_str) {
        if (act == null)
            return;
        // The tag is reset to "" first, so invalid JSON or a missing "adPos" yields an empty tag
        // instead of the previous one. For example '{"adPos":"shop"}' yields "shop".
        video_ad_tag = "";
        try {
            JSONObject json = new JSONObject(json_str);
            video_ad_tag = json.getString("adPos");
        } catch (Exception e) {
        }

        //show Reward video
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Before init, rewardedAd is null; the resulting exception is caught and
                    // reported as code 1.
                    if (rewardedAd.isReady()) {
                        rewardedAd.showAd(json_str);
                    } else {
                        AdsWrapper.onAdsResult(AdsPlugin.this, 1, video_ad_tag);      //请求广告失败或者广告不存在
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "showVidedad", ex);
                    AdsWrapper.onAdsResult(AdsPlugin.this, 1, video_ad_tag);      //请求广告失败或者广告不存在
                }
            }
        });
    }

    public boolean isVideoLoaded(String ad_pos) {
        try {
            if (act != null && is_sdk_inited) {
                // Readiness is cached for 2500 ms. A query at t=0 calls isReady, one at t=1000
                // returns the cached flag, and one at t=2600 queries again. Load and close
                // callbacks also update the flag in between.
                if (System.currentTimeMillis() - last_loaded_query < 2500) {
                    return is_video_loaded;
                }
                last_loaded_query = System.currentTimeMillis();
                boolean r = rewardedAd.isReady();
                Log.d("TAG", "isVideoLoaded:" + r);
                is_video_loaded = r;
                return r;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void fetchVideo(int delay_seconds) {
        if (!is_sdk_inited) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If an ad is already ready, no load is issued and the loading flag is cleared
                // here. Otherwise the flag stays set until onAdLoaded or onAdLoadFailed.
                if (!rewardedAd.isReady()) {
                    rewardedAd.loadAd();
                    Log.e(TAG, "预加载激励视频");
                    is_video_loaded = false;
                } else {
                    reward_loading = false;
                    is_video_loaded = true;
                }
            }
        };
        reward_loading = true;
        // The delay is in seconds, so 4 posts the runnable after 4000 ms. Zero or a negative value
        // posts it immediately.
        if (delay_seconds > 0) {
            handler.postDelayed(runnable, delay_seconds * 1000);
        } else {
            handler.post(runnable);
        }
    }

    public void fetchInter(int delay_seconds) {
        if (!is_sdk_inited) {
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Same pattern as fetchVideo: a load starts only when no interstitial is ready.
                if (!interstitialAd.isReady()) {
                    interstitialAd.loadAd();
                    Log.e(TAG, "预加载插屏");
                } else {
                    inter_loading = false;
                }
            }
        };

        inter_loading = true;
        if (delay_seconds > 0) {
            handler.postDelayed(runnable, 1000 * delay_seconds);
        } else {
            handler.post(runnable);
        }
    }

    public void showAd(final String json_str) {
        Log.e(TAG, "show Interstitial ad is called");
        // Same tag reset as in showVideoAd, so a bad payload reports an empty position.
        inter_ad_tag = "";
        try {
            JSONObject json = new JSONObject(json_str);
            inter_ad_tag = json.getString("adPos");
        } catch (Exception ex) {
        }
        //显示插屏
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAd.isReady()) {
                        interstitialAd.showAd(json_str);       //真正开放承载广告视图，自动执行点击、展示上报等
                        // If onAdDisplayed has not cleared skip_interad within 5 s, code 1 is
                        // reported as though the ad had been skipped.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (skip_interad) {
                                    AdsWrapper.onAdsResult(AdsPlugin.this, 1, inter_ad_tag);
                                }
                            }
                        }, 5000); //设置超出5s，当作被跳过
                        // Re-arming the flag after each show keeps a flag cleared by an earlier
                        // display from suppressing this show's timeout.
                        skip_interad = true;
                    } else {
                        AdsWrapper.onAdsResult(AdsPlugin.this, 1, inter_ad_tag); //这个应该不会成立
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "showAd", ex);
                    AdsWrapper.onAdsResult(AdsPlugin.this, 1, inter_ad_tag);
                }
            }
        });

    }

    /**
     * ad_pos is ignored, because a single interstitial serves every position.
     */
    public boolean isAdsLoaded(String ad_pos) {
        if (!is_sdk_inited) {
            return false;
        }
        try {
            return interstitialAd.isReady();
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public void showAds(Hashtable<String, String> info, int type) {
    }

    @Override
    public void hideAds(Hashtable<String, String> info) {
    }

    @Override
    public void queryPoints() {
    }

    @Override
    public void spendPoints(int points) {
    }

    public void setGrant(boolean granted) {
        gdpr_grant = granted;
        isset_gdpr_grant = true;
    }

    public int getGDPRCheckInfo() {
        return need_check ? 1 : 0;
    }

    void createInterstitialAd() {
        // Create an Interstitial Ad and register a listener to receive state change callbacks
        interstitialAd = new MaxInterstitialAd(interstitial_ad, act);
        interstitialAd.setListener(this);

        // Load the first ad
        interstitialAd.loadAd();
    }

    void createRewardedAd() {
        // The rewarded ad is obtained per unit id through getInstance rather than constructed
        // directly.
        rewardedAd = MaxRewardedAd.getInstance(rewardedad_unit_id, act);
        rewardedAd.setListener(this);

        // Load the first rewarded ad
        rewardedAd.loadAd();
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        // Completion only clears the loaded flag. The reward is reported separately with code 0 in
        // onUserRewarded.
        is_video_loaded = false;
        Log.e(TAG, "onRewardedVideoCompleted called " + System.currentTimeMillis());
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        AdsWrapper.onAdsResult(this, 0, video_ad_tag);      //视频播放完成
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // Any unit that is not the interstitial unit is handled as the rewarded ad.
        String ad_unit = maxAd.getAdUnitId();
        if (interstitial_ad.equals(ad_unit)) {
            // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
            inter_loading = false;
            // Resetting the counter makes the next failure restart the backoff at 2 s.
            interstitial_retryAttempt = 0;
            AdsWrapper.onAdsResult(this, 2, inter_ad_tag);
            Log.e(TAG, "插屏加载成功");
        } else {
            rewarded_retryAttempt = 0;
            reward_loading = false;
            is_video_loaded = true;
            AdsWrapper.onAdsResult(this, 2, video_ad_tag);
            Log.e(TAG, "激励视频加载成功");
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        String ad_unit = maxAd.getAdUnitId();
        if (interstitial_ad.equals(ad_unit)) {
            // Clearing the flag stops the 5 s timer in showAd from reporting a skip.
            skip_interad = false;
            AdsWrapper.onAdsResult(this, 0, inter_ad_tag);
        }
    }


    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Interstitial Ad is hidden. The next ad has begun loading
        String ad_unit = maxAd.getAdUnitId();
        if (interstitial_ad.equals(ad_unit)) {
            AdsWrapper.onAdsResult(this, 1, inter_ad_tag);
            Log.e(TAG, "onAdHidden");
            // The next interstitial starts loading right away. The rewarded branch below does the
            // same after clearing its loaded flag.
            fetchInter(-1);
        } else {
            AdsWrapper.onAdsResult(this, 1, video_ad_tag);
            Log.e(TAG, "onRewardedVideoClosed called " + System.currentTimeMillis());
            is_video_loaded = false;
            fetchVideo(-1);
        }
    }


    @Override
    public void onAdClicked(MaxAd maxAd) {

    }


    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        Log.e(TAG, "onAdLoadFailed:" + maxError.getMessage());
        // Retry loading with exponentially higher delays
        if (interstitial_ad.equals(adUnitId)) {
            inter_loading = false;
            interstitial_retryAttempt++;
            AdsWrapper.onAdsResult(this, 2, inter_ad_tag);
            // Delay doubles per consecutive failure with no upper limit: attempt 1 waits 2 s,
            // attempt 3 waits 8 s, attempt 10 waits 1024 s.
            double delaySec = Math.pow(2, interstitial_retryAttempt);
            fetchInter((int) (delaySec));
        } else {
            reward_loading = false;
            is_video_loaded = false;
            rewarded_retryAttempt++;
            AdsWrapper.onAdsResult(this, 2, video_ad_tag);
            double delaySec = Math.pow(2, rewarded_retryAttempt);
            fetchVideo((int) (delaySec));
        }
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, MaxError maxError) {
        String ad_unit = maxAd.getAdUnitId();
        Log.e(TAG, "onAdDisplayFailed:" + maxError.getMessage());
        // A failed interstitial display reports 2, while a failed rewarded display reports 1. Both
        // reload after 3 s.
        if (interstitial_ad.equals(ad_unit)) {
            AdsWrapper.onAdsResult(this, 2, inter_ad_tag);
            fetchInter(3);
        } else {
            AdsWrapper.onAdsResult(this, 1, video_ad_tag);
            fetchVideo(3);
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
    }

    /**
     * Same lookup as ResUtils.getString, returning null when the resource is missing.
     */
    protected static String getString(Context context, String key) {
        try {
            // 从资源XML里面找指定名字的字符串
            int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
            return context.getString(resId);
        } catch (Exception e) {
            return null;
        }
    }


}
