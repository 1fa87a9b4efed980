package com.tellalix.thermometer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tellalix.thermometer.module.account.view.AccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as its manifest declares it, against the server stand-in, prints the
 * screen it reaches and saves a screenshot of it in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    @Test
    public void startsAtTheLoginScreenWithoutAnAccount() throws Exception {
        AppHost.server();
        // Each Robolectric test starts with empty preferences, so no account is stored.
        Activity screen = AppHost.launch();
        // The screenshot is saved before the assertion, so it exists for a failed run too.
        System.out.println("Reached " + screen.getClass().getSimpleName() + ", screenshot "
                + AppHost.screenshot(screen, "start").getPath());
        assertEquals(AccountActivity.class, screen.getClass());
    }
}
