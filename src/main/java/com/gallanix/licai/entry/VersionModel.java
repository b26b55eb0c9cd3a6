/*
 * Describes a published app version: a numeric code, a display name, a summary, an audit status, a
 * force flag and an apk string. It implements Serializable but declares no serialVersionUID, so
 * Java serialization uses a default one computed from the class shape. Adding or removing fields
 * changes that value and breaks reading back older serialized copies.
 */
package com.gallanix.licai.entry;

import java.io.Serializable;

/**
 * Version model
 */

public class VersionModel implements Serializable {
    public static final int VERSION_STATUS_DEFAULT = 1;

    private String summary;
    private int auditStatus;
    private int versionCode;
    private String versionName;
    /**
     * The accessor isForce gives the bean property name "force".
     */
    private boolean force;
    private String apk;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }
}
