/*
 * Holds app-wide constants: the WeChat app id and secret, merchant number and key, the QQ_ and UM_
 * keys, several string key names, and a request code.
 */
package com.fenrinix.autorescue.wxutil;

public class Contact {

    /**
     * WXEntryActivity reads this both to create the SDK API object and as appid in the
     * token-exchange request.
     */
    public static final String WEIXIN_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * Sent as the secret parameter when an auth code is exchanged for a token.
     */
    public static final String WEIXIN_APPSECRET = "YOUR_WEIXIN_APP_SECRET";

    public static final String MCH_ID = "YOUR_MCH_ID";//商户号
    public static final String KEY = "YOUR_MCH_KEY";//密匙

    public static final String TITLE = "title";
    public static final String NAME = "name";
    public static final String SHOP_NUM = "num";
    public static final String SIZE = "size";
    public static final String COLOR = "color";
    public static final String CODE = "code";
    public static final int REQUEST_CODE = 111;
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    public static final String UM_KEY = "YOUR_UM_KEY";
    public static final String UM_APPSECRET = "YOUR_UM_APP_SECRET";
}
