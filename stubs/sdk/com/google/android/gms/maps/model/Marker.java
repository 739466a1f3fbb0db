// Stand-in for play-services-maps' Marker (no support-library maps build is served): one added marker.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;

    public Marker(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
