/*
 * Password screen with two modes chosen by the s_code_key argument: 1 changes the password from
 * the old one, and 0 recovers it through phone and captcha. Recovery has two steps. A ViewSwitcher
 * first shows the phone and captcha fields, whose edits enable submit through verifyInputs, and
 * submit sends them through verifyCodeLogin. After setToken stores a token and switches to the
 * password fields, submit checks the new password and its repeat locally and sends them with the
 * token. The public methods below the divider are not called inside this class; they advance the
 * screen when results arrive.
 */
package com.tellalix.thermometer.module.setting.fragment;

import rx.functions.Func2;
import rx.Observable;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.callback.SimpleTextWatcher;
import com.tellalix.thermometer.callback.SpacedTextWatcher;
import com.tellalix.thermometer.module.account.presenter.LoginPresenter;
import com.tellalix.thermometer.module.account.view.AccountActivity;
import com.tellalix.thermometer.module.home.activity.HomeActivity;
import com.tellalix.thermometer.service.BleService;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.Countdown;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.view.PasswordEditText;

/**
 * 设置密码
 */
public class PasswordFragment extends BaseFragment implements View.OnClickListener {

    private ViewSwitcher switcher;

    /**
     * In recovery mode both fields hold the new password, the second one as its repeat; in change
     * mode they hold the old and the new password.
     */
    private PasswordEditText oldPwdEdit, newPwdEdit;
    private EditText phoneEdit, captchaEdit;
    private Button confirmButton, captchaButton;

    /**
     * 业务层
     */
    private LoginPresenter presenter;

    /**
     * 找回密码的Token值
     */
    private String token;

    /**
     * 0 selects recovery through phone and captcha, and 1 selects changing the password from the
     * old one; updateMode and submit both read this value.
     */
    public static PasswordFragment newInstance(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("s_code_key", code);
        PasswordFragment passwordFragment = new PasswordFragment();
        passwordFragment.setArguments(bundle);

        return passwordFragment;
    }

    public PasswordFragment() {
        // Created in the constructor, before arguments or views exist, so a presenter is ready
        // before any click can arrive.
        presenter = new LoginPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_password;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        findViews(view);
        updateMode();
        bindListeners(view);
    }

    private void updateMode() {
        int code = getArguments().getInt("s_code_key");
        if (code == 0) {/*找回密码*/
            activity.setToolbarTitle(ResourceUtils.getString(R.string.string_pwd_back));
            // Child 1 holds the phone and captcha fields; submit stays disabled until verifyInputs
            // approves them.
            switcher.setDisplayedChild(1);
            oldPwdEdit.setHint(ResourceUtils.getString(R.string.string_new_pwd_hint));
            newPwdEdit.setHint(ResourceUtils.getString(R.string.string_new_pwd_again_hint));
            setSubmitEnabled(false);
        } else {/*重置*/
            activity.setToolbarTitle(ResourceUtils.getString(R.string.string_reset_pwd));
            // Child 0 holds the two password fields; in change mode submit is enabled at once, and
            // no local check runs before changePassword.
            switcher.setDisplayedChild(0);
            oldPwdEdit.setHint(ResourceUtils.getString(R.string.string_old_pwd_hint));
            newPwdEdit.setHint(ResourceUtils.getString(R.string.string_new_pwd_hint));
            setSubmitEnabled(true);
        }
    }

    private void findViews(View view) {
        switcher = (ViewSwitcher) view.findViewById(R.id.vs_root);
        activity.setNavigationIcon(R.drawable.icon_back);

        oldPwdEdit = (PasswordEditText) view.findViewById(R.id.ed_old_pwd);
        newPwdEdit = (PasswordEditText) view.findViewById(R.id.ed_new_pwd);
        confirmButton = (Button) view.findViewById(R.id.btn_sure);

        phoneEdit = (EditText) view.findViewById(R.id.et_cellphone);
        captchaEdit = (EditText) view.findViewById(R.id.ed_captcha);
        captchaButton = (Button) view.findViewById(R.id.btn_captcha);
    }

    private void bindListeners(View view) {
        confirmButton.setOnClickListener(this);
        captchaButton.setOnClickListener(this);

        // Phone text may contain spaces; getTrimmedText removes every one of them before
        // validation or sending.
        phoneEdit.addTextChangedListener(new SpacedTextWatcher(phoneEdit));
        SimpleTextWatcher inputsWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextEdited(CharSequence s, int start, int before, int count) {
                // Edits of the captcha or the phone both update the submit button.
                verifyInputs(getTrimmedText(phoneEdit), getTrimmedText(captchaEdit));
            }
        };
        captchaEdit.addTextChangedListener(inputsWatcher);
        phoneEdit.addTextChangedListener(inputsWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure://确定
                ResourceUtils.hideKeyboard(activity);
                submit();

                break;
            case R.id.btn_captcha://验证码
                ResourceUtils.hideKeyboard(activity);
                String phoneNo = getTrimmedText(phoneEdit);
                // The phone number is sent without a local format check, and bindToLifecycle ties
                // the request to this fragment's lifecycle.
                presenter.sendResetCode(phoneNo, bindToLifecycle());
                break;
        }
    }

    private void submit() {
        String oldPwd = getTrimmedText(oldPwdEdit);
        String newPwd = getTrimmedText(newPwdEdit);

        // Code 1 uses the logged-in uid with old and new password; every other code goes through
        // the recovery steps.
        if (getArguments().getInt("s_code_key") == 1) {/*重置*/
            presenter.changePassword(ResourceUtils.getUid(),
                    oldPwd, newPwd, bindToLifecycle());
        } else {/*找回密码*/
            // Child 1 means no token has arrived yet, so the phone and captcha are verified first;
            // once setToken switches to child 0, the same button validates the new passwords
            // instead.
            if (switcher.getDisplayedChild() == 1) {
                String captcha = getTrimmedText(captchaEdit);
                String phoneNo = getTrimmedText(phoneEdit);
                presenter.verifyCodeLogin(phoneNo, captcha, bindToLifecycle());

            } else validatePasswords(oldPwd, newPwd);
        }
    }

    /**
     * 修改新密码
     */
    private void validatePasswords(String oldPwd, String newPwd) {
        /*初步验证*/
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            showToast(ResourceUtils.getString(R.string.string_password_not_hint));
            return;
        }

        // Length is counted after all spaces are removed: "12 34 5" becomes "12345", 5 characters,
        // and is rejected.
        if (oldPwd.length() < 6 || newPwd.length() < 6) {
            showToast(ResourceUtils.getString(R.string.string_password_length_hint));
            return;
        }

        // In recovery the two fields are the new password and its repeat, so they must be equal.
        if (!oldPwd.equals(newPwd)) {
            showToast(ResourceUtils.getString(R.string.string_pwd_comparison_hint));
            return;
        }

        // Only oldPwd is sent, since it equals newPwd here; token is null unless setToken has run.
        presenter.resetPassword(token, oldPwd, bindToLifecycle());
    }

    private void showToast(String msg) {
        SnackbarUtils.show(activity, msg);
    }

    /**
     * 获取TextView的中值，并去除空格
     */
    private String getTrimmedText(EditText editText) {
        // Removes every space, not only those at the ends: "138 0013 8000" gives "13800138000",
        // while tabs and other whitespace remain.
        return editText.getText().toString().replace(" ", "");
    }

    //    ---------------------------------- 公用方法 --------------------------------------

    /**
     * show captcha countdown
     */
    public void startCaptchaCountdown() {
        Countdown countdown = new Countdown(captchaButton,
                activity.getString(R.string.string_send_captcha), 60, 1);
        countdown.setOnFinishListener(new Countdown.OnFinishListener() {
            @Override
            public void onCountdownFinished() {
                // When the countdown ends, the button shows the resend text instead of the send
                // text.
                captchaButton.setText(R.string.string_resend_captcha);
            }
        });
        countdown.start();
    }

    /**
     * 给token赋值
     */
    public void setToken(String token) {
        this.token = token;
        // Moves recovery from captcha entry to password entry and enables submit, which until now
        // depended on the captcha check.
        switcher.setDisplayedChild(0);
        setSubmitEnabled(true);
    }


    /**
     * 找回密码成功
     */
    public void onFindPwdSucceed() {
        Toast.makeText(activity, ResourceUtils.getString(R.string.string_find_pwd_succeed_hint), Toast.LENGTH_SHORT).show();
        popFragment();
    }

    /**
     * 重置密码成功
     */
    public void onResetPwdSucceed() {
        Toast.makeText(activity, ResourceUtils.getString(R.string.string_reset_pwd_succeed_hint), Toast.LENGTH_SHORT).show();
        // Clears both the SharedPrefsUtils store and the prefs returned by ResourceUtils.getPrefs
        // before it opens AccountActivity, stops BleService and closes this activity and
        // HomeActivity.
        SharedPrefsUtils.clearAll(activity);

        ResourceUtils.getPrefs(activity).clear().apply();
        startActivity(new Intent(activity, AccountActivity.class));
        activity.stopService(new Intent(activity, BleService.class));
        ActivityStack.getInstance().finishActivity(activity);
        ActivityStack.getInstance().finishActivityByClass(HomeActivity.class);
    }

    /**
     * 实时监听
     */
    private void verifyInputs(String phoneNo, String captcha) {
        // combineLatest over two single-value Observables emits exactly one Boolean for the
        // current pair, so each edit triggers one fresh check.
        Observable.combineLatest(
                Observable.just(phoneNo), Observable.just(captcha),
                new Func2<String, String, Boolean>() {
                    @Override
                    public Boolean call(String phoneNo, String captcha) {
                        // Enabled only for a non-empty phone that ResourceUtils.isMobileNumber
                        // accepts and a captcha of at least 6 characters: captcha "12345" keeps
                        // submit disabled, and "123456" enables it.
                        return !TextUtils.isEmpty(phoneNo) && !TextUtils.isEmpty(captcha) &&
                                ResourceUtils.isMobileNumber(phoneNo) && captcha.length() >= 6;
                    }
                }).compose(bindToLifecycle()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onInputsVerified((Boolean) o);
                    }

                    public void onInputsVerified(Boolean isEnabled) {
                        setSubmitEnabled(isEnabled.booleanValue());
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onVerifyError((Throwable) o);
                    }

                    // Errors are ignored, so the button keeps its previous state.
                    public void onVerifyError(Throwable throwable) {
                    }
                });
    }

    /**
     * 设置确定按钮是否允许点击
     *
     * @param isEnabled 是否允许点击
     */
    private void setSubmitEnabled(boolean isEnabled) {
        // The background changes together with the enabled state, so a disabled button also looks
        // disabled.
        if (isEnabled) {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.selector_eixt_login_bg);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.widget_disable);
        }
    }
}
