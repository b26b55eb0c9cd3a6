/*
 * Binds each account-detail record to an item_account_detail row, showing its name, its group time
 * as a formatted date, and its buy amount with a sign that TextFormatter picks from the in/out
 * status.
 */
package com.gallanix.licai.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gallanix.licai.R;
import com.gallanix.licai.entry.AccountDetailModel;
import com.gallanix.licai.util.TextFormatter;

import java.util.Date;
import java.util.List;

public class AccountDetailAdapter extends BaseQuickAdapter<AccountDetailModel.DataBean.DatasBean,BaseViewHolder> {

    public AccountDetailAdapter(@Nullable List<AccountDetailModel.DataBean.DatasBean> data) {
        super(R.layout.item_account_detail,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountDetailModel.DataBean.DatasBean item) {
        helper.setText(R.id.tv_name, item.getName());
        // getGroupTime goes straight into the Date constructor, so it is read as milliseconds
        // since the epoch.
        Date date = new Date(item.getGroupTime());
        helper.setText(R.id.tv_time, TextFormatter.createDateFormat().format(date));
        helper.setText(R.id.tv_money, TextFormatter.formatSignedAmount(item.getBuyAmount(), item.getStatusInOut()));
    }
}
