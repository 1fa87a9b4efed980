/*
 * Lets the user choose girl or boy and passes the choice, as code 2 or 1, to a new
 * BabyInfoEditFragment. sex starts at 0, and updateSelection turns any value other than 1 into 2
 * with the girl label selected, so girl is the default. Each label tap sets sex and swaps the
 * selected state of the two labels.
 */
package com.tellalix.thermometer.module.account.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseFragment;

public class SexSelectFragment extends BaseFragment implements View.OnClickListener {

    private TextView girlText;
    private TextView boyText;
    // 1 为男孩，2 为女孩
    private int sex;

    /**
     * The arguments bundle is empty, and sex is never read from it.
     */
    public static SexSelectFragment newInstance() {

        Bundle args = new Bundle();

        SexSelectFragment fragment = new SexSelectFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initViews(View view, Bundle saveInstanceState) {
        activity.hideToolbar();

        girlText = view.findViewById(R.id.tv_girl);
        boyText = view.findViewById(R.id.tv_boy);
        girlText.setOnClickListener(this);
        boyText.setOnClickListener(this);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);

        updateSelection();
    }

    /**
     * On a fresh fragment sex is still 0 here, so the else branch runs and sets sex to 2.
     */
    private void updateSelection() {
        if (sex == 1) {
            girlText.setSelected(false);
            boyText.setSelected(true);
        } else {
            girlText.setSelected(true);
            boyText.setSelected(false);

            sex = 2;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_sex_select;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // The chosen code, 1 or 2, becomes the gender argument of BabyInfoEditFragment.
                startFragmentForResult(BabyInfoEditFragment.newInstance(sex));
                break;

            case R.id.tv_girl:
                sex = 2;
                girlText.setSelected(true);
                boyText.setSelected(false);
                break;

            case R.id.tv_boy:
                sex = 1;
                girlText.setSelected(false);
                boyText.setSelected(true);
                break;
        }
    }

}
