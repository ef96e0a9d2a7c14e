package org.elvavex.lib;

public final class R {
    private R() {}
}
