/*
 * Runs an Observable's work on the io scheduler and delivers its results to the Android main
 * thread, either through a reusable transformer or a one-call subscribe helper.
 */
package com.tellalix.thermometer.util;

import rx.Observable;

public class RxUtils {


    public static void subscribe(Observable observable, rx.functions.Action1 action1) {
        observable.compose(schedulerTransformer()).subscribe(action1);
    }



    public static <T> Observable.Transformer<T,T>schedulerTransformer(){
        return new Observable.Transformer<T,T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                // Unsubscription also happens on io, so teardown work stays off the main thread.
                return tObservable.subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

}
