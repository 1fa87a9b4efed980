/*
 * Runs the registration screen. The captcha button asks LoginPresenter to send a verification code
 * to the entered phone number, and the sure button submits the phone number, code and password to
 * its register method. onRegisterSuccess shows a toast, opens BabyInfoEditActivity and finishes
 * the current activity, while onRegisterFailed only shows a toast. startCountdown runs a Countdown
 * on the captcha button and switches the button's text to the resend string when it ends.
 */
package com.tellalix.thermometer.module.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.callback.SpacedTextWatcher;
import com.tellalix.thermometer.module.account.presenter.LoginPresenter;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.Countdown;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.view.PasswordEditText;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

	private EditText phoneInput;
	private EditText captchaInput;
	private Button captchaButton;
	private PasswordEditText passwordInput;
	private Button registerButton;

	/**
	 * Constructed with this fragment during field initialisation, as in LoginFragment.
	 */
	private LoginPresenter presenter = new LoginPresenter(this);

	public static RegisterFragment newInstance() {
		return new RegisterFragment();
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		activity.setToolbarTitle(ResourceUtils.getString(R.string.string_register));
		activity.setNavigationIcon(R.drawable.icon_back);

		phoneInput = view.findViewById(R.id.et_cellphone);
		captchaInput = view.findViewById(R.id.ed_captcha);
		captchaButton = view.findViewById(R.id.btn_captcha);
		passwordInput = view.findViewById(R.id.ed_pwd);
		registerButton = view.findViewById(R.id.btn_sure);

		bindListeners();
	}

	private void bindListeners() {
		captchaButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		phoneInput.addTextChangedListener(new SpacedTextWatcher(phoneInput));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_register;
	}

	@Override
	public void onClick(View v) {
		// All three inputs are read with spaces removed on every click, whichever button was
		// pressed.
		String strPhone = phoneInput.getText().toString().replace(" ", "");
		String strPassword = passwordInput.getText().toString().replace(" ", "");
		String strVerifyCode = captchaInput.getText().toString().replace(" ", "");

		switch (v.getId()) {
		case R.id.btn_sure:
			ResourceUtils.hideKeyboard(activity);
			// Nothing is validated here, so empty inputs reach the presenter as empty strings.
			presenter.register(strPhone, strVerifyCode, strPassword, "");
			break;

		case R.id.btn_captcha:
			// 隐藏键盘
			ResourceUtils.hideKeyboard(activity);
			// Only the phone number is used here; the typed code and password are ignored.
			presenter.sendVerifyCode(strPhone);
			break;

		default:
			break;
		}
	}

	public void onRegisterSuccess() {
		Toast.makeText(getBaseActivity(), R.string.string_registered_successfully, Toast.LENGTH_SHORT).show();
		// 跳转到BabyInfoEditActivity
		ActivityCompat.startActivity(activity, new Intent(activity, BabyInfoEditActivity.class), null);
		// 关闭Activity
		ActivityStack.getInstance().finishActivity(activity);
	}

	public void onRegisterFailed() {
		Toast.makeText(getBaseActivity(), "注册失败", Toast.LENGTH_SHORT).show();
	}

	/** 倒计时 */
	public void startCountdown() {
		// A new Countdown is created on each call, labelled with the send-captcha string.
		Countdown countdown = new Countdown(captchaButton, activity.getString(R.string.string_send_captcha), 60, 1);
		countdown.setOnFinishListener(new Countdown.OnFinishListener() {
			@Override
			public void onCountdownFinished() {
				// Once the countdown ends, the button shows the resend text instead of the initial
				// send text.
				captchaButton.setText(R.string.string_resend_captcha);
			}
		});
		countdown.start();
	}
}
