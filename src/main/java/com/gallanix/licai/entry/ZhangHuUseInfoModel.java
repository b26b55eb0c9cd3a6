/*
 * Extends BaseResponse with user profile strings: real name, invite code, mobile, pid and
 * jzhStatus, each exposed through a plain getter and setter with no checks.
 */
package com.gallanix.licai.entry;

import com.gallanix.licai.basemodule.BaseResponse;

public class ZhangHuUseInfoModel extends BaseResponse {

    private String trueName;
    private String inviteCode;
    private String mobile;
    private String pid;

    /**
     * Returned as raw text, so callers compare it as a string.
     */
    public String getJzhStatus() {
        return jzhStatus;
    }

    public void setJzhStatus(String jzhStatus) {
        this.jzhStatus = jzhStatus;
    }

    /**
     * Declared after its accessors. Java allows fields anywhere in the class body, so the position
     * has no effect on access.
     */
    private String jzhStatus;

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
