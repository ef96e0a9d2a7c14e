// Shared load/show logic of the AppLovin MAX stand-in's full-screen ads (no ad network is reached):
// a load fills at once with an ad of the unit, a show plays it; every callback is posted to the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    final Handler handler = new Handler(Looper.getMainLooper());
    final MaxAd ad;
    MaxAdListener listener;
    private boolean ready;

    FullscreenAd(final String adUnitId) {
        ad = new MaxAd() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }
        };
    }

    public void loadAd() {
        Log.i("AppLovinSdk", "loadAd " + ad.getAdUnitId());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String placement) {
        Log.i("AppLovinSdk", "showAd " + ad.getAdUnitId() + " " + placement);
        if (!ready) {
            final MaxError error = new MaxError() {
                @Override
                public String getMessage() {
                    return "Ad " + ad.getAdUnitId() + " is not ready";
                }
            };
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdDisplayFailed(ad, error);
                    }
                }
            });
            return;
        }
        ready = false;
        // All display callbacks run in one posted task here; real MAX spreads them over the time
        // the ad is on screen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                    played(listener);
                    listener.onAdHidden(ad);
                }
            }
        });
    }

    /** Called between onAdDisplayed and onAdHidden; rewarded ads report the reward here. */
    void played(MaxAdListener current) {
    }
}
