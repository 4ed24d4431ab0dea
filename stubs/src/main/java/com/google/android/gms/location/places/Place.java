// Stand-in for Play services Places' Place (legacy play-services-places, not served by any
// registry): the place picked by the place picker; only its position is used.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();
}
