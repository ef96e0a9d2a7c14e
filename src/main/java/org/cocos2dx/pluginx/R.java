package org.cocos2dx.pluginx;

public final class R {
	private R() {}
}
