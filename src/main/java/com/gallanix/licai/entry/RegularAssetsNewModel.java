package com.gallanix.licai.entry;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of the sectioned holdings list: a time header or one holding.
 */
public class RegularAssetsNewModel extends SectionEntity<MyModel.DataBean.DatasBean.FinancingBean> {

    public RegularAssetsNewModel(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public RegularAssetsNewModel(MyModel.DataBean.DatasBean.FinancingBean t) {
        super(t);
    }
}
