/*
 * Wraps a map view so the map, and not scrolling ancestors, receives the drag gestures inside it.
 * During a gesture, touches still reach the children, and any touch left over is consumed here.
 */
package com.fenrinix.autorescue.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MapContainer extends RelativeLayout {
    public MapContainer(Context context) {
        super(context);
    }

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 拦截MapView的滑动事件，手指抬起前禁止父布局拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // Only on ACTION_UP are ancestors allowed to intercept again. Every other action
            // blocks them, so a drag inside the map never scrolls the page.
            requestDisallowInterceptTouchEvent(false);
        } else {
            requestDisallowInterceptTouchEvent(true);
        }
        // Returning false keeps events flowing to the child map instead of to this layout.
        return false;
    }

    /**
     * 消费所有触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true stops touches that no child handled from reaching the parent.
        return true;
    }
}
