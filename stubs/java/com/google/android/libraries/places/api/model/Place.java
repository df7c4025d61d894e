// Stand-in for com.google.android.libraries.places.api.model.Place (Places SDK for Android, no
// usable served version). Written from the app's calls; not the SDK's code. Serializable, so it
// travels in the autocomplete result Intent.
package com.google.android.libraries.places.api.model;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A place. Fields that were not requested are null.
 */
public class Place implements Serializable {

    /** The fields a caller can ask for. */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private final String id;
    private final String name;
    private final String address;
    // LatLng is not Serializable, so the coordinates are kept as numbers.
    private final Double latitude;
    private final Double longitude;

    public Place(@Nullable String id, @Nullable String name, @Nullable String address,
                 @Nullable Double latitude, @Nullable Double longitude) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Nullable
    public LatLng getLatLng() {
        return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address
                + ", latLng=" + latitude + "," + longitude + "}";
    }
}
