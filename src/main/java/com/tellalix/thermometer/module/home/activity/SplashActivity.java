/*
 * Shows the launch screen for three seconds, then routes the user by locally stored ids. No user
 * id leads to the account screen, a user id without a baby id leads to the baby info editor, and
 * both lead to HomeActivity. FirstStartService is started at once when a user id exists. The timer
 * is bound to the activity lifecycle and a back press sets skipNavigation, so leaving early opens
 * nothing.
 */
package com.tellalix.thermometer.module.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.module.account.view.AccountActivity;
import com.tellalix.thermometer.module.account.view.BabyInfoEditActivity;
import com.tellalix.thermometer.service.FirstStartService;
import com.tellalix.thermometer.util.ResourceUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 启动页
 */

public class SplashActivity extends RxAppCompatActivity {

    /**
     * Counted in seconds, per the TimeUnit passed to Observable.timer.
     */
    private final long splashDelay = 3;
    /**
     * Set by onBackPressed and checked when the timer fires, so a back press just before then,
     * while the activity is finishing but not yet destroyed, still opens nothing.
     */
    private boolean skipNavigation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startFirstStartService();
        scheduleNavigation();
    }

    private void startFirstStartService() {
        if (!TextUtils.isEmpty(ResourceUtils.getUid())) {
            FirstStartService.start(this);
        }
    }

    private void scheduleNavigation() {
        // The timer emits once after 3 seconds on the main thread, unless the screen is destroyed
        // first; the emitted value is ignored.
        Observable.timer(splashDelay, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .compose(this.<Long>bindToLifecycle())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        navigate((Long) o);
                    }

                    public void navigate(Long o) {
                        if (!skipNavigation) {
                            if (TextUtils.isEmpty(ResourceUtils.getUid())) {
                                startActivity(new Intent(SplashActivity.this, AccountActivity.class));
                            } else {
                                if (isBabyInfoEmpty()) {
                                    startActivity(new Intent(SplashActivity.this, BabyInfoEditActivity.class));
                                } else {
                                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                }
                            }
                            // The splash finishes after starting any target, so pressing back on
                            // the next screen does not return here.
                            finish();
                        }
                    }


                });
    }

    /**
     * True when no baby id is stored, which sends a logged-in user to fill in baby info before
     * reaching the home screen.
     */
    private boolean isBabyInfoEmpty() {
        // 判断本地是否有值
        return TextUtils.isEmpty(ResourceUtils.getBid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        skipNavigation = true;
        finish();
    }
}
