/*
 * Binds temperature history records into list rows. Each row shows the record time as date and
 * time and the temperature with two decimals, plus a warning icon and alert colour for readings at
 * or above 37.0. Row clicks come back to the adapter and are passed to itemClickListener when one
 * is set.
 */
package com.tellalix.thermometer.module.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalix.comm_library.recyclerview.BaseRecyclerAdapter;
import com.tellalix.comm_library.recyclerview.common.BaseViewHolder;
import com.tellalix.comm_library.recyclerview.listener.OnItemClickListener;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.util.ResourceUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 测温记录表
 */
public class ThermoHisListAdapter extends BaseRecyclerAdapter<ThermoHisListBean, ThermoHisListAdapter.ThermoHisViewHolder>
        implements OnItemClickListener {
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private DecimalFormat tempFormat;

    public ThermoHisListAdapter(Context context, List<ThermoHisListBean> hisList) {
        this.context = context;
        // Pads to two integer and two fraction digits; for example, 36.5 gives "36.50" and 9.5
        // gives "09.50".
        this.tempFormat = new DecimalFormat("00.00");
        inflater = LayoutInflater.from(context);
        if (hisList != null) {
            setData(hisList);
        }
    }


    @Override
    public ThermoHisViewHolder createHolder(ViewGroup parent, int viewType) {

        return new ThermoHisViewHolder(inflater
                .inflate(R.layout.item_thermo_his_list, parent, false));
    }


    @Override
    public void bindHolder(ThermoHisViewHolder holder, int i) {
        ThermoHisListBean bean = getItem(i);
        // The time is expected as at least 12 digits, read as year, month, day, hour and minute. A
        // shorter string makes substring throw.
        String time = "" + bean.getCreate_time();
        if (!TextUtils.isEmpty(time))
            holder.timeView.setText(time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + "    " + time.substring(8, 10) + ":" + time.substring(10, 12));
        String value = tempFormat.format(bean.getTemperature());
        holder.tempView.setText(value + " ℃");
        // The threshold is inclusive: 37.00 shows the icon and alert colour, while 36.99 gets the
        // normal colour with the icon hidden. Rows are recycled, so both branches set the
        // visibility and the colour.
        if (bean.getTemperature() >= 37.0f) {
            holder.unnormalIcon.setVisibility(View.VISIBLE);
            holder.tempView.setTextColor(ResourceUtils.getColor(R.color.color_thermo_his_unnormol));
        } else {
            holder.unnormalIcon.setVisibility(View.GONE);
            holder.tempView.setTextColor(ResourceUtils.getColor(R.color.color_thermo_his_normol));
        }
    }


    public class ThermoHisViewHolder extends BaseViewHolder {

        private TextView timeView, tempView;
        private ImageView unnormalIcon;

        public ThermoHisViewHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            unnormalIcon = (ImageView) view.findViewById(R.id.iv_unnormal);
            tempView = (TextView) view.findViewById(R.id.tv_thermo);
            //init event
            setOnItemClickListener(ThermoHisListAdapter.this);
            initEvent();
        }
    }

    @Override
    public void onItemClick(View view, int i) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, i);
        }
    }

}
