// Stand-in for the outside Android toolkit's HTTP answer (not served by any registry): the URL
// that was asked and the body text (null when no answer came).
package com.android.net;

public class HttpResponse {
    private final String url;
    private final String body;

    HttpResponse(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String url() {
        return url;
    }

    public String body() {
        return body;
    }
}
