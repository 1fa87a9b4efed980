/*
 * About screen that shows the app version and opens help pages or an update check. initViews
 * builds an ApkUpdatePresenter around this fragment and immediately calls loadVersionName, and the
 * results come back through showVersion and showUpdate. A tap on the update row starts checkUpdate
 * unless it is throttled. When an update is found, a dialog opens; its confirm button stores a
 * downloading flag in shared preferences and starts UpdateService with the update info. While that
 * flag reads true, later checks show only a downloading notice.
 */
package com.tellalix.thermometer.module.setting.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.entity.net.ApkUpdateInfo;
import com.tellalix.thermometer.module.setting.contract.ApkUpdateContract;
import com.tellalix.thermometer.module.setting.presenter.ApkUpdatePresenter;
import com.tellalix.thermometer.service.UpdateService;
import com.tellalix.thermometer.util.ClickThrottle;
import com.tellalix.thermometer.util.ToastUtils;

/**
 * 关于页面
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener, ApkUpdateContract.Presenter{

    private TextView versionText;

    /**
     * Assigned only in setPresenter; initViews calls it right after constructing
     * ApkUpdatePresenter, so the assignment must already have happened by then.
     */
    private ApkUpdateContract.View2 presenter;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        new ApkUpdatePresenter(AboutFragment.this, activity);

        activity.setToolbarTitle(getString(R.string.string_about));
        versionText = (TextView) view.findViewById(R.id.tv_app_update);

        view.findViewById(R.id.tv_disclaimer).setOnClickListener(this);
        view.findViewById(R.id.ll_app_update).setOnClickListener(this);
        view.findViewById(R.id.tv_user_agreement).setOnClickListener(this);

        // Nothing else in initViews assigns presenter, so this call needs setPresenter to have run
        // during the constructor call above.
        presenter.loadVersionName();
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_about;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_user_agreement://使用协议
                // Help type 2 shows the user agreement page and type 3 shows the disclaimer page
                // in HelpFragment.
                startFragment(HelpFragment.newInstance(2));
                break;
            case R.id.tv_disclaimer:
                startFragment(HelpFragment.newInstance(3));
                break;
            case R.id.ll_app_update://版本更新
                // The check is skipped whenever ClickThrottle.isFastClick reports true, so a quick
                // repeat tap does not start a second request.
                if(!ClickThrottle.isFastClick()){
                    presenter.checkUpdate();
                }
                break;
        }
    }


    @Override
    public void showVersion(String versionName) {
        // string_apk_joint is used as a format string, and versionName fills its placeholder.
        versionText.setText(String.format(activity.getString(R.string
                .string_apk_joint), versionName));
    }

    @Override
    public void showUpdate(boolean hasUpdate, ApkUpdateInfo updateInfo) {
        // hasUpdate is not consulted: a null updateInfo alone leads to the no-update hint, and any
        // non-null info leads to the dialog or the downloading notice.
        if(updateInfo == null){
            ToastUtils.showToast(activity, activity.getString(
                    R.string.string_apk_hint), Toast.LENGTH_SHORT);
        }else{
            // Reads the flag that the dialog's confirm button writes under
            // save_down_apk_state_key.
            if(isDownloading()){//文件正在下载中
                ToastUtils.showToast(activity, activity.getString(
                        R.string.string_apk_downloading), Toast.LENGTH_SHORT);
            }else{
                showUpdateDialog(updateInfo);
            }
        }
    }

    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(final ApkUpdateInfo updateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("新版本提示");
        builder.setMessage(updateInfo.version_info);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Written before the service starts, so a check made while the download is
                // underway shows the downloading notice instead of another dialog.
                SharedPrefsUtils.put(activity, "save_down_apk_state_key", true);

                Bundle bundle = new Bundle();
                bundle.putSerializable("updateInfo", updateInfo);
                // updateInfo travels as a Serializable extra under the key updateInfo, which
                // requires ApkUpdateInfo to implement Serializable.
                activity.startService(new Intent(activity, UpdateService.class).putExtras(bundle));
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Shown first, since showing lays the window out anew and would undo the width below.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is 80% of the screen width in pixels: on a 1080 px wide display, (int)(1080 * .8)
        // = 864 px.
        layoutParams.width = (int) (metrics.widthPixels * .8);
        window.setAttributes(layoutParams);
    }

    /**
     * 是否正在下载文件中
     * @return  存在返回true, 否则返回false
     */
    private boolean isDownloading(){
        // Returns false when the key was never written; the cast requires any stored value to be a
        // Boolean.
        return (Boolean) SharedPrefsUtils.get(activity, "save_down_apk_state_key", false);
    }

    @Override
    public void setPresenter(ApkUpdateContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(String localizeMsg) {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtils.reset();
    }
}
