// Stand-in for AppLovin MAX's MaxError: only the members this project calls.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
