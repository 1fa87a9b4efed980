/*
 * Hosts the main screen: a three-tab bottom bar that switches between an epidemic fragment, a home
 * fragment and a settings fragment inside one frame, plus a once-per-second temperature poll while
 * the screen is in front. initData builds the tabs, shows the home fragment, starts BleService
 * when a device MAC is stored, and creates the background poll thread. It then chains a storage
 * permission request into a location request. Each poll tick on the background thread posts a
 * fetch to the main thread, which asks BleServiceContentProvider for a DeviceInfo and passes its
 * temperature to the home fragment. onResume starts the loop and onPause stops it through the
 * shared volatile resumed flag.
 */
package com.tellalix.thermometer.module.home.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.comm_library.utils.StatusBarTint;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.ParentBaseActivity;
import com.tellalix.thermometer.db.BleServiceContentProvider;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.module.epidemic.view.EpidemicFragment;
import com.tellalix.thermometer.module.home.controller.CacheUploader;
import com.tellalix.thermometer.module.home.fragment.HomeFragment;
import com.tellalix.thermometer.module.setting.fragment.SettingFragment;
import com.tellalix.thermometer.service.BleService;
import com.tellalix.thermometer.service.FirstStartService;
import com.tellalix.thermometer.util.LocationUtils;
import com.tellalix.thermometer.util.PermissionDialog;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.widget.BottomBar;
import com.tellalix.thermometer.widget.BottomBarTab;
import com.xdandroid.hellodaemon.IntentWrapper;

import rx.functions.Action1;

public class HomeActivity extends ParentBaseActivity implements View.OnClickListener, HomeFragment.RefreshListener {

    private static boolean isExit = false;

    /**
     * 总共标题文字
     */
    private String[] titles = ResourceUtils.getStringArray(R.array.home_title);
    private BottomBar bottomBar;
    private LinearLayout rootLayout;

    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private EpidemicFragment infoFragment;
    private SettingFragment settingFragment;

    /**
     * One icon per tab, parallel to titles and to the cases in showFragment: 0 is epidemic, 1 is
     * home and 2 is settings. setupBottomBar reads tabIcons[i] for every title, so titles must not
     * hold more than three entries.
     */
    private int[] tabIcons = new int[]{
            R.drawable.tabbar_info_selector,
            R.drawable.tabbar_home_selector,
            R.drawable.tabbar_setting_selector
    };

    /**
     * Written on the main thread in onResume and onPause, and read on the poll thread in
     * handleMessage. Volatile makes the cleared value visible there, so the loop stops
     * rescheduling.
     */
    private volatile boolean resumed;

    private HandlerThread messageThread;
    private Handler messageHandler;
    private CacheUploader cacheUploader;
    /**
     * Delay in milliseconds between poll ticks while the activity is resumed.
     */
    private int checkInterval = 1000;

    @Override
    public void initData() {
        setupBottomBar();
        requestStoragePermission();
    }

    @Override
    protected void preInit() {
    }

    @Override
    protected void initViews() {
        findViews();
        new StatusBarTint.Builder(this)
                .setMode(1)
                .setAlpha(0)
                .setColor(ResourceUtils.getColor(R.color.colorPrimary))
                .build();
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.activity_home;
    }

    private void findViews() {
        fragmentManager = getSupportFragmentManager();
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
    }

    /**
     * Reads the MAC of the bound device from shared preferences. The empty-string default means no
     * device is bound, and callers treat null and empty the same way.
     */
    private String getBoundMac() {
        return (String) SharedPrefsUtils.get(this, "bind_hibaby_mac_key", "");
    }

    /**
     * Item 1 is selected before showFragment(1), so the bar and the frame both start on the home
     * tab. This also creates homeFragment, which showTemperature needs to be non-null before the
     * first poll.
     */
    private void setupBottomBar() {
        for (int i = 0; i < titles.length; i++) {
            bottomBar.addItem(new BottomBarTab(this, tabIcons[i], titles[i]));
        }
        bottomBar.setCurrentItem(1);
        showFragment(1);
        String mac = getBoundMac();
        if (mac != null && mac.length() > 0) {
            BleService.start(this, mac);
        }

        // Creates messageHandler. onResume sends to it, so this has to run before the first
        // onResume.
        startCheckThread();
    }

    @Override
    public void onCreateFinished() {
        bottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Every position, 0 or any other, ends in showFragment, so a tab tap swaps the
                // visible fragment; reselecting a tab does the same.
                switch (position) {
                    case 0:
                    default:
                        showFragment(position);
                        break;
                }
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                showFragment(position);
            }
        });
    }


    @Override
    public void onBackPressed() {
        onRefresh(); // stop ring
        // After the ring is stopped, FirstStartService is stopped and moveTaskToBack(false) sends
        // the task to the background instead of finishing this activity. With false, the move
        // happens only when this activity is the task root.
        stopService(new Intent(this, FirstStartService.class));
        moveTaskToBack(false);
        IntentWrapper.onBackPressed(this);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Hides every fragment already created, then adds the requested one on first use or shows it
     * afterwards, so each fragment is built once and keeps its state while hidden. A position
     * other than 0, 1 or 2 leaves the frame empty. Only the home fragment gets this activity as
     * its refresh listener. commitAllowingStateLoss lets the switch run even after state saving,
     * where commit would throw.
     */
    private void showFragment(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (position) {
            case 0:
                if (infoFragment == null) {
                    infoFragment = new EpidemicFragment();
                    transaction.add(R.id.frame_layout, infoFragment);
                } else {
                    transaction.show(infoFragment);
                }
                break;
            case 2:
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.frame_layout, settingFragment);
                } else {
                    transaction.show(settingFragment);
                }
                break;
            case 1:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    homeFragment.setRefreshListener(this);
                    transaction.add(R.id.frame_layout, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (infoFragment != null) {
            transaction.hide(infoFragment);
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    /**
     * The result is ignored: whether storage is granted or not, the location request follows, so
     * the two system prompts appear one after the other.
     */
    private void requestStoragePermission() {
        ResourceUtils.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Action1() {
            @Override
            public void call(Object o) {
                onStorageResult((Boolean) o);
            }

            public void onStorageResult(Boolean allowed) {
                requestLocationPermission();
            }
        });
    }

    private void requestLocationPermission() {
        ResourceUtils.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new Action1() {
            @Override
            public void call(Object o) {
                onLocationResult((Boolean) o);
            }

            public void onLocationResult(Boolean allowed) {
                String mac = getBoundMac();
                // The settings prompt needs location granted, Android 6.0 (M) or higher, and a
                // bound device. For example, with no MAC stored nothing further happens even when
                // both permissions are granted.
                if (allowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mac != null && mac.length() > 0) {
                    promptLocationSettings();
                }
            }
        });
    }

    /**
     * Shows the dialog only when location services are off. The first listener just closes it, and
     * the second opens the system location settings with request code 1.
     */
    private void promptLocationSettings() {
        if (!LocationUtils.isLocationEnabled(this)) {
            PermissionDialog.showPermissionDialog(this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 1);
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Because super is not called, nothing is written to outState, so no fragment state is carried
     * into a recreated activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // dont call super
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cacheUploader = null;
        // Quitting the looper discards any queued poll tick. Removing fetchTemperatureTask drops a
        // fetch already posted to the main thread but not yet run.
        messageThread.quit();
        uiHandler.removeCallbacks(fetchTemperatureTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called by HomeFragment as its refresh listener and by onBackPressed. The provider's stopRing
     * method is invoked by name, and any failure is printed and swallowed.
     */
    @Override
    public void onRefresh() {
        try {
            getContentResolver().call(BleServiceContentProvider.CONTENT_URI, "stopRing", "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created without a Looper argument while the activity is being built, so it is bound to the
     * main thread; fetches posted to it may therefore touch fragment views.
     */
    Handler uiHandler = new Handler();

    private void requestTemperature() {
        uiHandler.post(fetchTemperatureTask);
    }

    /**
     * Calls the provider with an empty method name and reads a DeviceInfo stored under CALL_KEY. A
     * missing value shows 0, while a null bundle or a wrong type throws and is caught, leaving the
     * display as it was.
     */
    Runnable fetchTemperatureTask = new Runnable() {
        @Override
        public void run() {
            try {
                Bundle bundle = getContentResolver().call(BleServiceContentProvider.CONTENT_URI, "", "", null);
                DeviceInfo tempResult = (DeviceInfo) bundle.getSerializable("CALL_KEY");
                showTemperature(tempResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The immediate message makes the first fetch happen at once, and handleMessage then
        // repeats it every checkInterval ms, for example at 0, 1000 and 2000 ms after resume.
        messageHandler.sendEmptyMessage(272);

        // The upload is posted to the root view so it runs later on the main thread. The uploader
        // is created on first use and reused until onDestroy clears it.
        if (rootLayout != null && ResourceUtils.isNetworkAvailable(this)) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (cacheUploader == null) {
                        cacheUploader = new CacheUploader();
                    }
                    cacheUploader.uploadCachedDevices(HomeActivity.this);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Removes only queued delayed messages. A handleMessage already running may still re-post
        // once if it read resumed before the flag was cleared; its next run drops any duplicate.
        messageHandler.removeMessages(272);
    }

    /**
     * A null DeviceInfo is shown as 0.
     */
    private void showTemperature(DeviceInfo info) {
        if (info != null) {
            homeFragment.setTemperature(info.temperature);
        } else {
            homeFragment.setTemperature(0f);
        }
    }

    private void startCheckThread() {
        messageThread = new HandlerThread("check-message-coming");
        messageThread.start();
        messageHandler = new Handler(messageThread.getLooper()) {

            @Override
            public void handleMessage(final Message msg) {
                // Runs on the poll thread while the fetch itself runs on the main thread, so the
                // one-second spacing does not wait for the provider call to finish.
                requestTemperature();
                if (resumed) {
                    // Dropping a waiting message first keeps a single loop after a quick pause
                    // and resume.
                    messageHandler.removeMessages(272);
                    messageHandler.sendEmptyMessageDelayed(272, checkInterval);
                }
            }
        };
    }

}
