/*
 * Plain mutable holder for one order: every field has a getter and setter that store the value
 * without checks, so strings left unset stay null and the two int fields stay 0.
 */
package com.fenrinix.autorescue.info;

/**
 * A new rescue order as HomeAddOrderFgt fills it and Order.addOrder sends it (App/news/add_news).
 */
public class OrderInfo {
    /**
     * Every field but hot and type is a String, numbers and coordinates included, so each keeps
     * exactly the text the caller set, e.g. "14.50" for dis.
     */
    private String uid;
    private String site;
    private String typeid;
    private String jyid;
    private String license;
    private String username;
    private String mobile;
    /**
     * AMapUtil.getFriendlyLength_juli gives the value meant for this field: kilometres with two
     * decimals, e.g. 14500 metres gives "14.50".
     */
    private String dis;
    /**
     * An int, so an order that never calls setHot carries 0.
     */
    private int hot;
    private String crane_price;
    private String imgarr;
    /**
     * Like hot, an int that stays 0 when setType is never called.
     */
    private int type;
    /**
     * longitude and dimensionality form one coordinate pair as text; mdd_longitude and
     * mdd_dimensionality form a second pair, set separately, with mdd_site beside them.
     */
    private String longitude;
    private String dimensionality;
    private String mdd_longitude;
    private String mdd_dimensionality;
    private String price_ys;
    private String mdd_site;
    /**
     * distance is kept apart from dis; the two have separate setters and nothing here ties one
     * value to the other.
     */
    private String distance;
    private String baoAnNun;
    private String beiZhuStr;

    public String getUid() {
        return uid;
    }

    /**
     * Setters store any value, null or empty included; nothing here checks that every field is set
     * before the order is sent.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getJyid() {
        return jyid;
    }

    public void setJyid(String jyid) {
        this.jyid = jyid;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public String getCrane_price() {
        return crane_price;
    }

    public void setCrane_price(String crane_price) {
        this.crane_price = crane_price;
    }

    public String getImgarr() {
        return imgarr;
    }

    public void setImgarr(String imgarr) {
        this.imgarr = imgarr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDimensionality() {
        return dimensionality;
    }

    public void setDimensionality(String dimensionality) {
        this.dimensionality = dimensionality;
    }

    public String getMdd_longitude() {
        return mdd_longitude;
    }

    public void setMdd_longitude(String mdd_longitude) {
        this.mdd_longitude = mdd_longitude;
    }

    public String getMdd_dimensionality() {
        return mdd_dimensionality;
    }

    public void setMdd_dimensionality(String mdd_dimensionality) {
        this.mdd_dimensionality = mdd_dimensionality;
    }

    public String getPrice_ys() {
        return price_ys;
    }

    public void setPrice_ys(String price_ys) {
        this.price_ys = price_ys;
    }

    public String getMdd_site() {
        return mdd_site;
    }

    public void setMdd_site(String mdd_site) {
        this.mdd_site = mdd_site;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getBaoAnNun() {
        return baoAnNun;
    }

    public void setBaoAnNun(String baoAnNun) {
        this.baoAnNun = baoAnNun;
    }

    public String getBeiZhuStr() {
        return beiZhuStr;
    }

    public void setBeiZhuStr(String beiZhuStr) {
        this.beiZhuStr = beiZhuStr;
    }
}
