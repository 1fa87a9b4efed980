/*
 * Runs the login screen: it reads an account and password, asks LoginPresenter to log in, and
 * reacts to the result. A click on login shows a loading dialog before the request is sent.
 * onLoginSuccess and onLoginFailed both dismiss that dialog. On failure the error is reported. On
 * success TraceServiceImpl is restarted and, after a short timer, either the home screen or
 * baby-info editing opens, depending on whether the baby info is complete. Register and
 * forgot-password clicks open RegisterFragment or PasswordFragment instead.
 */
package com.tellalix.thermometer.module.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observable;

import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.callback.SpacedTextWatcher;
import com.tellalix.thermometer.module.account.presenter.LoginPresenter;
import com.tellalix.thermometer.module.home.activity.HomeActivity;
import com.tellalix.thermometer.module.setting.fragment.PasswordFragment;
import com.tellalix.thermometer.service.TraceServiceImpl;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.view.PasswordEditText;
import com.tellalix.thermometer.widget.dialog.LoadingDialog;

import java.util.concurrent.TimeUnit;

/**
 * 登录
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

	private EditText accountInput;
	private PasswordEditText passwordInput;
	private LinearLayout accountPwdLayout;
	private Button registerButton;
	private Button loginButton;
	private TextView forgetPwdText;

	private LoadingDialog loadingDialog;
	/**
	 * Built during field initialisation with this fragment, so it already exists before initViews
	 * runs.
	 */
	private LoginPresenter presenter = new LoginPresenter(this);

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	protected void initViews(View view, Bundle saveInstanceState) {
		activity.setToolbarTitle(ResourceUtils.getString(R.string.string_login));
		activity.clearNavigationIcon();

		accountInput = view.findViewById(R.id.ed_input_account);
		passwordInput = view.findViewById(R.id.ed_input_pwd);
		accountPwdLayout = view.findViewById(R.id.ll_account_pwd);
		registerButton = view.findViewById(R.id.btn_regist);
		loginButton = view.findViewById(R.id.btn_login);
		forgetPwdText = view.findViewById(R.id.tv_forget_pwd);

		loadingDialog = new LoadingDialog(activity);

		bindListeners();
	}

	private void bindListeners() {
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);

		accountInput.addTextChangedListener(new SpacedTextWatcher(accountInput));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_login;
	}

	@Override
	public void onClick(View view) {
		// Both fields are read on every click, including register and forgot-password clicks.
		// Spaces are stripped, so "138 0013 8000" becomes "13800138000".
		String account = accountInput.getText().toString().replace(" ", "");
		String password = passwordInput.getText().toString().replace(" ", "");

		switch (view.getId()) {
		case R.id.btn_regist:
			ResourceUtils.hideKeyboard(activity);
			startFragmentForResult(RegisterFragment.newInstance());
			break;

		case R.id.btn_login:
			// 开启弹框
			ResourceUtils.hideKeyboard(activity);
			loadingDialog.show();
			// The third argument is null, and the request is tied to this fragment through
			// bindToLifecycle.
			presenter.login(account, password, null, bindToLifecycle());
			break;

		case R.id.tv_forget_pwd:
			ResourceUtils.hideKeyboard(activity);
			startFragmentForResult(PasswordFragment.newInstance(0));
			break;

		}

	}

	public void onLoginSuccess(final boolean isCompleteBabyInfo) {
		hideLoading();
		SnackbarUtils.show(activity,
				ResourceUtils.getString(R.string.string_login_succeed));

		// 重置服务状态
		TraceServiceImpl.shouldStop = false;
		ResourceUtils.getContext().startService(new Intent(ResourceUtils.getContext(), TraceServiceImpl.class));

		// 延迟跳转
		Observable.timer(30L, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(new SimpleSubscriber() {

					@Override
					public void onNext(Object o) {
						// The Object is cast to Long because Observable.timer emits a single Long,
						// 0; navigateNext ignores the value.
						navigateNext((Long) o);
					}

					public void navigateNext(Long aLong) {
						// True opens HomeActivity and false opens BabyInfoEditActivity; either way
						// the current activity is then finished through ActivityStack.
						if (isCompleteBabyInfo) {
							// 完成登录，到首页
							ActivityCompat.startActivity(activity, new Intent(activity, HomeActivity.class),
									null);
						} else {
							// 跳转到BabyInfoEditActivity
							ActivityCompat.startActivity(activity, new Intent(activity, BabyInfoEditActivity.class),
									null);
						}

						// 关闭Activity
						ActivityStack.getInstance().finishActivity(activity);
					}
				});
	}

	public void onLoginFailed(String error) {
		hideLoading();
		SnackbarUtils.show(this.activity, error);
	}

	public void hideLoading() {
		// loadingDialog is null until initViews runs, and dismiss is skipped when the dialog is
		// not showing, so a second call does nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

}
