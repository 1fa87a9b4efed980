/*
 * Binds home menu items, each a name with its icon drawn above it, and forwards item clicks to a
 * listener set from outside. Binding positions 3 and 6 can pop a one-time guide dialog anchored on
 * the item's label: the alarm guide at 3 and the device guide at 6. Each guide is armed by its
 * setter, which rebinds every item, and disarmed as soon as it is shown. Confirming a guide opens
 * the matching screen and dismisses the dialog. The Context must be an Activity, since the guide
 * and the navigation cast it.
 */
package com.tellalix.thermometer.module.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalix.comm_library.recyclerview.BaseRecyclerAdapter;
import com.tellalix.comm_library.recyclerview.common.BaseViewHolder;
import com.tellalix.comm_library.recyclerview.listener.OnItemClickListener;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.entity.other.HomeMethodBean;
import com.tellalix.thermometer.module.device.activity.MyDeviceActivity;
import com.tellalix.thermometer.module.setting.activity.AlarmSetActivity;
import com.tellalix.thermometer.util.GuideDialogs;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.widget.guide_view.GuideConfirmListener;

/**
 * 首页功能菜单适配器
 */
public class HomeMethodAdapter extends BaseRecyclerAdapter<HomeMethodBean, HomeMethodAdapter.HomeMethodViewHolder>
        implements OnItemClickListener {

    private Context context;
    private AlertDialog guideDialog;
    private boolean deviceGuideEnabled;
    private OnItemClickListener itemClickListener;

    /**
     * Rebinding all items makes bindHolder reach position 3, which shows the alarm guide if it is
     * still armed.
     */
    public void setAlarmGuideEnabled(boolean alarmGuideEnabled) {
        this.alarmGuideEnabled = alarmGuideEnabled;
        notifyDataSetChanged();
    }

    private boolean alarmGuideEnabled;


    public void setDeviceGuideEnabled(boolean deviceGuideEnabled) {
        this.deviceGuideEnabled = deviceGuideEnabled;
        notifyDataSetChanged();
    }

    public HomeMethodAdapter(Context context) {
        this.context = context;
    }


    @Override
    public HomeMethodViewHolder createHolder(ViewGroup parent, int viewType) {
        return new HomeMethodViewHolder(View.inflate(context, R.layout.item_home_fragment, null));
    }


    @Override
    public void bindHolder(HomeMethodViewHolder holder, final int i) {
        HomeMethodBean bean = getItem(i);
        if (bean!=null){
            holder.nameView.setText(bean.getName());
            // setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum
            // width and height.
            Drawable drawable = ResourceUtils.getResources().getDrawable(bean.getIcon());
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.nameView.setCompoundDrawables(null,drawable,null,null);
            if (i==3){
                showAlarmGuide(holder.nameView,i);
            }
            if (i==6){
                showDeviceGuide(holder.nameView,i);
            }
        }
    }

    private void showDeviceGuide(TextView nameView,int index) {
        // Clearing the flag before showing means later rebinds of position 6 don't show the guide
        // again.
        if (deviceGuideEnabled){
            deviceGuideEnabled=false;
            showGuide(nameView, 0);
        }
    }

    private void showAlarmGuide(TextView nameView, int index) {
        if (alarmGuideEnabled){
            alarmGuideEnabled=false;
            showGuide(nameView, 1);
        }
    }

    /**
     * Type 0 is the device guide and opens MyDeviceActivity. Any other value opens
     * AlarmSetActivity with "first" set to true.
     */
    private void showGuide(TextView textView, final int type) {

        guideDialog=GuideDialogs.showMyDeviceGuide(((Activity) context), textView, type, new GuideConfirmListener() {
            @Override
            public void onConfirm() {
                if (type==0){
                    ActivityCompat.startActivity((Activity) context,new Intent(context, MyDeviceActivity.class),null);
                }else{
                    ActivityCompat.startActivity((Activity) context,new Intent(context, AlarmSetActivity.class).putExtra("first",true),null);

                }
                // guideDialog holds the most recently shown dialog, which is the one dismissed
                // here.
                guideDialog.dismiss();

            }
        });
    }

    public class HomeMethodViewHolder extends BaseViewHolder {

        private TextView nameView;

        public HomeMethodViewHolder(View view) {
            super(view);
            nameView = ((TextView) view.findViewById(R.id.tv_item));
            // Clicks on each holder come back to onItemClick below, which passes them on.
            setOnItemClickListener(HomeMethodAdapter.this);
            initEvent();
        }

    }

    @Override
    public void onItemClick(View view, int i) {
        // With no listener set, clicks do nothing.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, i);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
