package com.evteren.ads.applovin;

public final class R {
    private R() {}
}
