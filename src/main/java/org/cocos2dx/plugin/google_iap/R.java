package org.cocos2dx.plugin.google_iap;

public final class R {
	private R() {}
}
