/*
 * Adapts DeviceInfo items held by the base adapter into rows showing name and address joined by
 * "--". Each holder registers the adapter as its item-click listener, and the adapter passes
 * clicks on to the one listener given through setListener, or drops them if none is set. Rows are
 * inflated without a parent, so the holder sets their layout params itself.
 */
package com.tellalix.thermometer.module.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalix.comm_library.recyclerview.BaseRecyclerAdapter;
import com.tellalix.comm_library.recyclerview.common.BaseViewHolder;
import com.tellalix.comm_library.recyclerview.listener.OnItemClickListener;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.entity.other.DeviceInfo;

public class DeviceListAdapter extends BaseRecyclerAdapter implements OnItemClickListener {

    /**
     * Only one listener is kept, and a later setListener call replaces the earlier one.
     */
    private OnItemClickListener listener;


    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return createDeviceViewHolder(parent, viewType);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        bindDeviceView((DeviceViewHolder) holder, position);
    }

    private Context context;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    public DeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the item layout's root params are not applied, which is why
        // DeviceViewHolder sets its own width and height.
        View view = View.inflate(context, R.layout.item_deivce_list, null);
        return new DeviceViewHolder(view);
    }

    public void bindDeviceView(DeviceViewHolder holder, int pos) {
        DeviceInfo deviceInfo = (DeviceInfo) getItem(pos);
        // A null item leaves the row's text as it was.
        if (deviceInfo != null) {
            holder.deviceNameText.setText(deviceInfo.DeviceName + "--" + deviceInfo.DeviceAddress);
        }
    }

    @Override
    public void onItemClick(View v, int pos) {
        // Clicks that arrive before setListener has been called are ignored.
        if (listener != null) {
            listener.onItemClick(v, pos);
        }
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public class DeviceViewHolder extends BaseViewHolder {
        private TextView deviceNameText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            // Full width and wrapped height replace the params lost by inflating without a parent.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            deviceNameText = (TextView) itemView.findViewById(R.id.tv_device_name);
            // Every holder reports clicks to this adapter, which then passes them on through
            // onItemClick.
            setOnItemClickListener(DeviceListAdapter.this);
            initEvent();
        }
    }
}
