/*
 * Builds a reusable title bar by inflating the custom_simple_title layout into this FrameLayout
 * and keeping references to its left button, right button, middle title and bottom view. All three
 * sections start hidden, and each setter shows its section and chooses text, icon or both. Both
 * button containers send clicks to this class's onClick, which passes them to the registered
 * OnLeftClickListener or OnRightClickListener, so listeners can be set or replaced at any time
 * after construction.
 */
package com.gallanix.licai.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallanix.licai.R;

/**
 * 页面顶部自定义标题栏
 */
public class CustomTitle extends FrameLayout implements View.OnClickListener {

    /**
     * 标题栏左侧按钮
     */
    public LinearLayout leftLayout = null;
    /**
     * 标题栏右侧按钮
     */
    public LinearLayout rightLayout = null;
    /**
     * 标题栏左侧按钮的图片
     */
    public ImageView leftImage = null;
    /**
     * 标题栏右侧按钮的图片
     */
    public ImageView rightImage = null;
    /**
     * 标题栏左侧按钮(文字)
     */
    public TextView leftText;
    /**
     * 标题栏右侧按钮(文字)
     */
    public TextView rightText;
    /**
     * 标题栏中部显示的文字
     */
    public TextView middleText;
    
    /**
     * Found in the inflated layout; setBottomViewGone is the only method in this class that
     * changes it.
     */
    public View bottomView;
    /**
     * 标题栏左侧按钮点击监听
     */
    private OnLeftClickListener leftListener;
    /**
     * 标题栏右侧按钮点击监听
     */
    private OnRightClickListener rightListener;

    public CustomTitle(Context context) {
        super(context);
        initView(context);
    }

    public CustomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Each constructor ends in initView, so the child fields are filled before any setter can be
     * called.
     */
    @SuppressLint("NewApi")
    public CustomTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 设置标题文字
     *
     * @param title 标题文字
     */
    public void setTitle(String title) {
        middleText.setVisibility(VISIBLE);
        middleText.setText(title);
    }

    /**
     * Takes a string resource id instead of literal text and, like the String overload, also shows
     * the hidden title.
     */
    public void setTitle(int title) {
    	middleText.setVisibility(VISIBLE);
        middleText.setText(title);
    }
    
    /**
     * 给左侧按钮设置监听器
     *
     * @param listener 左侧按钮点击监听器
     */
    public void setLeftLinearLayout(OnLeftClickListener listener) {
        // Only stores the listener; the click itself is wired in initView, and passing null makes
        // left clicks do nothing.
        leftListener = listener;
    }

    /**
     * 设置左侧按钮的文字
     *
     * @param text          文字
     * @param backgroundRes 按钮背景
     */
    public void setLeftText(String text, Integer backgroundRes) {
        leftLayout.setVisibility(VISIBLE);
        leftText.setVisibility(VISIBLE);
        // Text mode hides the icon, so an earlier setLeftImage call does not leave both showing.
        leftImage.setVisibility(GONE);
        leftText.setText(text);
        // A null background keeps whatever background the text view already has.
        if (backgroundRes != null) {
            leftText.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * 设置左侧按钮的图标
     *
     * @param imageRes 图标
     */
    public void setLeftImage(Integer imageRes) {
        leftLayout.setVisibility(VISIBLE);
        leftText.setVisibility(GONE);
        leftImage.setVisibility(VISIBLE);
        // With null, the container and icon become visible but keep the icon they already show.
        if (imageRes != null) {
            leftImage.setImageResource(imageRes);
        }
    }

    /**
     * 设置左侧按钮的背景、文字和图标
     *
     * @param text          文字
     * @param imageRes      图标
     * @param backgroundRes 按钮背景
     */
    public void setLeftTextAndImage(String text, Integer imageRes, Integer backgroundRes) {
        // Shows text and icon together; a null image or background argument leaves the current one
        // in place.
        leftLayout.setVisibility(VISIBLE);
        leftText.setVisibility(VISIBLE);
        leftImage.setVisibility(VISIBLE);
        leftText.setText(text);
        if (backgroundRes != null) {
            leftText.setBackgroundResource(backgroundRes);
        }
        if (imageRes != null) {
            leftImage.setImageResource(imageRes);
        }
    }

    /**
     * 给右侧按钮设置监听器
     *
     * @param listener 右侧按钮点击监听器
     */
    public void setRightLinearLayout(OnRightClickListener listener) {
        rightListener = listener;
    }

    /**
     * 设置右侧按钮的文字
     *
     * @param text          文字
     * @param backgroundRes 按钮背景
     */
    public void setRightText(String text, Integer backgroundRes) {
        // Works like setLeftText on the right side: shows the container and text and hides the
        // icon.
        rightLayout.setVisibility(VISIBLE);
        rightText.setVisibility(VISIBLE);
        rightImage.setVisibility(GONE);
        rightText.setText(text);
        
        if (backgroundRes != null) {
            rightText.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * 设置右侧按钮的图标
     *
     * @param imageRes 图标
     */
    public void setRightImage(Integer imageRes) {
        rightLayout.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
        rightImage.setVisibility(VISIBLE);

        if (imageRes != null) {
            rightImage.setImageResource(imageRes);
        }
    }

    /**
     * 设置右侧按钮的背景、文字和图标
     *
     * @param text          文字
     * @param imageRes      图标
     * @param backgroundRes 按钮背景
     */
    public void setRightTextAndImage(String text, Integer imageRes, Integer backgroundRes) {
        rightLayout.setVisibility(VISIBLE);
        rightText.setVisibility(VISIBLE);
        rightImage.setVisibility(VISIBLE);
        rightText.setText(text);
        if (backgroundRes != null) {
            rightText.setBackgroundResource(backgroundRes);
        }
        if (imageRes != null) {
            rightImage.setImageResource(imageRes);
        }
    }
    
    /**
     * Only false has an effect: it makes the bottom view INVISIBLE, so it still takes up its
     * space; true leaves its visibility as it was.
     */
    public void setBottomViewGone(boolean bool){
    	if(!bool){
    		bottomView.setVisibility(INVISIBLE);
    	}
    }

    /**
     * 实例化标题栏
     *
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout's views as children of this view, which is why the
        // findViewById calls below search this view.
        inflater.inflate(R.layout.custom_simple_title, this, true);
        leftLayout = (LinearLayout) findViewById(R.id.custom_title_left_ll);
        rightLayout = (LinearLayout) findViewById(R.id.custom_title_right_ll);
        leftImage = (ImageView) findViewById(R.id.custom_title_left_img);
        rightImage = (ImageView) findViewById(R.id.custom_title_right_img);
        leftText = (TextView) findViewById(R.id.custom_title_left_tx);
        rightText = (TextView) findViewById(R.id.custom_title_right_tx);
        middleText = (TextView) findViewById(R.id.custom_title_middle_tx);
        bottomView = findViewById(R.id.custom_bottom_view);

        // This class is the click listener for both containers, and onClick tells them apart by
        // id.
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        // Everything starts hidden, so the title bar shows only the parts a caller sets.
        leftLayout.setVisibility(GONE);
        rightLayout.setVisibility(GONE);
        middleText.setVisibility(GONE);
    }

    /**
     * 实现按钮点击监听方法
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; a side with no registered listener ignores the
        // click.
        switch (v.getId()) {
            case R.id.custom_title_left_ll:
                if (leftListener != null) {
                    leftListener.onItemClick(v);
                }
                break;
            case R.id.custom_title_right_ll:
                if (rightListener != null) {
                    rightListener.onItemClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 标题栏左侧按钮点击监听接口
     */
    public interface OnLeftClickListener {
        void onItemClick(View v);
    }

    /**
     * 标题栏右侧按钮点击监听接口
     */
    public interface OnRightClickListener {
        void onItemClick(View v);
    }
}
