/*
 * Covers SplashActivity started from the launcher intent. After 3500 ms of looper time it finishes
 * and opens a screen chosen from the cached account and baby. With nobody signed in that is
 * AccountActivity; signed in without a baby it is BabyInfoEditActivity, plus FirstStartService;
 * otherwise it is HomeActivity. The last two tests check that a recreate during the delay starts
 * exactly one screen and that back starts none.
 */
package com.tellalix.thermometer.module.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.module.account.view.AccountActivity;
import com.tellalix.thermometer.module.account.view.BabyInfoEditActivity;
import com.tellalix.thermometer.service.FirstStartService;
import com.tellalix.thermometer.store.AppCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Uses the package's launch intent so the splash starts as the launcher would start it.
     */
    private static Activity splash() {
        return AppHost.start(AppHost.app().getPackageManager()
                .getLaunchIntentForPackage(AppHost.app().getPackageName()));
    }

    /** The screen the splash opens once its time is up; the splash itself closes. */
    private static String leadsTo(Activity splash) {
        // Advances the main looper 3500 ms so the splash's delay runs out before the next started
        // activity is read.
        AppHost.idle(3500);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByTheStoredAccountAndBaby() {
        AppHost.server();
        Activity splash = splash();
        // With no account signed in, the splash starts no service at all.
        assertNull(shadowOf(splash).getNextStartedService());
        assertEquals(AccountActivity.class.getName(), leadsTo(splash));

        AppHost.signIn(AppHost.newPhone());
        // Clears the cached baby so the signed-in account counts as having none.
        AppCache.saveBabyInfo(AppHost.app(), null);
        splash = splash();
        assertEquals(FirstStartService.class.getName(),
                shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertEquals(BabyInfoEditActivity.class.getName(), leadsTo(splash));

        // A fresh sign-in, whose cached baby is not cleared here, so a full launch reaches
        // HomeActivity.
        AppHost.signIn(AppHost.newPhone());
        assertEquals(HomeActivity.class, AppHost.launch().getClass());
    }

    @Test
    public void aSplashRecreatedDuringItsDelayOpensTheNextScreenOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName())).setup();
        // Recreates 1000 ms into the delay, while the first instance's timer is still pending.
        AppHost.idle(1000);
        splash.recreate();
        AppHost.idle(3500);
        // Starts are recorded on the application and each read consumes one, so non-null then null
        // means exactly one screen opened across the two instances.
        assertNotNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void backDuringTheSplashStartsNothing() {
        Activity splash = splash();
        // Back before the delay ends: the splash finishes and the later timer must start nothing.
        splash.onBackPressed();
        AppHost.idle(3500);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
