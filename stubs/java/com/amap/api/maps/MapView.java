// Stand-in for AMap's MapView (the real one needs native renderer libraries): a plain View that
// draws a flat background, the lines and the markers of its AMap, and reports a tap (down, up) as
// the LatLng under the finger (or as a click on the marker tapped). The camera stays where the
// app puts it: no dragging, nothing saved or restored.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /** Nothing to restore: the stand-in keeps no state. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing to start: the stand-in has no render thread. */
    public void onResume() {
    }

    /** Nothing to stop: the stand-in has no render thread. */
    public void onPause() {
    }

    /** Nothing to free: the stand-in has no render thread. */
    public void onDestroy() {
    }

    /** Nothing to save: the stand-in keeps no state. */
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getMap().onSized();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Two-finger gestures and flings fall through to plain View handling here, so the camera
        // never zooms or pans by touch, unlike AMap's MapView.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // A finger that moves between down and up still counts as a tap here, where AMap
                // would pan the map instead.
                tap(getMap(), event.getX(), event.getY());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tap(AMap amap, float x, float y) {
        List<Marker> markers = new ArrayList<>(amap.markers);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            float[] p = amap.toScreen(m.getPosition());
            float[] size = iconSize(m);
            // the icon stands on its point: bottom-centre anchored, bottom edge excluded
            if (x >= p[0] - size[0] / 2 && x <= p[0] + size[0] / 2 && y >= p[1] - size[1] && y < p[1]) {
                if (amap.markerClickListener != null) {
                    amap.markerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
        if (amap.mapClickListener != null) {
            amap.mapClickListener.onMapClick(amap.fromScreen(x, y));
        }
    }

    private float[] iconSize(Marker m) {
        Bitmap b = m.getIcon().getBitmap();
        if (b != null) {
            return new float[]{b.getWidth(), b.getHeight()};
        }
        return new float[]{20 * density, 30 * density};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        AMap amap = getMap();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : amap.polylines) {
            Path path = new Path();
            boolean first = true;
            for (LatLng p : line.getPoints()) {
                float[] s = amap.toScreen(p);
                if (first) {
                    path.moveTo(s[0], s[1]);
                    first = false;
                } else {
                    path.lineTo(s[0], s[1]);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        for (Marker m : amap.markers) {
            float[] s = amap.toScreen(m.getPosition());
            float[] size = iconSize(m);
            Bitmap b = m.getIcon().getBitmap();
            if (b != null) {
                canvas.drawBitmap(b, s[0] - size[0] / 2, s[1] - size[1], null);
            } else {
                drawPin(canvas, s[0], s[1], m.getIcon().getHue());
            }
            if (m.isInfoWindowShown() && m.getTitle() != null && !m.getTitle().isEmpty()) {
                drawInfo(canvas, s[0], s[1] - size[1], m);
            }
        }
    }

    private void drawPin(Canvas canvas, float x, float y, float hue) {
        float r = 10 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.HSVToColor(new float[]{hue, 0.85f, 0.9f}));
        Path tail = new Path();
        tail.moveTo(x - r * 0.6f, y - 2 * r);
        tail.lineTo(x + r * 0.6f, y - 2 * r);
        tail.lineTo(x, y);
        tail.close();
        canvas.drawPath(tail, paint);
        canvas.drawCircle(x, y - 2 * r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y - 2 * r, r * 0.4f, paint);
    }

    private void drawInfo(Canvas canvas, float x, float bottom, Marker m) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(13 * density);
        String snippet = m.getSnippet();
        boolean two = snippet != null && !snippet.isEmpty();
        float pad = 6 * density;
        float line = paint.getFontSpacing();
        float w = Math.max(paint.measureText(m.getTitle()), two ? paint.measureText(snippet) : 0) + 2 * pad;
        float h = line * (two ? 2 : 1) + 2 * pad;
        RectF box = new RectF(x - w / 2, bottom - h - pad, x + w / 2, bottom - pad);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, pad, pad, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(m.getTitle(), box.left + pad, box.top + pad - paint.ascent(), paint);
        if (two) {
            canvas.drawText(snippet, box.left + pad, box.top + pad + line - paint.ascent(), paint);
        }
    }
}
