/*
 * Lists platform notices with title and start time. A status icon is enabled for notices already
 * opened. A click opens the notice's detail page by id, records the id in UserPreferences, then
 * rebinds the row so the icon updates.
 */
package com.gallanix.licai.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gallanix.licai.R;
import com.gallanix.licai.entry.PlatformNoticeModel;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.util.WebViewNavigator;

import java.util.List;

public class NoticeAdapter extends BaseQuickAdapter<PlatformNoticeModel.DataBean.DatasBean,BaseViewHolder> {

    public NoticeAdapter(@Nullable List<PlatformNoticeModel.DataBean.DatasBean> data) {
        super(R.layout.item_notice,data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final PlatformNoticeModel.DataBean.DatasBean item) {
        ImageView imgNoticeStatus =(ImageView) helper.itemView.findViewById(R.id.img_notice_status);
        // The status icon is enabled when this id has been recorded through setNoticeUrl.
        imgNoticeStatus.setEnabled( UserPreferences.getInstance().containsKey(item.getId()));
        helper.setText(R.id.tv_title,item.getTitle());
        helper.setText(R.id.tv_time, item.getStartTime());
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page is a fixed path with the notice id as query parameter. For
                // example, id 42 gives "/h5/lxj/page/notice_detail.htm?id=42".
                String href ="/h5/lxj/page/notice_detail.htm?id=" + item.getId();
                WebViewNavigator.openPaymentWeb(helper.itemView.getContext(),href,"");
                // Recording the id is what later enables the status icon in convert.
                UserPreferences.getInstance().setNoticeUrl(item.getId());
                // The position is read at click time, so the row is found even if it moved since
                // binding.
                notifyItemChanged(helper.getAdapterPosition());
            }
        });
    }
}
