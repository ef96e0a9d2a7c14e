// Stand-in for AppLovin MAX's MaxAd, an ad served by AppLovin's servers: only the members this project calls.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
