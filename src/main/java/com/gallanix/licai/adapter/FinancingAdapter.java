/*
 * Binds financing products in two layouts, a head card (type 1) and a list row (type 2), from the
 * same item fields. Shared steps set the label, title, remaining amount with its unit, colors and
 * a progress bar. Items whose status is "sellout" are greyed and their bar stays at zero. The bar
 * fills one percent at a time in a Runnable given to AppController.execute, guarded by the bar's
 * tag. Then a branch for each type writes the period and rates and, on head cards still on sale, a
 * button that opens the product's detail page.
 */
package com.gallanix.licai.adapter;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.activity.ProjectDetailActivity;
import com.gallanix.licai.entry.FinancingModelItem;
import com.gallanix.licai.util.StringUtils;

import java.math.BigDecimal;
import java.util.List;

public class FinancingAdapter extends BaseMultiItemQuickAdapter<FinancingModelItem ,BaseViewHolder> {
    public FinancingAdapter(List<FinancingModelItem> data) {
       super(data);
        // Type 1 uses the head card layout and type 2 the list row; the item's type decides which
        // layout and which switch branch apply.
        addItemType(1, R.layout.layout_manager_money_rcv_head);
       addItemType(2, R.layout.layout_manager_money_item);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final FinancingModelItem item) {
        // The label is visible only when the target mark is non-empty, and gone otherwise.
        helper.setGone(R.id.tv_label,!TextUtils.isEmpty(item.getTargetMark()));
        helper.setText(R.id.tv_label,item.getTargetMark());
        helper.setText(R.id.tv_title,item.getName());
        final ProgressBar progressBar = helper.getView(R.id.tv_loan_progress);
        final   double collectAmount=item.getCollectAmount().doubleValue();
        final double finishAmount=item.getFinishAmount().doubleValue();
        // Remaining amount is collect minus finish, computed in BigDecimal before it is formatted.
        helper.setText(R.id.tv_residue_money, StringUtils.formatAmount(item.getCollectAmount().subtract(item.getFinishAmount()).doubleValue()));
        // The unit switches on the same remaining amount. For example, collect 50000 and finish
        // 20000 leave 30000, which shows 万元, while 8000 left shows 元.
        if(collectAmount-finishAmount>=10000){
            helper.setText(R.id.tv_unit,"万元");
        }else {
            helper.setText(R.id.tv_unit,"元");
        }
        // Both branches set every color, so a recycled row never keeps the grey or black of its
        // last item.
        if("sellout".equals(item.getStatus())){
            helper.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.gray_999999));
            helper.setTextColor(R.id.tv_time,mContext.getResources().getColor(R.color.gray_999999));
            helper.setTextColor(R.id.tv_project_limit,mContext.getResources().getColor(R.color.gray_999999));
            helper.setTextColor(R.id.tv_residue_money_title,mContext.getResources().getColor(R.color.gray_999999));
            helper.setTextColor(R.id.tv_unit,mContext.getResources().getColor(R.color.gray_999999));
            helper.setTextColor(R.id.tv_residue_money,mContext.getResources().getColor(R.color.gray_999999));
            progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_gray_style));
        }else {
            helper.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.black_333333));
            helper.setTextColor(R.id.tv_time,mContext.getResources().getColor(R.color.black_333333));
            helper.setTextColor(R.id.tv_project_limit,mContext.getResources().getColor(R.color.black_333333));
            helper.setTextColor(R.id.tv_residue_money_title,mContext.getResources().getColor(R.color.black_333333));
            helper.setTextColor(R.id.tv_unit,mContext.getResources().getColor(R.color.black_666666));
            helper.setTextColor(R.id.tv_residue_money,mContext.getResources().getColor(R.color.black_333333));
            progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_style));
        }
        // A max of 100 lets the progress be a whole percent.
        progressBar.setMax(100);
        // The tag ties the bar to this item. The task animates only while the bar still carries
        // this name, so a recycled bar is not filled for an old item.
        progressBar.setTag(item.getName());
        AppController.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int nowProgress = 0;
                // If the row was rebound to another item before this runs, the tag no longer
                // matches and nothing is drawn.
                if(item.getName().equals(progressBar.getTag())){
                    int progress=0;
                    if(item.getStatus().equals("sellout")){
                        progress=0;
                    }else {
                        // For example, finish 3000 of collect 10000 gives 30, and 2500 of 3000
                        // rounds 83.33 to 83.
                        progress =   (int) Math.round(finishAmount/collectAmount * 100);
                    }
                    // Fuller bars step faster. At 30, 31 steps of 10 ms take about 310 ms; at 83,
                    // 84 steps of 5 ms take about 420 ms.
                    final int delayMillis = progress >=50? 5 : 10;
                    // Counts from 0 up to the target inclusive, and stops as soon as the bar's tag
                    // changes to another item.
                    while(nowProgress <= progress && item.getName().equals(progressBar.getTag())){
                        progressBar.setProgress(nowProgress);
                        nowProgress++;
                        try {
                            Thread.sleep(delayMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        BigDecimal incrRate = item.getIncrRate();
        BigDecimal annualizedRates=item.getAnnualizedRates();
        switch (helper.getItemViewType()){
            case 1:
                helper.setText(R.id.tv_time, item.getPeriod() + "天");
                // Shows the base rate and the bonus apart, where the base is the annualized rate
                // minus the bonus. For example, 8.5 with bonus 1.0 shows "7.5+1.0".
                if(incrRate.doubleValue()>0) {
                    helper.setText(R.id.tv_annual,annualizedRates.subtract(incrRate) + "+" + incrRate);
                }
                else {
                    helper.setText(R.id.tv_annual,"" + annualizedRates.subtract(incrRate));
                }
                // The minimum amount is rounded to whole yuan, so 100.6 shows as 101元.
                helper.setText(R.id.tv_start_money, Math.round(item.getMinAmount().doubleValue()) + "元");
                // Sold-out head cards hide the button, so only cards still on sale open the detail
                // page.
                if("sellout".equals(item.getStatus())){
                    helper.setTextColor(R.id.tv_start_money,mContext.getResources().getColor(R.color.gray_999999));
                    helper.setTextColor(R.id.tv_invest_money,mContext.getResources().getColor(R.color.gray_999999));
                    helper.setTextColor(R.id.tv_annual,mContext.getResources().getColor(R.color.gray_999999));
                    helper.getView(R.id.btn_confirm).setVisibility(View.GONE);
                }else {
                    helper.setTextColor(R.id.tv_start_money,mContext.getResources().getColor(R.color.black_333333));
                    helper.setTextColor(R.id.tv_invest_money,mContext.getResources().getColor(R.color.black_333333));
                    helper.setTextColor(R.id.tv_annual,mContext.getResources().getColor(R.color.orange_E94A00));
                    helper.getView(R.id.btn_confirm).setVisibility(View.VISIBLE);
                    helper.setOnClickListener(R.id.btn_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(helper.getConvertView().getContext(),ProjectDetailActivity.class);
                            // ProjectDetailActivity gets only the item id, under the key
                            // "manager_money_item".
                            intent.putExtra("manager_money_item",item.getId());
                            helper.getConvertView().getContext().startActivity(intent);
                        }
                    });
                }
                break;
            case 2:
                // List rows show the bare period number, with no 天 suffix as on the head card.
                helper.setText(R.id.tv_time, item.getPeriod() + "");
                if(incrRate.doubleValue()>0) {
                    // The bonus shows as, for example, "+1.0%" with a smaller percent sign, and
                    // only when it is above zero.
                    helper.setText(R.id.tv_add, Html.fromHtml("+" + incrRate + "<small>%</small>"));
                    helper.getView(R.id.tv_add).setVisibility(View.VISIBLE);
                }else{
                    helper.getView(R.id.tv_add).setVisibility(View.GONE);
                }
                // The row's main rate is the base rate only, with the bonus shown apart in tv_add.
                helper.setText(R.id.tv_expect_annual,"" +(annualizedRates.subtract(incrRate)));
                if("sellout".equals(item.getStatus())){
                    helper.setTextColor(R.id.tv_expect_year,mContext.getResources().getColor(R.color.gray_999999));
                    helper.setTextColor(R.id.tv_expect_annual, mContext.getResources().getColor(R.color.gray_999999));
                    helper.setTextColor(R.id.tv_day,mContext.getResources().getColor(R.color.gray_999999));
                    helper.setTextColor(R.id.tv_percent,mContext.getResources().getColor(R.color.gray_999999));
                    helper.setBackgroundRes(R.id.tv_add,R.drawable.hp_label_gray);
                }else {
                    helper.setTextColor(R.id.tv_expect_year,mContext.getResources().getColor(R.color.black_333333));
                    helper.setTextColor(R.id.tv_expect_annual, mContext.getResources().getColor(R.color.orange_E94A00));
                    helper.setTextColor(R.id.tv_percent,mContext.getResources().getColor(R.color.orange_E94A00));
                    helper.setTextColor(R.id.tv_day,mContext.getResources().getColor(R.color.black_666666));
                    helper.setBackgroundRes(R.id.tv_add,R.drawable.hp_label);
                }
                break;
            default:
                break;
        }

        // The sell-out badge is set in every bind, so recycled rows show it only for items whose
        // status is "sellout".
        if("sellout".equals(item.getStatus())) {
            helper.getView(R.id.iv_sell_out).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_sell_out).setVisibility(View.GONE);
        }
    }

}
