package org.cocos2dx.plugin.firebase;

public final class R {
    private R() {}
}
