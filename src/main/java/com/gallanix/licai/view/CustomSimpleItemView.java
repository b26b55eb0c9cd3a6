/*
 * Settings-style row with a left icon and title, an optional red-packet badge, a text beside the
 * right arrow, and the arrow itself. The constructor first reads the size, color and title
 * attributes, then initView inflates the row layout and applies them. The setters therefore work
 * on the inflated child views only after construction. Each setter toggles visibility or changes
 * the text or image of one child.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallanix.licai.R;

/**
 * 自定义简单条目按钮（左右结构）
 */
public class CustomSimpleItemView extends LinearLayout {

    private ImageView titleImage = null;// 左侧标志图标
    private ImageView rightArrowImage = null;// 右侧箭头图标
    private TextView titleText = null;// 标志文字显示
    private TextView redPacketText;
    private TextView alignLeftArrowText;
    private View contentView = null;
    private float titleTextSize, arrowTextSize;
    private int titleTextColor, arrowTextColor;
    private String title;

    public CustomSimpleItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSimpleItemView, defStyleAttr, 0);
        // getDimension returns px, so the 15 and 12 defaults are taken as px, not sp, and are
        // applied with COMPLEX_UNIT_PX below.
        titleTextSize = a.getDimension(R.styleable.CustomSimpleItemView_itemTitleSize, 15);
        arrowTextSize = a.getDimension(R.styleable.CustomSimpleItemView_itemArrowTextSize, 12);
        // Unset colors fall back to #333333 for the title and #999999 for the arrow text.
        titleTextColor = a.getColor(R.styleable.CustomSimpleItemView_itemTitleColor, Color.parseColor("#333333"));
        arrowTextColor = a.getColor(R.styleable.CustomSimpleItemView_itemArrowTextColor, Color.parseColor("#999999"));
        // Null when the attribute is absent; the title then shows empty.
        title = a.getString(R.styleable.CustomSimpleItemView_itemTitle);
        // Recycled before initView, after every value needed later has been copied into fields.
        a.recycle();
        initView();
    }

    public CustomSimpleItemView(Context context) {
        this(context, null);
    }

    public CustomSimpleItemView(Context mContext, AttributeSet attrs) {
        this(mContext, attrs, -1);
    }

    private void initView() {
        // 初始化组件
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_view_simple_set_item, null);
        titleImage = (ImageView) contentView.findViewById(R.id.custom_view_simple_set_item_img_title);
        rightArrowImage = (ImageView) contentView.findViewById(R.id.custom_view_simple_set_item_img_arrow_right);
        // The arrow starts visible regardless of the layout's own setting.
        rightArrowImage.setVisibility(View.VISIBLE);
        titleText = (TextView) contentView.findViewById(R.id.custom_view_simple_set_item_txt_title);
        redPacketText = (TextView) contentView.findViewById(R.id.tv_red_packet);
        alignLeftArrowText = (TextView) contentView.findViewById(R.id.tv_align_left_arrow);

        // The layout was inflated without a parent, so these MATCH_PARENT params decide its size
        // inside this LinearLayout.
        LayoutParams lp = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextSize);
        titleText.setTextColor(titleTextColor);
        titleText.setText(title);
        alignLeftArrowText.setTextSize(TypedValue.COMPLEX_UNIT_PX,arrowTextSize);
        alignLeftArrowText.setTextColor(arrowTextColor);
        addView(contentView, lp);
    }

    public void setTitleImage(int imageSource) {
        titleImage.setImageResource(imageSource);
    }

    /**
     * Unlike setTitleImageArrowRight, this also makes the arrow visible again after
     * hideRightArrow.
     */
    public void setRightImage(int image) {
        rightArrowImage.setVisibility(VISIBLE);
        rightArrowImage.setImageResource(image);
    }

    public void hideTitleImage() {
        titleImage.setVisibility(GONE);
    }

    public void hideRightArrow() {
        rightArrowImage.setVisibility(GONE);
    }

    public void showRightArrow() {
        rightArrowImage.setVisibility(VISIBLE);
    }

    /**
     * Null or empty text hides the label, so passing "" is the way to remove it.
     */
    public void setTvAlignLeftArrow(String str) {
        if (TextUtils.isEmpty(str)) {
            alignLeftArrowText.setVisibility(GONE);
        } else {
            alignLeftArrowText.setText(str);
            alignLeftArrowText.setVisibility(VISIBLE);
        }
    }

    public void setTitleText(String title) {
        // Null is ignored and keeps the current title; an empty string clears it.
        if (title != null) {
            titleText.setText(title);
        }
    }

    /**
     * Shows the count exactly as given, with no check for empty text.
     */
    public void showRedPacket(String redPacketCount) {
        redPacketText.setVisibility(View.VISIBLE);
        redPacketText.setText(redPacketCount);
    }

    public void hideRedPacket() {
        redPacketText.setVisibility(View.GONE);
    }

    /**
     * Changes only the image; the arrow stays hidden if hideRightArrow was called.
     */
    public void setTitleImageArrowRight(int returnArrow_Draw) {
        rightArrowImage.setImageResource(returnArrow_Draw);
    }

}
