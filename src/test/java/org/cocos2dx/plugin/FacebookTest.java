/*
 * Checks the Facebook plugin against the LoginManager stub, whose device account decides whether
 * login works. Results from resultsOf are a code and an event name. The tests cover a login
 * followed by a mail request and a logout, a repeated login, and a login with no account.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lua.RunningGame;
import org.junit.Before;
import org.junit.Test;

public class FacebookTest extends RunningGame {
    private FBPlugin fb;

    @Before
    public void loadPlugin() {
        // LoginManager is a shared instance, so each test logs out and runs first to start with no
        // session.
        LoginManager.getInstance().logOut();
        run(0);
        fb = load(FBPlugin.class);
    }

    @Test
    public void loginGivesTheAccountThenMailThenLogoutEndsIt() {
        LoginManager.setDeviceAccount("1001", "Sam Player", "sam@example.com");
        fb.login();
        run(0);
        // The ID is the one set on the device account.
        assertEquals(Collections.singletonList("0 login"), resultsOf(fb));
        assertEquals("1001", fb.getID());
        assertTrue(fb.isLogined());

        fb.getMail();
        run(0);
        assertEquals(Arrays.asList("0 login", "0 mail"), resultsOf(fb));
        assertEquals("sam@example.com", fb.getEmail());

        // Logout clears the ID and, as the next test shows, adds no result.
        fb.logout();
        run(0);
        assertFalse(fb.isLogined());
        assertNull(fb.getID());
    }

    @Test
    public void aRepeatLoginIsReportedAndALogoutIsNot() {
        LoginManager.setDeviceAccount("1001", "Sam Player", "sam@example.com");
        fb.login();
        run(0);
        fb.login();
        run(0);
        // A second login while logged in is reported again as "0 login".
        assertEquals(Arrays.asList("0 login", "0 login"), resultsOf(fb));

        fb.logout();
        run(0);
        assertEquals(Arrays.asList("0 login", "0 login"), resultsOf(fb));
    }

    @Test
    public void loginWithNoAccountIsCancelledAndAsksNoMail() {
        // With no account the login ends with code 1; getMail then adds nothing.
        LoginManager.setDeviceAccount(null, null, null);
        fb.login();
        run(0);
        fb.getMail();
        run(0);
        assertEquals(Collections.singletonList("1 login"), resultsOf(fb));
        assertFalse(fb.isLogined());
    }
}
