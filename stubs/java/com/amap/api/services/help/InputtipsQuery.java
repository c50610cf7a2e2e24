// Stand-in for AMap's InputtipsQuery (its search server cannot be had here).
package com.amap.api.services.help;

public class InputtipsQuery {
    private final String keyword;
    private final String city;

    /** city may be empty: tips from every city. */
    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCity() {
        return city;
    }
}
