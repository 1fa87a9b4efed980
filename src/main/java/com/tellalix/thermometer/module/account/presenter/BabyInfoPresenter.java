/*
 * Validates a new baby profile for the current user, submits it and caches it locally. The
 * constructor casts the given fragment to the edit screen and registers itself as that screen's
 * presenter. saveBabyInfo checks the nickname, then the birthday, and shows a snackbar for the
 * first one missing; otherwise it posts gender, birthday, uid and nickname. On a non-null reply,
 * the server's bid and the entered values are stored in AppCache before the view is told of
 * success.
 */
package com.tellalix.thermometer.module.account.presenter;

import android.text.TextUtils;

import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.subscriber.LoadingSubscriber;
import com.tellalix.thermometer.subscriber.ResultListener;
import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.module.account.contract.AccountContract;
import com.tellalix.thermometer.module.account.view.BabyInfoEditFragment;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class BabyInfoPresenter implements AccountContract.AccountPresenter {

	private BabyInfoEditFragment view;
	private AccountContract.AccountView accountView;

	public BabyInfoPresenter(BaseFragment fragment) {
		// Passing any other fragment type throws ClassCastException here.
		this.view = (BabyInfoEditFragment) fragment;
		accountView = view;
		accountView.setPresenter(this);
	}

	@Override
	public void saveBabyInfo(final int gender, final String birthday,final String nickname) {
		if (TextUtils.isEmpty(nickname)) {
			SnackbarUtils.show(view.getBaseActivity(), ResourceUtils.getString(R.string.string_baby_nickname_empty_hint));
		} else if (TextUtils.isEmpty(birthday)) {
			SnackbarUtils.show(view.getBaseActivity(), ResourceUtils.getString(R.string.string_baby_birthday_empty_hint));
		} else {
			ResultListener<RegistLoginResultBean> listener = new ResultListener<RegistLoginResultBean>() {

				@Override
				public void onResult(RegistLoginResultBean t) {
					// A null result is treated as failure. The bid comes only from the server; the
					// other fields come from the captured arguments.
					if (t != null) {
						UserBabyInfoBean userBabyInfoBean = new UserBabyInfoBean();
						userBabyInfoBean.setBid(t.bid);
						userBabyInfoBean.setBirthday(birthday);
						userBabyInfoBean.setGender(gender);
						userBabyInfoBean.setNickname(nickname);
						AppCache.saveBabyInfo(view.getBaseActivity(), userBabyInfoBean);
						accountView.showSaveSuccess();
					} else {
						accountView.onFailure(ResourceUtils.getString(R.string.string_commit_failure_hint));
					}
				}
			};
			LoadingSubscriber<RegistLoginResultBean> subscriber = new LoadingSubscriber<RegistLoginResultBean>
					(listener,view.getBaseActivity());
			Map<String,Object> params = new HashMap<>();
			params.put("gender", gender);
			params.put("birthday", birthday);
			params.put("uid", ResourceUtils.getUid());
			params.put("nick_name", nickname);
			// The fragment's lifecycle transformer and the activity-bound LoadingSubscriber tie
			// this request to the screen that started it.
			ApiRequests.addUserBaby(params, view.bindToLifecycle(), subscriber);
		}
	}

	
	@Override
	public void execute() {
		this.view = null;
	}

}
