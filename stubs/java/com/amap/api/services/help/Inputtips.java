// Stand-in for AMap's Inputtips (its search server cannot be had here): suggests the places of
// stubs/resources/amap/places.json whose name contains the typed text, in the query's city (all
// cities when it is empty). The answer comes on the main thread with code 1000.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.PlaceBook;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        String text = query.getKeyword() == null ? "" : query.getKeyword().trim();
        for (PlaceBook.Place p : PlaceBook.all()) {
            if (p.name.contains(text) && PlaceBook.inCity(p, query.getCity())) {
                tips.add(new Tip(p.name));
            }
        }
        PlaceBook.post(() -> {
            if (listener != null) {
                listener.onGetInputtips(tips, 1000);
            }
        });
    }
}
