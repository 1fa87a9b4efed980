/*
 * Collects a baby's gender, birthday and nickname and submits them to an AccountPresenter. The
 * gender comes from the arguments set in newInstance and only selects the head icon here. The
 * birthday comes from a date picker dialog, and the nickname comes from a text field. Pressing the
 * sure button passes all three to presenter.saveBabyInfo. The result comes back through
 * showSaveSuccess, which opens the home screen and finishes the activity, or through onFailure,
 * which shows the message in a snackbar.
 */
package com.tellalix.thermometer.module.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalix.comm_library.utils.DateUtils;
import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.module.account.contract.AccountContract;
import com.tellalix.thermometer.module.account.presenter.BabyInfoPresenter;
import com.tellalix.thermometer.module.home.activity.HomeActivity;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.PickerDialogs;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.Date;

/**
 * 编辑宝宝简要信息
 */
public class BabyInfoEditFragment extends BaseFragment implements
		View.OnClickListener, AccountContract.AccountView {

	/**
	 * Argument key under which newInstance stores the gender code that updateHeadImage reads back.
	 */
	private static final String KEY_STATE = "head_state_key";

	/**
	 * Stays null until a date is picked, so saving without picking a date passes null as the
	 * birthday.
	 */
	private String birthday;
	private int gender;
	private LinearLayout birthdayLayout;
	private TextView birthdayText;
	private EditText nicknameInput;
	/** 性别图标，男孩/女孩 */
	private ImageView headImage;
	private int girlIconRes = R.drawable.icon_girl_select;
	private int boyIconRes = R.drawable.icon_boy_select;
	/**
	 * Assigned only in setPresenter, and saveBabyInfo is called on it, so setPresenter must have
	 * run before the sure button is pressed.
	 */
	private AccountContract.AccountPresenter presenter;

	public static BabyInfoEditFragment newInstance(int gender) {

		Bundle args = new Bundle();
		args.putInt(KEY_STATE, gender);

		BabyInfoEditFragment fragment = new BabyInfoEditFragment();
		// The presenter is built with this fragment, but its reference is not kept here; the field
		// is filled only through setPresenter.
		new BabyInfoPresenter(fragment);

		fragment.setArguments(args);
		return fragment;

	}

	@Override
	protected void initViews(View view, Bundle saveInstanceState) {
		headImage = view.findViewById(R.id.iv_head);
		birthdayLayout = view.findViewById(R.id.ll_birthday);
		birthdayText = view.findViewById(R.id.tv_birthday);
		nicknameInput = view.findViewById(R.id.ed_nickname);
		view.findViewById(R.id.ib_back).setOnClickListener(this);
		view.findViewById(R.id.btn_sure).setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		updateHeadImage();
	}

	private void updateHeadImage() {
		// gender is refreshed from the arguments here, so the value passed to saveBabyInfo is
		// the one given to newInstance; any value other than 2 shows the boy icon.
		gender = getArguments().getInt(KEY_STATE);
		// 2 为女孩
		if (gender == 2) {
			headImage.setImageResource(girlIconRes);
		} else {
			headImage.setImageResource(boyIconRes);
		}
	}

	@Override
	protected int getLayoutId() {

		return R.layout.fragment_login_birthday;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			popFragment();
			break;

		case R.id.ll_birthday:
			pickBirthday();
			break;

		case R.id.btn_sure:
			String strNickName = nicknameInput.getText().toString().trim();

			// The nickname is trimmed but not checked, so an empty field is passed as an empty
			// string.
			presenter.saveBabyInfo(gender, birthday, strNickName);

			break;

		default:
			break;
		}
	}

	private void pickBirthday() {
		String current = DateUtils.formatNow("yyyyMMddHHmmss");
		PickerDialogs.createBirthdayPicker(activity.getSupportFragmentManager(),
				current, new com.jzxiang.pickerview.listener.OnDateSetListener() {

					@Override
					public void onDateSet(DialogFragment dialogFragment, long millseconds) {
						// The picked time in milliseconds is stored through DateUtils.formatDate,
						// and ResourceUtils.formatDate converts that stored string for display.
						birthday = DateUtils.formatDate(new Date(millseconds));
						birthdayText.setText(ResourceUtils.formatDate(birthday));
					}
				});

	}

	@Override
	public void showSaveSuccess() {
		// 跳转
		ActivityCompat.startActivity(activity, new Intent(activity,
				HomeActivity.class), null);
		// 关闭Activity
		ActivityStack.getInstance().finishActivity(activity);

	}

	@Override
	public void setPresenter(AccountContract.AccountPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onFailure(String msg) {
		SnackbarUtils.show(activity, msg);
	}

}
