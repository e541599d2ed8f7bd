/*
 * Keeps one process-wide holder of the device's last location. showLocation picks the network
 * provider if it is enabled, else GPS, seeds the cached fix from getLastKnownLocation and
 * registers the shared listener, which then overwrites the cached fix on each update. getLocation
 * only reads that cache and never asks the system. The listener stays registered until
 * removeLocationUpdatesListener is called.
 */
package cn.renrevik.easyencryption.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * The device's location: the last known fix, kept up to date while a listener is registered.
 */
public class LocationUtils {
    private static final String TAG = "LocationUtils";
    /**
     * Created lazily by getInstance; once it exists, later calls ignore their context argument.
     */
    private static LocationUtils instance;

    private final LocationManager locationManager;
    private Location location;

    /**
     * The same listener object is used for every request, so removeUpdates with it cancels
     * whatever showLocation registered; only onLocationChanged does anything.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationUtils(Context context) {
        // The manager comes from the application context rather than the caller's context, which
        // may be an activity.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    /**
     * Starts listening on the network (else GPS) provider and returns the last known fix, or null.
     */
    public Location showLocation() {
        if (locationManager == null) {
            return null;
        }
        // true limits the list to enabled providers; network wins over GPS when both are on.
        List<String> providers = locationManager.getProviders(true);
        String provider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            Log.d(TAG, "no location provider enabled");
            // Returns whatever fix was cached earlier, which may be null.
            return location;
        }
        try {
            Location last = locationManager.getLastKnownLocation(provider);
            // A null last-known fix leaves any earlier cached fix in place.
            if (last != null) {
                location = last;
            }
            // Updates come at most every 2000 ms and 10 m, delivered on the main looper, so the
            // calling thread needs no looper of its own.
            locationManager.requestLocationUpdates(provider, 2000, 10, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without location permission the calls above throw; the cached fix, possibly null, is
            // still returned.
            Log.d(TAG, "no location permission");
        }
        return location;
    }

    public Location getLocation() {
        return location;
    }

    public void removeLocationUpdatesListener() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
