/*
 * Holder of the server's latest-version answer; only isNew has logic, comparing the integer
 * version_num with the installed BuildConfig.VERSION_CODE, while version, size and the description
 * are display strings that are never compared.
 */
package com.entity;

import com.galvitec.quyicun.BuildConfig;

/**
 * 服务器返回的最新版本信息，属性名与接口字段一致，供 fastjson 映射。
 */
public class VersionInfo {
    private int version_num;
    private String version;
    private String version_desc;
    private String size;
    private String download_url;
    /**
     * A flag separate from is_force, with no logic here; both flags are false when the answer
     * leaves them out.
     */
    private boolean is_force;
    private boolean is_update_force;

    /**
     * 服务器版本号大于当前安装的 versionCode 时为新版本。
     */
    public boolean isNew() {
        // The test is strictly greater, so equal numbers do not count as new. For example, server
        // 12 against installed 11 gives true, 11 against 11 gives false, and a version_num left at
        // 0 by a missing field is never new for a positive VERSION_CODE.
        return version_num > BuildConfig.VERSION_CODE;
    }

    public int getVersion_num() {
        return version_num;
    }

    public void setVersion_num(int version_num) {
        this.version_num = version_num;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion_desc() {
        return version_desc;
    }

    public void setVersion_desc(String version_desc) {
        this.version_desc = version_desc;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    /**
     * Named isIs_force so a bean mapper derives the property is_force from it, matching the
     * answer's key.
     */
    public boolean isIs_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }

    public boolean isIs_update_force() {
        return is_update_force;
    }

    public void setIs_update_force(boolean is_update_force) {
        this.is_update_force = is_update_force;
    }
}
