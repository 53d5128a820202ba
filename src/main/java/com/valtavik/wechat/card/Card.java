/*
 * Bean for the body of a card-update request: a card_id plus five optional sections, one per card
 * type, each a free-form map such as one holding base_info. Only the section matching the card's
 * type is meant to be set; the class itself checks nothing, and every field stays null until it is
 * set.
 */
package com.valtavik.wechat.card;

import java.util.Map;

/**
 * 更改卡券信息接口的请求内容，只填写要更改的卡券类型
 */
public class Card {

    // 卡券ID
    private String card_id;
    // 团购券，如{"base_info": {...}}
    private Map<String, Object> groupon;
    // 代金券
    private Map<String, Object> cash;
    // 优惠券
    private Map<String, Object> general_coupon;
    // 折扣券
    private Map<String, Object> discount;
    // 礼品券
    private Map<String, Object> gift;

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public Map<String, Object> getGroupon() {
        return groupon;
    }

    /**
     * The map is kept by reference, so later changes by the caller show through this object.
     */
    public void setGroupon(Map<String, Object> groupon) {
        this.groupon = groupon;
    }

    public Map<String, Object> getCash() {
        return cash;
    }

    public void setCash(Map<String, Object> cash) {
        this.cash = cash;
    }

    public Map<String, Object> getGeneral_coupon() {
        return general_coupon;
    }

    public void setGeneral_coupon(Map<String, Object> general_coupon) {
        this.general_coupon = general_coupon;
    }

    public Map<String, Object> getDiscount() {
        return discount;
    }

    public void setDiscount(Map<String, Object> discount) {
        this.discount = discount;
    }

    public Map<String, Object> getGift() {
        return gift;
    }

    public void setGift(Map<String, Object> gift) {
        this.gift = gift;
    }
}
