/*
 * Turns string parameter maps from the account presenters into ApiRequests calls, one method per
 * account operation, and passes the caller's transformer and observer through unchanged. A single
 * shared instance is created lazily by the holder class, and the model itself keeps no state.
 */
package com.tellalix.thermometer.module.account.model;

import rx.Observable;
import rx.Observer;

import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;

import java.util.LinkedHashMap;

public class AccountModel {
	
	public static AccountModel getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * This class is loaded only on the first getInstance call, so JVM class initialisation creates
	 * the instance once without explicit locking.
	 */
	private static class InstanceHolder {
		private static AccountModel instance = new AccountModel();
	}

	/**
	 * Only the mobile_number key is read. A missing key passes null on to the request, and any
	 * other entries in the map are ignored.
	 */
	public void sendVerifyCode(LinkedHashMap<String, String> params,
                               Observable.Transformer transformer, Observer<String> observer) {
		ApiRequests.sendRegisterCode(params.get("mobile_number"), transformer, observer);
	}

	public void register(LinkedHashMap<String, String> params,
                         Observable.Transformer transformer, Observer<RegistLoginResultBean> observer) {
		ApiRequests.basicRegister(params.get("mobile_number"),
				params.get("verify_code"), params.get("pass_word"), params.get("token_value"), transformer, observer);
	}
	
	public void login(LinkedHashMap<String, String> params,
                      Observable.Transformer transformer, Observer<RegistLoginResultBean> observer) {
		ApiRequests.localLogin(params.get("mobile_number"),
				params.get("pass_word"), params.get("token_value"), transformer, observer);
	}
	
	public void changePassword(LinkedHashMap<String, String> params,
                               Observable.Transformer transformer, Observer<String> observer) {
		ApiRequests.updatePassword(params.get("UID"),
				params.get("old_pass_word"), params.get("new_pass_word"), transformer, observer);
	}

	public void sendResetCode(LinkedHashMap<String, String> params,
			Observable.Transformer transformer, Observer<String> observer) {
		ApiRequests.sendFindPwdCode(params.get("mobile_number"), transformer, observer);
	}
	
	/**
	 * Sends mobile_number and verify_code to the find-password code check. The reply is a login
	 * result, and LoginPresenter reads its uid.
	 */
	public void loginByVerifyCode(LinkedHashMap<String, String> params,
			Observable.Transformer transformer, Observer<RegistLoginResultBean> observer) {
		ApiRequests.checkFindPwdCode(params.get("mobile_number"), 
				params.get("verify_code"), transformer, observer);
	}
	
	public void resetPassword(LinkedHashMap<String, String> params,
                              Observable.Transformer transformer, Observer<String> observer) {
		ApiRequests.setPassword(params.get("UID"),
				params.get("new_pass_word"), transformer, observer);
	}
	
}
