/*
 * A single no-argument callback; its implementer decides what reloading means.
 */
package com.gallanix.licai.listener;

/**
 * 出错页面点击重新加载
 */
public interface Refreshable {
    void onReload();
}
