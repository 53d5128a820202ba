/*
 * Bean for the shake event pushed to the account. It holds the usual message header fields (to,
 * from, message type, create time, event type), then the UUID, major, minor and distance of the
 * beacon that was shaken, then a list of other nearby beacons as AroundBeacon objects. The shaken
 * beacon's values sit here as flat fields rather than in an AroundBeacon, so code handling both
 * kinds must read them separately.
 */
package com.valtavik.wechat.message.request;

import java.util.List;

/**
 * 摇一摇事件通知
 */
public class ShakearoundUserShakeEvent {

    // 开发者微信号
    private String toUserName;
    // 发送方帐号（一个OpenID）
    private String fromUserName;
    // 消息类型，event
    private String msgType;
    // 消息创建时间
    private long createTime;
    // 事件类型，ShakearoundUserShake
    private String event;
    // 摇中设备的UUID
    private String uuid;
    // 摇中设备的Major
    private int major;
    // 摇中设备的Minor
    private int minor;
    // 摇中设备与用户的距离（米）
    private float distance;
    // 摇中设备周边的设备
    private List<AroundBeacon> aroundBeaconList;

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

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

    /**
     * Returns the list as stored, which is null until the setter has been called, so callers
     * should check for null before iterating.
     */
    public List<AroundBeacon> getAroundBeaconList() {
        return aroundBeaconList;
    }

    public void setAroundBeaconList(List<AroundBeacon> aroundBeaconList) {
        this.aroundBeaconList = aroundBeaconList;
    }
}
