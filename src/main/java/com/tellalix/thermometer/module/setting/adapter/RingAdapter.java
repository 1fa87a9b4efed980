/*
 * Lists selectable ring tones in a RecyclerView and previews the tapped one. Tapping a row marks
 * only that bean as selected, releases any earlier preview pool, plays the row's raw sound through
 * a new SoundPool and redraws every row so the old check mark disappears. getSelectedBean lets the
 * caller read the choice, and releaseSound frees the current pool.
 */
package com.tellalix.thermometer.module.setting.adapter;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.entity.other.RingSelectedBean;

import java.util.List;

public class RingAdapter extends RecyclerView.Adapter {

    /**
     * Selection state is written into these beans rather than kept in the adapter.
     */
    private List<RingSelectedBean> beans;
    private Context context;
    /**
     * Holds at most one pool: each tap releases the previous pool before playPreview builds a new
     * one.
     */
    private SoundPool soundPool;

    public RingAdapter(Context context, List<RingSelectedBean> beans){
        this.context = context;
        this.beans = beans;
    }

    public RingViewHolder inflateItemHolder(ViewGroup parent, int viewType){
        return new RingViewHolder(View.inflate(context,R.layout.item_ring_select_list,null));
    }

    public void bindItem(final RingViewHolder holder,int position){
        RingSelectedBean bean = getBean(position);
        holder.nameView.setText(bean.getName());
        boolean isSelected = bean.isSelected();
        holder.selectIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        setupItemClick(holder, position);
    }

    /**
     * The position is captured when the row is bound; notifyDataSetChanged rebinds every row, so
     * each captured position stays current.
     */
    private void setupItemClick(RingViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOnly(position);
                //播放铃声
                releaseSound();
                playPreview(beans.get(position).getRawId());
                notifyDataSetChanged();
            }
        });
    }

    private RingSelectedBean getBean(int position) {
        return beans.get(position);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    /**
     * 使达到选中的只有一个
     *
     * @param position
     */
    private void selectOnly(int position) {
        for (int i = 0; i < beans.size(); i++) {
            if (position == i) {
                beans.get(i).setSelected(true);
            } else {
                beans.get(i).setSelected(false);
            }
        }
    }
    /**
     * 获取选中的铃声
     */

    public RingSelectedBean getSelectedBean() {
        // Returns the first selected bean, or null when none is selected.
        RingSelectedBean bean = null;
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).isSelected()) {
                bean = beans.get(i);
                break;
            }
        }
        return bean;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RingViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemHolder(parent,viewType);
    }

    public class RingViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView selectIcon;

        public RingViewHolder(View view) {
            super(view);
            // View.inflate with a null parent gives the row no layout params, so full width and
            // wrapped height are set here.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            nameView = view.findViewById(R.id.tv_ring);
            selectIcon = view.findViewById(R.id.iv_select);
        }
    }

    public void playPreview(int resId) {
        // A raw id of -1 means there is no sound to preview.
        if (resId == -1) { return; }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //新建SoundPool对象
            SoundPool.Builder spBuilder = new SoundPool.Builder();
            //设置最多容纳1个音频流
            spBuilder.setMaxStreams(1);
            //设置音频流的合适的属性
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流类型
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            spBuilder.setAudioAttributes(attrBuilder.build());
            //获取SoundPool 的对象
            soundPool = spBuilder.build();
        } else {
            // Before Lollipop the legacy constructor is used, with the system stream instead of
            // the music stream used above.
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        }
        //开始加载这个音频
        soundPool.load(context, resId, 1);
        //完成音频加载的监听
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                //只有加载完成的音频才可以播放
                soundPool.play(1, 1, 1, 0, 0, 1);
            }
        });
    }
    /**
     * Does nothing when no pool exists; after release the field is cleared, so a second call is a
     * no-op.
     */
    public void releaseSound() {
        if (soundPool != null) {
            soundPool.release();
            soundPool.setOnLoadCompleteListener(null);
            soundPool = null;
        }
    }
}
