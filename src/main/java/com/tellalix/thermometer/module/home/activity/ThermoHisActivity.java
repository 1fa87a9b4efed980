/*
 * Loads the readings from 24 hours before initData up to that moment and lists them. initData
 * builds the presenter and starts the load. Results come back through showHistory or
 * showHistoryWithProgress, which refill the single records list that the adapter and the chart
 * intent share. A failure shows its message as a toast.
 */
package com.tellalix.thermometer.module.home.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.tellalix.comm_library.recyclerview.common.LayoutManagerFactory;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseActivity;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.module.home.adapter.ThermoHisListAdapter;
import com.tellalix.thermometer.module.home.contract.HistoryChartContract;
import com.tellalix.thermometer.module.home.controller.ThermoHisListPresenter;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 测温记录: the readings of the last 24 hours as a list; the toolbar's chart item opens them in
 * ThermoHisChartActivity.
 */
public class ThermoHisActivity extends BaseActivity implements HistoryChartContract.View2 {

    private HistoryChartContract.Presenter presenter;
    private ThermoHisListAdapter adapter;
    /**
     * This list is cleared and refilled, never replaced, so the adapter and the chart intent
     * always hold the latest result.
     */
    private final ArrayList<ThermoHisListBean> records = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_thermo_his;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.thermo_his_right;
    }

    @Override
    public void onContentReady() {
        // The screen's title is the second entry of the home tab names.
        setToolbarTitle(ResourceUtils.getStringArray(R.array.name_home_fragment_list)[1]);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_thermo_his);
        recyclerView.setLayoutManager(LayoutManagerFactory.getInstance().create(this));
        adapter = new ThermoHisListAdapter(this, records);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void preInit() {
    }

    @Override
    public void initData() {
        new ThermoHisListPresenter(this, this);
        long now = System.currentTimeMillis();
        // The presenter field is set only in setPresenter, so the constructor above must already
        // have called it back. The range ends now and starts 86,400,000 ms earlier.
        presenter.loadHistoryWithProgress(minuteKey(now - 24 * 60 * 60 * 1000L), minuteKey(now));
    }

    /** A moment as the yyyyMMddHHmm number the history calls take. */
    private static long minuteKey(long millis) {
        // %1$t reads the one argument for each field, and every field is zero-padded, so every key
        // has 12 digits and keys sort in time order; 09:05 ends a key in 0905. Locale.US keeps the
        // digits ASCII for parseLong, and the default time zone applies.
        return Long.parseLong(String.format(Locale.US, "%1$tY%1$tm%1$td%1$tH%1$tM", millis));
    }

    @Override
    protected boolean onToolbarMenuItemClick(MenuItem item) {
        Intent intent = new Intent(this, ThermoHisChartActivity.class);
        // Any menu item opens the chart with the list as loaded so far, which is empty before the
        // first result.
        intent.putParcelableArrayListExtra("listBean", records);
        startActivity(intent);
        return true;
    }

    @Override
    public void showHistory(List<ThermoHisListBean> list) {
        records.clear();
        if (list != null) records.addAll(list);
        adapter.setData(records);
    }

    @Override
    public void showHistoryWithProgress(List<ThermoHisListBean> list) {
        showHistory(list);
    }

    @Override
    public void setPresenter(HistoryChartContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        presenter.execute();
        super.onDestroy();
    }
}
