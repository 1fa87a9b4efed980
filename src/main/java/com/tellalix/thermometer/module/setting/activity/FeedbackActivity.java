/*
 * Feedback screen that collects a phone number, a QQ number and free text, passes them to a
 * FeedbackContract.View2 object for submission, and reacts to its success or failure callbacks.
 * preInit builds a FeedbackPresenter around this activity. The presenter field is filled only
 * through setPresenter, and both onClick and onDestroy depend on it. On success a snackbar
 * appears, and the screen is closed through ActivityStack after a 150 ms timer on the main thread
 * that is tied to the activity lifecycle.
 */
package com.tellalix.thermometer.module.setting.activity;

import rx.Observable;

import android.view.View;
import android.widget.EditText;

import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseViewActivity;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.module.setting.contract.FeedbackContract;
import com.tellalix.thermometer.module.setting.presenter.FeedbackPresenter;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.concurrent.TimeUnit;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseViewActivity implements View.OnClickListener, FeedbackContract.Presenter {

    private EditText contentEdit, phoneEdit, qqEdit;

    /**
     * Receives submitFeedback from the save button and execute from onDestroy; it stays null until
     * setPresenter runs.
     */
    private FeedbackContract.View2 presenter;

    @Override
    public int getInnerLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onLoadContent() {
        showContent();
        setToolbarTitle(ResourceUtils.getString(R.string.string_feedback));

        contentEdit = (EditText) findViewById(R.id.ed_content);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        qqEdit = (EditText) findViewById(R.id.ed_qq);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void preInit() {
        // The new FeedbackPresenter is not kept here; the reference this activity uses later
        // arrives through setPresenter.
        new FeedbackPresenter(this);
    }

    @Override
    public void onCreateFinished() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                ResourceUtils.hideKeyboard(FeedbackActivity.this);
                // Arguments go phone, QQ, content, matching the phone, qq, content order
                // of submitFeedback; all three are trimmed and may be empty.
                presenter.submitFeedback(getInputText(phoneEdit), getInputText(qqEdit), getInputText(contentEdit));
                break;
        }
    }

    private String getInputText(EditText editText){
        // trim removes only leading and trailing whitespace, so a field holding just spaces yields
        // an empty string, and inner spaces in a phone number survive.
        return editText.getText().toString().trim();
    }

    @Override
    public void onFeedbackSubmitted() {
        SnackbarUtils.show(FeedbackActivity.this,
                ResourceUtils.getString(R.string.string_commit_succeed_hint));

        // The close waits 150 ms after the snackbar is shown; bindToLifecycle unsubscribes on the
        // matching lifecycle event, so a timer still pending when the activity goes away never
        // calls finishActivity.
        Observable.timer(150L, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new SimpleSubscriber() {
            @Override public void onNext(Object o) {
                onTimerFinished((Long)o);
            }

            public void onTimerFinished(Long aLong) {
                ActivityStack.getInstance().finishActivity(FeedbackActivity.this);
            }

        });
    }

    @Override
    public void setPresenter(FeedbackContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(String localizeMsg) {
        // The message is shown as passed and the screen stays open, so the user can edit the
        // fields and press save again.
        SnackbarUtils.show(FeedbackActivity.this, localizeMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.execute();
    }
}
