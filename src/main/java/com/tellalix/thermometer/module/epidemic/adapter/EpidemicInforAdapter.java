/*
 * Lists EpidemicInforBean items, with each row showing the title and the create time reformatted
 * as a dashed date. The base class hooks createHolder and bindHolder pass straight to
 * createItemHolder and bindItem, which inflate the row layout and fill it. Every holder registers
 * this adapter as its click listener, and the adapter passes clicks on to whatever listener
 * setOnItemClickListener last set.
 */
package com.tellalix.thermometer.module.epidemic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.tellalix.thermometer.entity.net.EpidemicInforBean;

import java.util.List;

public class EpidemicInforAdapter extends BaseRecyclerAdapter<EpidemicInforBean, RecyclerView.ViewHolder> implements OnItemClickListener {
    private LayoutInflater inflater;

    private Context context;

    private OnItemClickListener listener;


    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        // createHolder only ever returns EpidemicViewHolder, so the cast holds for every view
        // type.
        bindItem((EpidemicViewHolder) holder, position);
    }


    public EpidemicInforAdapter(Context context, List<EpidemicInforBean> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // With null data the base adapter's data is left as it was rather than replaced.
        if (data != null) {
            setData(data);
        }
    }

    public EpidemicViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_epidemic_infor_list, parent, false);

        return new EpidemicViewHolder(view);
    }

    public void bindItem(EpidemicViewHolder holder, int position) {
        EpidemicInforBean bean = getItem(position);

        holder.title.setText(bean.getTitle());

        holder.time.setText(formatDate(bean.getCreate_time()));

    }


    /**
     * yyyyMMdd 格式化为  yyyy-MM-dd
     */
    private String formatDate(String originDate) {
        // "20200315" becomes "2020-03-15"; extra characters past the eighth are dropped, so
        // "20200315120000" gives the same result. Null, empty or shorter input gives "". The
        // characters are not checked to be digits.
        if (!TextUtils.isEmpty(originDate) && originDate.length() >= 8) {
            StringBuilder builder = new StringBuilder();
            String year = originDate.substring(0, 4);
            String month = originDate.substring(4, 6);
            String day = originDate.substring(6, 8);
            builder.append(year);
            builder.append("-");
            builder.append(month);
            builder.append("-");
            builder.append(day);

            return builder.toString();
        }
        return "";
    }

    /**
     * Clicks arriving before a listener is set are ignored.
     */
    @Override
    public void onItemClick(View view, int index) {
        if (listener != null) {
            listener.onItemClick(view, index);
        }
    }

    public class EpidemicViewHolder extends BaseViewHolder {


        private ImageView icon;
        private TextView title;
        private TextView time;


        public EpidemicViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);

            // Holders call the adapter rather than the outer listener, so a listener set later
            // also takes effect for holders that already exist.
            setOnItemClickListener(EpidemicInforAdapter.this);
            initEvent();
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
