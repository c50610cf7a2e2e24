// Stand-in for AMap's Tip (its search server cannot be had here): one input suggestion.
package com.amap.api.services.help;

public class Tip {
    private final String name;

    Tip(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
