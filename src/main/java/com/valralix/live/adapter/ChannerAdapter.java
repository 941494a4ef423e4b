package com.valralix.live.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valralix.live.R;
import com.valralix.live.entity.MyChannel;

import java.util.List;

/**
 * The channel list: each channel shows its title over a cover; a section header shows its title.
 */
public class ChannerAdapter extends BaseSectionQuickAdapter<MyChannel> {

    public ChannerAdapter(int layoutResId, int sectionHeadResId, List<MyChannel> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, MyChannel item) {
        // Header entries are drawn from their header text alone.
        helper.setText(R.id.section_title, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyChannel item) {
        // Item entries must carry a channel in t; a null t throws here.
        helper.setText(R.id.channel_title, item.t.getName());
    }
}
