// Stand-in for AMap's AMapException (the real map SDK needs native renderer libraries).
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
