package com.tellalix.thermometer.callback;

import com.tellalix.comm_library.utils.LogUtils;

import rx.Subscriber;

/**
 * Subscriber with nothing to do by default; callers override what they need.
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    /**
     * Errors are only logged here; override to react to a failure.
     */
    @Override
    public void onError(Throwable e) {
        LogUtils.error("SimpleSubscriber", String.valueOf(e));
    }

    @Override
    public void onNext(T t) {
    }
}
