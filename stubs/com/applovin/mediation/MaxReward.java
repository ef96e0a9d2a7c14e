// Stand-in for AppLovin MAX's MaxReward: the project only passes it along.
package com.applovin.mediation;

public interface MaxReward {
}
