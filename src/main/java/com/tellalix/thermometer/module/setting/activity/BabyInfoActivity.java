/*
 * Edits the baby profile held in AppCache. initData copies the cached UserBabyInfoBean into string
 * fields and their texts, the pickers replace those fields, and saveInfo writes them back into the
 * same bean and hands it to the presenter. The nickname is read from the input only at save time,
 * while gender, birthday, height and weight live in fields between picks. A successful save shows
 * a toast and closes the activity.
 */
package com.tellalix.thermometer.module.setting.activity;

import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseViewActivity;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.entity.other.WheelBean;
import com.tellalix.thermometer.module.setting.contract.BabyInfoContract;
import com.tellalix.thermometer.module.setting.presenter.BabyInfoPresenter;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.PickerDialogs;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.view.dialog.BottomDialogFragment;

import java.util.Date;

/**
 * @desc：baby信息管理
 */

public class BabyInfoActivity extends BaseViewActivity implements View.OnClickListener, BabyInfoContract.Presenter {
    private String nickname;
    private String birthday;
    private String stature;
    /**
     * Option 0 pairs with gender code 1 and option 1 with code 2, both when loading and when
     * saving.
     */
    private String[] genderOptions = ResourceUtils.getStringArray(R.array.sexs);
    /**
     * Starts as this resource string and is kept unless the cache holds code 1 or 2; it also seeds
     * the gender picker.
     */
    private String gender = ResourceUtils.getString(R.string.string_girl);
    private UserBabyInfoBean info;
    private TextView sexText;

    @Override
    public int getInnerLayoutId() {
        return R.layout.activity_baby_info;
    }


    @Override
    public void onLoadContent() {
        showContent();
        setToolbarTitle(ResourceUtils.getString(R.string.string_baby_info));
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        sexText = (TextView) findViewById(R.id.tv_sex);
        birthLayout = (LinearLayout) findViewById(R.id.ll_birth_date);
        birthText = (TextView) findViewById(R.id.tv_birth_date);
        heightLayout = (LinearLayout) findViewById(R.id.ll_height);
        heightText = (TextView) findViewById(R.id.tv_height);
        //填写体重
        weightLayout = (LinearLayout) findViewById(R.id.ll_weight);
        weightText = (TextView) findViewById(R.id.tv_weight);

        nameInput = (EditText) findViewById(R.id.ed_name);
    }

    @Override
    public void initData() {
        // A null cache leaves every field empty, and saveInfo then does nothing.
        info = AppCache.getBabyInfo(this);
        if (info != null) {
            if (!isBlank(info.getBirthday())) {
                birthday = info.getBirthday();
                birthText.setText(ResourceUtils.formatDate(birthday));
            }
            if (!isBlank(info.getNickname())) {
                nickname = info.getNickname();
                nameInput.setText(nickname);
                // Moves the cursor to the end of the loaded name.
                nameInput.setSelection(nickname.length());
            }
            if (!isBlank(info.getWeight())) {
                weight = info.getWeight();
                weightText.setText(formatWeight(weight));
            }
            if (!isBlank(info.getStature())) {
                stature = info.getStature();
                heightText.setText(formatHeight(stature));
            }

            /*婴儿的性别(1是男宝宝,2是女宝宝)*/
            if (info.getGender() == 1) {
                gender = genderOptions[0];
                sexText.setText(gender);
            } else if (info.getGender() == 2) {
                gender = genderOptions[1];
                sexText.setText(gender);
            }
        }
    }

    @Override
    protected void preInit() {
        new BabyInfoPresenter(this);
    }

    @Override
    public void onCreateFinished() {
        super.onCreateFinished();
        findViewById(R.id.btn_save).setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveInfo();
                break;
            case R.id.ll_sex:
                //性别
                pickGender();
                break;
            case R.id.ll_birth_date:
                //生日
                pickBirthDate();
                break;
            case R.id.ll_height:
                pickHeight();
                break;
            case R.id.ll_weight:
                pickWeight();
                break;
        }
    }

    /**
     * Does nothing when there is no cached bean, no uid or no baby id, so nothing is sent and the
     * screen stays open.
     */
    private void saveInfo() {
        if (info != null) {
            //防止出错
            if (!TextUtils.isEmpty(ResourceUtils.getUid())&&!TextUtils.isEmpty(info.getBid())) {
                nickname = nameInput.getText().toString();
                info.setNickname(nickname);
                info.setBirthday(birthday);
                // Only a label equal to genderOptions[1] is saved as 2; any other label is saved
                // as 1.
                info.setGender(gender.equals(genderOptions[1]) ? 2 : 1);
                info.setStature(stature);
                info.setWeight(weight);
                presenter.saveBabyInfo(info);
            }
        }
    }

    /**
     * With no birthday, the picker starts at the current time in yyyyMMddHHmmss. A stored birthday
     * gets six zeros appended, which fill the same HHmmss tail. The chosen millis are formatted
     * back into birthday and shown.
     */
    private void pickBirthDate() {
        String current = birthday;
        if (isBlank(birthday)) {
            current = com.tellalix.comm_library.utils.DateUtils.formatNow("yyyyMMddHHmmss");
        } else {
            current += "000000";
        }
        PickerDialogs.createBirthdayPicker(getSupportFragmentManager(), current, new com.jzxiang.pickerview.listener.OnDateSetListener() {
            @Override
            public void onDateSet(DialogFragment dialog, long val) {
                birthday = com.tellalix.comm_library.utils.DateUtils.formatDate(new Date(val));
                birthText.setText(ResourceUtils.formatDate(birthday));
            }
        });
    }
    /**
     * Picker dialogs are kept in fields like this so their confirm handlers can dismiss them.
     */
    private BottomDialogFragment wheelDialog;
    private void pickGender() {
        final WheelBean wheel = new WheelBean();
        wheel.setValue(gender);
        wheelDialog = PickerDialogs.createBabySexPicker(this, getSupportFragmentManager(), wheel, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = wheel.getValue();
                sexText.setText(gender);
                wheelDialog.dismiss();
            }
        });
    }
    private DialogFragment weightDialog;
    private String weight;
    private TextView weightText;
    private void pickWeight() {
        // The weight picker returns a plain string instead of filling a WheelBean; the value is
        // stored as is and shown with kg.
        weightDialog = PickerDialogs.createBabyWeightPicker(this, getSupportFragmentManager(), weight, new PickerDialogs.OnStringSelectListener() {
            @Override
            public void onStringSelected(String value) {
                weight = value;
                weightText.setText(formatWeight(weight));
                weightDialog.dismiss();
            }
        });
    }

    private DialogFragment heightDialog;
    private void pickHeight() {
        final WheelBean wheel = new WheelBean();
        // An empty height leaves the wheel at its default value.
        if (!isBlank(stature)) {
            wheel.setValue(stature);
        }
        heightDialog = PickerDialogs.createBabyHeightPicker(this, getSupportFragmentManager(), wheel, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stature = wheel.getValue();
                heightText.setText(formatHeight(stature));
                heightDialog.dismiss();
            }
        });
    }

    private boolean isBlank(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * For example "75" becomes "75cm"; formatWeight likewise turns "8.5" into "8.5kg".
     */
    private String formatHeight(String height) {
        return String.format("%scm", height);
    }


    private String formatWeight(String weight) {
        return String.format("%skg", weight);
    }

    private LinearLayout heightLayout;
    private LinearLayout birthLayout;
    private LinearLayout sexLayout;
    private EditText nameInput;
    private LinearLayout weightLayout;
    private TextView heightText;
    private TextView birthText;

    @Override
    public void onFailure(String error) {

    }

    @Override
    public void onSaveSucceed() {
        Toast.makeText(this, ResourceUtils.getString(R.string.string_commit_succeed_hint), Toast.LENGTH_SHORT).show();
        ActivityStack.getInstance().finishCurrentActivity();
    }

    private BabyInfoContract.View2 presenter;
    @Override
    public void setPresenter(BabyInfoContract.View2 presenter) {
        this.presenter = presenter;
    }
}
