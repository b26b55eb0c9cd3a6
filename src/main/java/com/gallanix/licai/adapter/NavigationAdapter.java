/*
 * Binds each navigation entry to an item_navigation cell a quarter of the screen wide. It loads
 * the entry's picture cropped into the icon, shows its explain text as the title, and opens its
 * href through WebViewNavigator.openPaymentWeb on click.
 */
package com.gallanix.licai.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gallanix.licai.R;
import com.gallanix.licai.entry.NavigationModel;
import com.gallanix.licai.util.ImageLoader;
import com.gallanix.licai.util.WebViewNavigator;

import java.util.List;

public class NavigationAdapter extends BaseQuickAdapter<NavigationModel.DataBean.WaterBean,BaseViewHolder> {

    public NavigationAdapter(@Nullable List<NavigationModel.DataBean.WaterBean> data) {
        super(R.layout.item_navigation,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final NavigationModel.DataBean.WaterBean item) {
        LinearLayout linearContainer =(LinearLayout) helper.itemView.findViewById(R.id.layout_container);
        WindowManager wm =(WindowManager)helper.itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Reads the full default display width in pixels on every bind.
        int width=wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = linearContainer.getLayoutParams();
        // Each cell is a quarter of the display, so four fit across. For example, 1080 px gives
        // 270 px cells.
        layoutParams.width =width/4;
        linearContainer.setLayoutParams(layoutParams);
        final ImageView icon = (ImageView) helper.itemView.findViewById(R.id.img_icon);
        // Unlike the footer cells, this load takes no context and uses an oval placeholder.
        ImageLoader.loadCropped(item.getPic(),icon, R.drawable.hp_oval_placeholder);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The href is passed on with no empty check, so every click opens a page.
                WebViewNavigator.openPaymentWeb(icon.getContext(),item.getHref(),"");
            }
        });
        helper.setText(R.id.tv_title,item.getExplain());
    }
}
