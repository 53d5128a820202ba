/*
 * Bean for one nearby beacon in a shake event, identified by UUID, major and minor, with its
 * distance from the user in metres as a float.
 */
package com.valtavik.wechat.message.request;

/**
 * 摇一摇周边事件中的周边设备
 */
public class AroundBeacon {

    // 设备的UUID
    private String uuid;
    // 设备的Major
    private int major;
    // 设备的Minor
    private int minor;
    // 设备与用户的距离（米）
    private float distance;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
