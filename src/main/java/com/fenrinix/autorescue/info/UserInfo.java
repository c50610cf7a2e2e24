package com.fenrinix.autorescue.info;

/**
 * WeChat's sns/userinfo answer, filled by Gson (field names match the JSON keys).
 */
public class UserInfo {
    private String openid;
    private String nickname;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }
}
