/*
 * Ring tone picker. It builds one RingSelectedBean per tone from the parallel RingLookup arrays,
 * marks the one whose code matches the ring_select_id_key extra, and shows the list in a
 * RecyclerView through RingAdapter. Selection and sound playback are handled by the adapter, and
 * onDestroy asks it to release sound. The toolbar navigation and the back key both put the
 * adapter's selected bean into the result before the screen closes.
 */
package com.tellalix.thermometer.module.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.tellalix.comm_library.recyclerview.common.DividerDecoration;
import com.tellalix.comm_library.recyclerview.common.LayoutManagerFactory;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseActivity;
import com.tellalix.thermometer.entity.other.RingSelectedBean;
import com.tellalix.thermometer.module.setting.adapter.RingAdapter;
import com.tellalix.thermometer.ring.RingLookup;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 铃声选择
 */
public class RingSelectActivity extends BaseActivity {

    private RecyclerView recyclerView;

    /**
     * Same array object as RingLookup.ringResIds, and index-aligned with ringNames and
     * RingLookup.ringCodes: index i in each describes one tone.
     */
    private int[] ringRawIds;

    private String[] ringNames;

    private RingAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ring_select;
    }

    @Override
    public void onContentReady() {
        setToolbarTitle(ResourceUtils.getString(R.string.string_ring_select));

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        DividerDecoration dividerItemDecoration = new DividerDecoration(this);
        dividerItemDecoration.setDrawable(this, R.drawable.shape_divider_line);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(LayoutManagerFactory.getInstance().create(this));
    }

    @Override
    public void initData() {
        // The loop in fillRings runs over ringRawIds.length, so ringNames and RingLookup.ringCodes
        // must be at least that long or indexing fails.
        ringRawIds = RingLookup.ringResIds;
        ringNames = RingLookup.ringNames;

        List<RingSelectedBean> ringSelectedBeenList = new ArrayList<RingSelectedBean>();
        // Code of the tone chosen earlier, passed by the caller as a string; it may be absent.
        String ringId = getIntent().getStringExtra("ring_select_id_key");
        fillRings(ringId, ringSelectedBeenList);

        adapter = new RingAdapter(RingSelectActivity.this, ringSelectedBeenList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 填充铃声数据
     */
    private void fillRings(String id, List<RingSelectedBean> ringSelectedBeenList) {
        // A null or empty extra falls back to "1", so the tone whose ringCodes entry is 1 starts
        // selected; if no entry is 1, no row is marked.
        if(TextUtils.isEmpty(id))id = "1";//默认选中编号为1的铃声

        for (int i = 0; i < ringRawIds.length; i++) {
            RingSelectedBean ringSelectedBean = new RingSelectedBean();
            // Codes are compared as strings: with ringCodes[i] = 3 the row is selected only when
            // id is exactly "3", so "03" or " 3" marks nothing, and duplicate codes would mark
            // several rows.
            ringSelectedBean.setName(ringNames[i])
                    .setRingId(String.valueOf(RingLookup.ringCodes[i]))
                    .setSelected(String.valueOf(RingLookup.ringCodes[i]).equals(id))
                    .setRawId(ringRawIds[i]);

            ringSelectedBeenList.add(ringSelectedBean);
        }
    }

    @Override
    protected void preInit() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is null if initData never ran, so the check avoids a call on a missing adapter.
        if(adapter != null) adapter.releaseSound();
    }

    /**
     *重写返回事件
     */
    @Override
    protected void onNavigationClick(View v) {
        // The result is stored first so it is already in place when the base class handles the
        // navigation click.
        setRingResult();
        super.onNavigationClick(v);
    }

    @Override
    public void onBackPressed() {
        setRingResult();
        // The screen closes through ActivityStack instead of super.onBackPressed, so the base back
        // handling does not run.
        ActivityStack.getInstance().finishActivity(RingSelectActivity.this);
    }

    /**
     * 返回选中的铃声
     */
    private void setRingResult() {
        // With no adapter or no selected bean, setResult is not called and the caller gets the
        // activity's default result, RESULT_CANCELED.
        if (adapter != null && adapter.getSelectedBean() != null) {
            RingSelectedBean ringSelectedBean = adapter.getSelectedBean();
            Intent intent = new Intent();
            intent.putExtra("ring_id_key", ringSelectedBean.getRingId());
            intent.putExtra("ring_name_key", ringSelectedBean.getName());

            setResult(Activity.RESULT_OK, intent);
        }
    }
}
