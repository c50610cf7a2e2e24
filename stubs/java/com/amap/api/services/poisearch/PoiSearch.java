// Stand-in for AMap's PoiSearch (its search server cannot be had here): keyword search over the
// places file (stubs/resources/amap/places.json). A place matches when its name, type or address
// contains the keyword and its type contains the query's type; the query's city limits the search
// (empty = nationwide). When the city has no match, the cities that do are offered as
// SuggestionCity. Pages are counted from 0. The answer comes on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.PlaceBook;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search(query);
        PlaceBook.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, 1000);
            }
        });
    }

    private static PoiResult search(Query q) {
        String keyword = q.keyword == null ? "" : q.keyword.trim();
        List<PlaceBook.Place> hits = new ArrayList<>();
        Map<String, List<PlaceBook.Place>> byCity = new LinkedHashMap<>();
        for (PlaceBook.Place p : PlaceBook.all()) {
            boolean match = (p.name.contains(keyword) || p.type.contains(keyword) || p.address.contains(keyword))
                    && (q.type == null || q.type.isEmpty() || p.type.contains(q.type));
            if (!match) {
                continue;
            }
            if (PlaceBook.inCity(p, q.city)) {
                hits.add(p);
            }
            if (!byCity.containsKey(p.city)) {
                byCity.put(p.city, new ArrayList<>());
            }
            byCity.get(p.city).add(p);
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, q.pageNum) * q.pageSize;
        for (int i = from; i < hits.size() && i < from + q.pageSize; i++) {
            PlaceBook.Place p = hits.get(i);
            page.add(new PoiItem(p.point(), p.name, p.formatAddress()));
        }
        List<SuggestionCity> cities = new ArrayList<>();
        if (hits.isEmpty()) {
            for (List<PlaceBook.Place> list : byCity.values()) {
                PlaceBook.Place p = list.get(0);
                cities.add(new SuggestionCity(p.city, p.citycode, p.adcode.substring(0, 4) + "00"));
            }
        }
        return new PoiResult(q, page, cities);
    }
}
