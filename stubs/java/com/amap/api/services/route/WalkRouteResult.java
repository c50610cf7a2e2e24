// Stand-in for AMap's WalkRouteResult (its route server cannot be had here): no caller searches
// this kind of route; the class exists for RouteSearch.OnRouteSearchListener.
package com.amap.api.services.route;

public class WalkRouteResult {
    WalkRouteResult() {
    }
}
