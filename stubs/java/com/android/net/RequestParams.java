// Stand-in for the outside Android toolkit's request parameters (not served by any registry):
// text and file fields in the order added; null values are left out of the request.
package com.android.net;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    final List<String[]> texts = new ArrayList<>();
    final List<Object[]> files = new ArrayList<>();

    public void add(String key, String value) {
        if (key != null && value != null) {
            texts.add(new String[]{key, value});
        }
    }

    public void add(String key, File file) {
        if (key != null && file != null) {
            files.add(new Object[]{key, file});
        }
    }
}
