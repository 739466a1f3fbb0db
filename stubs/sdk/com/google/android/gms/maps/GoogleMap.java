// Stand-in for play-services-maps' GoogleMap (no support-library maps build is served): each marker is a
// tappable label in a list, and the camera scrolls to the label at its target.
package com.google.android.gms.maps;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        /** Returning false lets the map do its default: move the camera to the marker. */
        boolean onMarkerClick(Marker marker);
    }

    private final LinearLayout labels;
    private final Map<TextView, LatLng> positions = new LinkedHashMap<>();
    private OnMarkerClickListener onMarkerClickListener;
    private int nextId;

    GoogleMap(LinearLayout labels) {
        this.labels = labels;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker("m" + nextId++);
        final TextView label = new TextView(labels.getContext());
        label.setText(options.getTitle());
        label.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * labels.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        label.setCompoundDrawablePadding(pad);
        if (options.getIcon() != null) {
            label.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);
        }
        final LatLng position = options.getPosition();
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                }
            }
        });
        positions.put(label, position);
        labels.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * A target that matches no marker's position leaves every label where it is in this stub,
     * whereas GoogleMap moves its camera to any target; animateCamera here also moves at once,
     * without animation.
     */
    public void moveCamera(CameraUpdate update) {
        for (Map.Entry<TextView, LatLng> e : positions.entrySet()) {
            if (e.getValue().equals(update.target)) {
                TextView label = e.getKey();
                label.requestRectangleOnScreen(new Rect(0, 0, label.getWidth(), label.getHeight()));
                return;
            }
        }
    }
}
