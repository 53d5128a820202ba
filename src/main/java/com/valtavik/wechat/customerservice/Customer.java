/*
 * Bean for one customer-service account, holding the full account name (prefix@account), a
 * nickname and the login password, each read and written directly.
 */
package com.valtavik.wechat.customerservice;

/**
 * 客服帐号
 */
public class Customer {

    // 完整客服帐号，格式为：帐号前缀@公众号微信号
    private String kf_account;
    // 客服昵称
    private String nickname;
    // 客服帐号登录密码
    private String password;

    public String getKf_account() {
        return kf_account;
    }

    public void setKf_account(String kf_account) {
        this.kf_account = kf_account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
