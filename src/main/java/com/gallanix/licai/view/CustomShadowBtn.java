/*
 * Button drawn over a shadow image. initView inflates the layout, picks the background by API
 * level and registers this view as both the click and the touch listener of the inner button.
 * onTouch hides the shadow while the button is pressed and shows it on release or cancel. onClick
 * forwards taps to the listener set through setOnClick.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallanix.licai.R;

/**
 * 自定义阴影效果按钮
 */
public class CustomShadowBtn extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private OnButtonClickListener clickListener;
    private View contentView = null;
    private ImageView shadowImage;
    private Button button;

    public CustomShadowBtn(Context context) {
        super(context);  
        initView();
    }

    public CustomShadowBtn(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        initView();
    }

    public CustomShadowBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    private void initView() {
        // 初始化组件
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_shadow_btn, null);
        shadowImage = (ImageView) contentView.findViewById(R.id.cus_btn_shadow_img);
        button = (Button) contentView.findViewById(R.id.cus_btn);
        // The layout was inflated without a parent, so its root layout params are discarded and
        // these MATCH_PARENT params size it.
        LayoutParams lp = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Below API 22 (LOLLIPOP_MR1) the plain orange background is used; from 22 on, the ripple
        // drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            button.setBackgroundResource(R.drawable.button_orange);
        } else {
            button.setBackgroundResource(R.drawable.login_ripple);
        }
        button.setOnClickListener(this);
        button.setOnTouchListener(this);
        addView(contentView, lp);
    }

    public void setOnClick(OnButtonClickListener clicklistener){
        this.clickListener=clicklistener;
    }
    
    public void setBtnText(String txt){
        button.setText(txt);
    }

    public void setBtnText(int txt) {
        button.setText(getResources().getString(txt));
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                shadowImage.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_CANCEL://取消
                shadowImage.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP://抬起
                shadowImage.setVisibility(View.VISIBLE);
                break;
        }

        // Returning false lets the button still handle the event itself, so clicks reach onClick.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cus_btn:
                // Without a listener set, taps are ignored.
                if (clickListener!=null) {
                    clickListener.onClick2(v);
                }
                break;
        }
        
    }
    
    public  interface OnButtonClickListener{
        void onClick2(View v);
    }
    
}
