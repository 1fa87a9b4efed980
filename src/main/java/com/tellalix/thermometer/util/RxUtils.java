package com.tellalix.thermometer.util;

import a.c_2;

public class RxUtils {


    /**
     * Applies the shared scheduler transformer, then subscribes with the given action.
     */
    public static void subscribe(c_2 observable, a.c.b action1) {
        observable.a(schedulerTransformer()).a(action1);
    }



    public static <T> c_2.c<T,T>schedulerTransformer(){
        return new c_2.c<T,T>() {
            @Override
            public c_2<T> call(c_2<T> tObservable) {
                // The first two scheduler switches use the same scheduler; the third one sets
                // where results are delivered.
                return tObservable.b(a.h.a_2.b()).c(a.h.a_2.b())
                        .a(a.a.b.a_2.a());
            }
        };
    }

}
