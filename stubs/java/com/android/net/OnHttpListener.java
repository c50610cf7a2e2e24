// Stand-in for the outside Android toolkit's HTTP callback (not served by any registry): both
// methods are called on the main thread.
package com.android.net;

public interface OnHttpListener {

    void onHttpSucceed(HttpResponse response);

    /** A transport failure or a non-2xx answer. */
    void onHttpFailure(HttpResponse response);
}
