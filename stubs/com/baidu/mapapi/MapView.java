/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: not a map renderer,
 * a plain View that holds its overlays, a centre and a zoom level (set through its MapController)
 * and draws only its overlays. Only the members the app calls.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection(this);

    // read and set by MapController and Projection; starts at Beijing, zoom 12
    GeoPoint mCenter = new GeoPoint(39915000, 116404000);
    int mZoom = 12;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public MapController getController() {
        return mController;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public int getZoomLevel() {
        return mZoom;
    }

    /** The stand-in shows no zoom buttons. */
    public void setBuiltInZoomControls(boolean on) {
    }

    /** The stand-in never animates a zoom, so overlays are always drawn. */
    public void setDrawOverlayWhenZooming(boolean on) {
    }

    /** A map takes every touch (the real one pans and zooms on them). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, false);
        }
    }
}
