// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served on Maven Central): only the members this app uses.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
