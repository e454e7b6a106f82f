package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.R;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;

/**
 * Stands in for Mapbox's MapView (mapbox-android-sdk 9.2.1), whose renderer is a native library
 * that can't run here, with the members the app calls. It draws nothing; its map (the stand-in
 * MapboxMap) is ready at once, so callbacks given to getMapAsync are called with it, its camera
 * starts where the layout's mapbox_camera* attributes put it, and a tap on the view reaches the
 * map's click listeners.
 */
public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap = new MapboxMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.mapbox_MapView);
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(attributes).build()));
        attributes.recycle();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mapboxMap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mapboxMap.onTap(new PointF(event.getX(), event.getY()));
        }
        return true;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
