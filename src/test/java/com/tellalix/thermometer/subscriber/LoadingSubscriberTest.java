/*
 * Checks LoadingSubscriber against PublishSubject sources in a set-up Activity. A LoadingDialog
 * shows while the subscription runs and hides on completion, and results go to the ResultListener.
 * Cancelling the dialog unsubscribes from the source. Errors become toasts: an IOException shows
 * the generic comm-error string, and any other error shows its message.
 */
package com.tellalix.thermometer.subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.widget.dialog.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class LoadingSubscriberTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        // Runs everything posted to the main looper, so dialog changes have happened before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDialogWhileRunningAndHandsOnResults() {
        final List<String> results = new ArrayList<>();
        PublishSubject<String> source = PublishSubject.create();
        source.subscribe(new LoadingSubscriber<String>(new ResultListener<String>() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }
        }, activity));
        idle();
        // The dialog must be up as soon as the subscription starts, before any item arrives.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());

        source.onNext("36.8");
        source.onCompleted();
        idle();
        // Each onNext value reaches onResult, and completion hides the dialog.
        assertEquals("[36.8]", results.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorsAreToastedAndCancelUnsubscribes() {
        PublishSubject<String> source = PublishSubject.create();
        // A null listener is accepted when no results are needed.
        LoadingSubscriber<String> subscriber = new LoadingSubscriber<>(null, activity);
        source.subscribe(subscriber);
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(subscriber.isUnsubscribed());
        // Cancelling must both unsubscribe the subscriber and leave the subject with no observers.
        assertFalse(source.hasObservers());

        rx.Observable.<String>error(new IOException("timeout"))
                .subscribe(new LoadingSubscriber<String>(null, activity, false));
        // An IOException shows the string_comm_error text, not its own message.
        assertEquals(ResourceUtils.getString(R.string.string_comm_error), ShadowToast.getTextOfLatestToast());
        rx.Observable.<String>error(new IllegalStateException("wrong password"))
                .subscribe(new LoadingSubscriber<String>(null, activity, false));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }
}
