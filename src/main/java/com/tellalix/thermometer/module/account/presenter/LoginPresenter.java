/*
 * Handles registration, password login, verification-code login, code requests and password
 * changes for three account screens, and checks most input locally before any network call. Each
 * constructor fills only one view field, so an instance may only call the methods that use that
 * screen: register and sendVerifyCode use the register screen, login uses the login screen, and
 * the rest use the password screen. Password login continues as a chain: save the credentials and
 * uid, fetch the bound device, then, if a bid exists, fetch the baby profile and its alarm
 * settings before reporting success.
 */
package com.tellalix.thermometer.module.account.presenter;

import rx.Observable;

import android.app.Activity;
import android.text.TextUtils;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.subscriber.LoadingSubscriber;
import com.tellalix.thermometer.subscriber.ResultListener;
import com.tellalix.thermometer.callback.SimpleSubscriber;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.entity.net.UserDeviceInfoBean;
import com.tellalix.thermometer.entity.other.UserInfo;
import com.tellalix.thermometer.module.account.model.AccountModel;
import com.tellalix.thermometer.module.account.view.LoginFragment;
import com.tellalix.thermometer.module.account.view.RegisterFragment;
import com.tellalix.thermometer.module.setting.fragment.PasswordFragment;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.LinkedHashMap;

public class LoginPresenter {

	private RegisterFragment registerView;
	private LoginFragment loginView;
	private PasswordFragment passwordView;
	/**
	 * Holds the listener of the most recent request. Each method replaces it, so it references
	 * only the latest call's listener.
	 */
	private ResultListener callback;

	public LoginPresenter(RegisterFragment view) {
		this.registerView = view;
	}

	public LoginPresenter(LoginFragment view) {
		this.loginView = view;
	}

	public LoginPresenter(PasswordFragment view) {
		this.passwordView = view;
	}

	public void sendVerifyCode(String phone) {
		// Nothing is sent when the number is empty or not a mobile number, because isPhoneInvalid
		// has already shown the hint.
		if (!isPhoneInvalid(registerView.getBaseActivity(), phone)) {
			callback = new ResultListener<String>() {
				@Override
				public void onResult(String t) {
					// The countdown starts only once the code request reports a result.
					registerView.startCountdown();
				}
			};
			LoadingSubscriber<String> subscriber = new LoadingSubscriber<String>(
					callback, registerView.getBaseActivity());
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("mobile_number", phone);
			AccountModel.getInstance().sendVerifyCode(params, registerView.bindToLifecycle(), subscriber);
		}
	}

	/**
	 * Checks run in the order phone, verify code, password, so only the first problem is shown.
	 * tokenValue is passed through unchecked.
	 */
	public void register(final String phone, String verifyCode, final String password, String tokenValue) {
		boolean flag = isPhoneInvalid(registerView.getBaseActivity(), phone);
		if (!flag) {
			if (TextUtils.isEmpty(verifyCode)) {
				SnackbarUtils.show(registerView.getBaseActivity(), ResourceUtils.getString(R.string.string_captcha_not_hint));
			} else {
				flag = isPasswordInvalid(registerView.getBaseActivity(),
						password);
				if (!flag) {
					callback = new ResultListener<RegistLoginResultBean>() {
						@Override
						public void onResult(RegistLoginResultBean t) {
							// On success, the phone and plain password are cached as account info
							// and the server uid is stored under the UID preference key. A null
							// result counts as a failed registration.
							if (t != null) {
								UserInfo userInfo = new UserInfo();
								userInfo.setPhone(phone).setPwd(password);
								AppCache.saveAccountInfo(registerView.getBaseActivity(), userInfo);
								String uid = t.uid;
								SharedPrefsUtils.put(registerView.getBaseActivity(), "UID", uid);
								registerView.onRegisterSuccess();
							} else {
								registerView.onRegisterFailed();
							}
						}
					};
					LoadingSubscriber<RegistLoginResultBean> subscriber = 
								new LoadingSubscriber<RegistLoginResultBean>(callback,
										registerView.getBaseActivity());
					LinkedHashMap<String, String> params = 
							new LinkedHashMap<String, String>();
					params.put("mobile_number", phone);
					params.put("verify_code", verifyCode);
					params.put("pass_word", password);
					params.put("token_value", tokenValue);
					AccountModel.getInstance().register(params, registerView.bindToLifecycle(), subscriber);
				}
			}
		}
	}

	/**
	 * Unlike the other entry points, login calls hideLoading on the view when input is invalid,
	 * after the hint is shown. It also uses a plain SimpleSubscriber rather than a
	 * LoadingSubscriber.
	 */
	public void login(final String phone, final String password, final String tokenValue, Observable.Transformer transformer) {
		boolean flag = isPhoneInvalid(loginView.getBaseActivity(), phone);
		if (flag) {
			loginView.hideLoading();
		} else {
			flag = isPasswordInvalid(loginView.getBaseActivity(), password);
			if (flag) {
				loginView.hideLoading();
			} else {
				SimpleSubscriber subscriber = new SimpleSubscriber() {

					@Override
					public void onNext(Object obj) {
						// The result arrives as Object and is cast, so a value of another type
						// would throw ClassCastException here.
						handleLoginResult((RegistLoginResultBean) obj);
					}

					public void handleLoginResult(RegistLoginResultBean t) {
						if (t != null) {
							UserInfo userInfo = new UserInfo();
							userInfo.setPhone(phone).setPwd(password);
							AppCache.saveAccountInfo(loginView.getBaseActivity(), userInfo);
							String uid = t.uid;
							SharedPrefsUtils.put(loginView.getBaseActivity(), "UID", uid);
							// The bid may be empty. It decides, after the device check, whether
							// the baby profile and alarms are fetched.
							String bid = t.bid;
							//check device bind
							loadDeviceInfo(uid,bid);
						} else {
							loginView.onLoginFailed(ResourceUtils.getString(R.string.string_login_failed));
						}
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						// Request failures reach the view with a message derived from the
						// exception, whereas a null result uses the generic login-failed string.
						loginView.onLoginFailed(ResourceUtils.getErrorMessage(e));
					}
				};
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("mobile_number", phone);
				params.put("pass_word", password);
				params.put("token_value", tokenValue);
				AccountModel.getInstance().login(params, transformer, subscriber);
			}
		}
	}

	/**
	 * On success, the returned uid is passed to the password screen through setToken. A null
	 * result is ignored without any message.
	 */
	public void verifyCodeLogin(final String phone, String verifyCode, Observable.Transformer transformer) {
		if (!isPhoneInvalid(passwordView.getBaseActivity(), phone)) {
			if (TextUtils.isEmpty(verifyCode)) {
				SnackbarUtils.show(passwordView.getBaseActivity(), ResourceUtils.getString(R.string.string_captcha_not_hint));
			} else {
				callback = new ResultListener<RegistLoginResultBean>() {
					@Override
					public void onResult(RegistLoginResultBean t) {
						if (t != null) {
							passwordView.setToken(t.uid);
						}
					}
				};
				LoadingSubscriber<RegistLoginResultBean> subscriber = new LoadingSubscriber<RegistLoginResultBean>(
						callback, passwordView.getBaseActivity());
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("mobile_number", phone);
				params.put("verify_code", verifyCode);
				AccountModel.getInstance().loginByVerifyCode(params, transformer, subscriber);
			}
		}
	}

	public void sendResetCode(String phone, Observable.Transformer transformer) {
		if (!isPhoneInvalid(passwordView.getBaseActivity(), phone)) {
			callback = new ResultListener<String>() {
				@Override
				public void onResult(String t) {
					passwordView.startCaptchaCountdown();
				}
			};
			LoadingSubscriber<String> subscriber = new LoadingSubscriber<String>(callback, passwordView.getBaseActivity());
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("mobile_number", phone);
			AccountModel.getInstance().sendResetCode(params, transformer, subscriber);
		}
	}

	/**
	 * Checks run in order: the old password must be present and at least 6 characters, the new one
	 * likewise, and then the two must differ. For example, old "abc123" and new "abc123" pass the
	 * length checks but stop at the equality check. Unlike isPasswordInvalid, these lengths are
	 * taken untrimmed.
	 */
	public void changePassword(final String uid, String oldPwd, final String newPwd, Observable.Transformer transformer) {
		if (TextUtils.isEmpty(oldPwd)) {
			SnackbarUtils.show(passwordView.getBaseActivity(), ResourceUtils.getString(R.string.string_old_pwd_empty_hint));
		} else if (oldPwd.length() < 6) {
			SnackbarUtils.show(passwordView.getBaseActivity(), ResourceUtils.getString(R.string.string_old_pwd_length_hint));
		} else if (TextUtils.isEmpty(newPwd)) {
			SnackbarUtils.show(passwordView.getBaseActivity(), ResourceUtils.getString(R.string.string_new_pwd_empty_hint));
		} else if (newPwd.length() < 6) {
			SnackbarUtils.show(passwordView.getBaseActivity(), ResourceUtils.getString(R.string.string_new_pwd_length_hint));
		} else if (oldPwd.equals(newPwd)) {
			SnackbarUtils.show(passwordView.getBaseActivity(), ResourceUtils.getString(R.string.string_old_new_pwd_hint));
		} else {
			callback = new ResultListener<String>() {
				@Override
				public void onResult(String t) {
					// The cached password is updated only if account info is already cached, but
					// the view is told of success either way.
					UserInfo userInfo = AppCache.getAccountInfo(passwordView.getBaseActivity());
					if (userInfo != null) {
						userInfo.setPwd(newPwd);
						AppCache.saveAccountInfo(passwordView.getBaseActivity(), userInfo);
					}
					passwordView.onResetPwdSucceed();
				}
			};
			LoadingSubscriber<String> subscriber = new LoadingSubscriber<String>(callback, passwordView.getBaseActivity());
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("UID", uid);
			params.put("old_pass_word", oldPwd);
			params.put("new_pass_word", newPwd);
			AccountModel.getInstance().changePassword(params, transformer, subscriber);
		}
	}

	/**
	 * No input checks are made here; uid and password go to the server as given.
	 */
	public void resetPassword(String uid, String password, Observable.Transformer transformer) {
		callback = new ResultListener<String>() {
			@Override
			public void onResult(String t) {
				passwordView.onFindPwdSucceed();
			}
		};
		LoadingSubscriber<String> subscriber = new LoadingSubscriber<String>(callback, passwordView.getBaseActivity());
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("new_pass_word", password);
		params.put("UID", uid);
		AccountModel.getInstance().resetPassword(params, transformer, subscriber);
	}

	// returns true and shows a hint when the phone number is invalid
	private boolean isPhoneInvalid(Activity activity, String phoneNumber) {
		// Emptiness is checked before format, so a blank field gets the "not entered" hint rather
		// than the format hint.
		boolean invalid = false;
		if (TextUtils.isEmpty(phoneNumber)) {
			SnackbarUtils.show(activity, ResourceUtils.getString(R.string.string_phone_not_hint));
			invalid = true;
		} else if (!ResourceUtils.isMobileNumber(phoneNumber)) {
			SnackbarUtils.show(activity, ResourceUtils.getString(R.string.string_phone_format_hint));
			invalid = true;
		}
		return invalid;
	}

	// returns true and shows a hint when the password is invalid
	private boolean isPasswordInvalid(Activity activity, String password) {
		boolean invalid = false;
		if (TextUtils.isEmpty(password)) {
			SnackbarUtils.show(activity, ResourceUtils.getString(R.string.string_password_not_hint));
			invalid = true;
		} else if (password.trim().length() < 6) {
			SnackbarUtils.show(activity,ResourceUtils.getString(R.string.string_password_length_hint));
			invalid = true;
		}
		return invalid;
	}
	
	
	/**
	 * This is the first link of the post-login chain. Whether the device lookup succeeds or fails,
	 * the chain continues to checkBabyBound.
	 */
	private void loadDeviceInfo(String uid,final String bid) {
		SimpleSubscriber subscriber = new SimpleSubscriber() {
			@Override
			public void onNext(Object obj) {
				handleDeviceInfo((UserDeviceInfoBean) obj);
			}

			public void handleDeviceInfo(UserDeviceInfoBean t) {
				// An empty string is stored when no device or no MAC comes back, which overwrites
				// any MAC saved by an earlier login.
				String mac = "";
				if (t != null && !TextUtils.isEmpty(t.getDeviceMac())) {
					mac = t.getDeviceMac();
				}
				SharedPrefsUtils.put(loginView.getBaseActivity(), "bind_hibaby_mac_key",mac);
				checkBabyBound(bid);
			}
			
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				checkBabyBound(bid);
			}
		};
		// This call passes no lifecycle transformer, unlike the baby and alarm requests that
		// follow.
		ApiRequests.getDeviceInfo(uid, subscriber);
	}
	
	/**
	 * Without a bid, onLoginSuccess(false) is reported, the same flag used when the baby lookup
	 * returns null. Only the full chain ending in loadAlarmSettings reports true.
	 */
	private void checkBabyBound(String bid) {
		if (!TextUtils.isEmpty(bid)) {
			loadBabyInfo(bid);
		} else {
			loginView.onLoginSuccess(false);
		}
	}
	
	private void loadBabyInfo(final String bid) {
		SimpleSubscriber subscriber = new SimpleSubscriber() {
			@Override
			public void onNext(Object obj) {
				handleBabyInfo((UserBabyInfoBean) obj);
			}
			
			public void handleBabyInfo(UserBabyInfoBean t) {
				// A null profile ends the chain with success(false). An error ends it as a login
				// failure even though the credentials and uid are already saved.
				if (t != null) {
					AppCache.saveBabyInfo(loginView.getBaseActivity(), t);
					loadAlarmSettings(bid);
				} else {
					loginView.onLoginSuccess(false);
				}
			}
			
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				loginView.onLoginFailed(ResourceUtils.getString(R.string.string_login_failed));
			}
		};
		ApiRequests.getUserBabyByBid(bid, loginView.bindToLifecycle(), subscriber);
	}
	
	
	private void loadAlarmSettings(String bid) {
		SimpleSubscriber subscriber = new SimpleSubscriber() {
			@Override
			public void onNext(Object obj) {
				handleAlarmSettings((AlarmSetInfoBean) obj);
			}
			
			public void handleAlarmSettings(AlarmSetInfoBean t) {
				// Missing alarm settings are not an error: success(true) is reported whether or
				// not any were cached.
				if (t != null) {
					AppCache.saveAlarmSetInfo(loginView.getBaseActivity(), t);
				}
				loginView.onLoginSuccess(true);
			}
			
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				loginView.onLoginFailed(ResourceUtils.getString(R.string.string_login_failed));
			}
		};
		ApiRequests.getUserAlarm(bid, loginView.bindToLifecycle(), subscriber);
	}
}
