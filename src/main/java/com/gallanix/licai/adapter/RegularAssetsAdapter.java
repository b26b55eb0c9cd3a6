/*
 * Shows regular assets in sections: header rows show a time text and item rows show one financing
 * product. The adapter uses raw types, so every entry must be a RegularAssetsNewModel or the casts
 * throw ClassCastException.
 */
package com.gallanix.licai.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.gallanix.licai.R;
import com.gallanix.licai.entry.MyModel;
import com.gallanix.licai.entry.RegularAssetsNewModel;

import java.util.List;

public class RegularAssetsAdapter extends BaseSectionQuickAdapter{

    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        bindTime(helper,(RegularAssetsNewModel)item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindFinancing(helper,(RegularAssetsNewModel)item);
    }

    public RegularAssetsAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    protected void bindTime(BaseViewHolder helper, RegularAssetsNewModel item) {
        helper.setText(R.id.tv_time,item.header);
    }

    protected void bindFinancing(BaseViewHolder helper, RegularAssetsNewModel item) {
        // The financing data is the entity's t field; header entries use header instead.
        final MyModel.DataBean.DatasBean.FinancingBean data =item.t;
        StringBuffer stringBuffer=new StringBuffer();
        // For example, name "A", rate 8.5 and period 90 give "A(利率8.5%,期限90天)".
        stringBuffer.append(data.getName()).append("(")
                .append("利率").append(data.getAnnualizedRates()).append("%")
                .append(",").append("期限").append(data.getPeriod())
                .append("天").append(")");
        helper.setText(R.id.tv_title,stringBuffer.toString());
        helper.setText(R.id.tv_invest_money,data.getBuyAmount());
        helper.setText(R.id.tv_money,data.getEarnings());
        // The end profit value fills both tv_end_time and tv_end.
        helper.setText(R.id.tv_end_time,data.getEndProfit());
        helper.setText(R.id.tv_end,data.getEndProfit());
    }
}
