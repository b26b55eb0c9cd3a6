/*
 * Binds each footer entry to an item_homepage_foot cell. It loads the entry's picture into the
 * icon with a placeholder and makes a click open the entry's href through
 * WebViewNavigator.openPaymentWeb.
 */
package com.gallanix.licai.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gallanix.licai.R;
import com.gallanix.licai.entry.NavigationModel;
import com.gallanix.licai.util.ImageLoader;
import com.gallanix.licai.util.WebViewNavigator;

import java.util.List;

public class FooterAdapter extends BaseQuickAdapter<NavigationModel.DataBean.FooterBean,BaseViewHolder> {

    public FooterAdapter(@Nullable List<NavigationModel.DataBean.FooterBean> data) {
        super(R.layout.item_homepage_foot,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final NavigationModel.DataBean.FooterBean item) {
        final ImageView icon = (ImageView) helper.itemView.findViewById(R.id.img_icon);
        ImageLoader.loadSized(helper.itemView.getContext(), item.getPic(),icon, R.drawable.hp_h5_placeholder);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact empty href is skipped; a null href passes this check and is handed
                // on.
                if(!"".equals(item.getHref())) {
                    WebViewNavigator.openPaymentWeb(icon.getContext(), item.getHref(), "");
                }
            }
        });
    }
}
