package com.gallanix.licai.entry;

/**
 * Extras of a push message: a web link or an in-app view name.
 */
public class JpushModel {
    private String href;
    private String app_view;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getApp_view() {
        return app_view;
    }

    public void setApp_view(String app_view) {
        this.app_view = app_view;
    }
}
