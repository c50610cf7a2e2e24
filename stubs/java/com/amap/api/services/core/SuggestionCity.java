// Stand-in for AMap's SuggestionCity (part of its search SDK, whose server cannot be had here): a
// city where the keyword has results, offered when the searched city has none.
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;
    private final String cityCode;
    private final String adCode;

    public SuggestionCity(String cityName, String cityCode, String adCode) {
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.adCode = adCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
