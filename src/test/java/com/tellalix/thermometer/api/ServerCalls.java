package com.tellalix.thermometer.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tellalix.thermometer.AppConfig;
import com.tellalix.thermometer.server.ServerStandIn;

import java.util.function.Consumer;

import rx.Observer;

/**
 * For tests: points the app at the shared server stand-in, and waits for a call's result while
 * running the main looper, where results arrive.
 */
public class ServerCalls {

    public static ServerStandIn useStandIn() {
        ServerStandIn standIn = ServerStandIn.shared();
        // Set again on every call, before any screen reads it.
        AppConfig.serverAddress = standIn.address();
        return standIn;
    }

    /** The call's value; fails when the call ends in an error. */
    @SuppressWarnings("unchecked")
    public static <T> T value(Consumer<Observer> call) {
        Object result = result(call);
        if (result instanceof Throwable) {
            throw new AssertionError(result);
        }
        return (T) result;
    }

    /** The message of the error the call ends with; fails when it succeeds. */
    public static String error(Consumer<Observer> call) {
        Object result = result(call);
        if (!(result instanceof Throwable)) {
            fail("no error but " + result);
        }
        return ((Throwable) result).getMessage();
    }

    private static Object result(Consumer<Observer> call) {
        // [0] holds the last value or the error; [1] turns true on completion or error.
        final Object[] result = {null, false};
        call.accept(new Observer<Object>() {
            @Override
            public void onCompleted() {
                result[1] = true;
            }

            @Override
            public void onError(Throwable e) {
                result[0] = e;
                result[1] = true;
            }

            @Override
            public void onNext(Object t) {
                // With several values the last one wins; completion without any leaves null.
                result[0] = t;
            }
        });
        // Results come through the main looper, which runs only during waitFor's idling.
        waitFor(() -> (Boolean) result[1]);
        return result[0];
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // The 30 s deadline is wall-clock time. idle() runs only tasks already due and never moves
        // the looper clock, so delayed work needs idleFor.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
