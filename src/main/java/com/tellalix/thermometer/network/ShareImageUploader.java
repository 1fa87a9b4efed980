package com.tellalix.thermometer.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Hands the captured share image on to a share once its file is there.
 */
public class ShareImageUploader {

    /**
     * Emits the image's path, or fails when the capture left no file.
     */
    public static Observable<String> create(Context context, final String path) {
        // fromCallable defers the check until subscription, so a file written after create() still
        // counts.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // A null, empty or directory path also fails, reaching onError as a
                // FileNotFoundException.
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    throw new FileNotFoundException(path);
                }
                return path;
            }
        });
    }
}
