// Stand-in for the AppLovin SDK's configuration passed on initialization: the project reads nothing from it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
