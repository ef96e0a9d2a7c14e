/*
 * Checks the attribution plugin. Conversion data set on AppsFlyerLib before loading comes back
 * from getAttribute as JSON, and the UID is non-empty and equal across two loaded instances.
 * logEvent logs a named event with its data, turns tid, price and currency into af_purchase, and
 * skips JSON having neither.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;

import java.util.Collections;

import org.cocos2dx.lua.RunningGame;
import org.junit.Test;

public class AttributionTest extends RunningGame {

    @Test
    public void uidEventsAndConversionData() {
        AppsFlyerLib.setConversionData(Collections.singletonMap("af_status", "Organic"));
        AppsflyerPlugin af = load(AppsflyerPlugin.class);
        run(0);
        // The conversion data sits statically on AppsFlyerLib, so it is reset once this plugin has
        // run.
        AppsFlyerLib.setConversionData(null);
        assertFalse(af.getUID().isEmpty());
        assertEquals(af.getUID(), load(AppsflyerPlugin.class).getUID());
        assertEquals("{\"af_status\":\"Organic\"}", af.getAttribute());

        af.logEvent("{\"event\":\"level_up\",\"data\":{\"level\":12}}");
        af.logEvent("{\"tid\":\"order-1\",\"price\":4.99,\"currency\":\"USD\"}");
        af.logEvent("{\"event\":\"neither\"}");
        assertTrue(logs("AppsFlyer").contains("logEvent level_up {level=12}"));
        assertTrue(logs("AppsFlyer").contains("logEvent af_purchase {af_content_id=order-1, af_currency=USD, af_revenue=4.99}"));
        assertFalse(logs("AppsFlyer").stream().anyMatch(l -> l.contains("neither")));
    }
}
