package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * A picture picked on the phone and its path on the server once uploaded.
 */
public class UpLoadImage implements Serializable {
    private static final long serialVersionUID = 1L;
    private String locationPath; // 本地路径
    private String networkPath; // 上传后服务器返回的路径

    public String getLocationPath() {
        return locationPath;
    }

    public void setLocationPath(String locationPath) {
        this.locationPath = locationPath;
    }

    public String getNetworkPath() {
        return networkPath;
    }

    public void setNetworkPath(String networkPath) {
        this.networkPath = networkPath;
    }
}
