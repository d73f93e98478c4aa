/*
 * Reports the device's city once per startLocation call. It walks the enabled providers, takes the
 * first one with a last known fix, reverse-geocodes that fix to one address and hands the
 * address's locality to the listener. getInstance makes a fresh object each time, so the listener
 * belongs to that object, and stopLocation only drops it. The work runs on the calling thread,
 * including the Geocoder lookup.
 */
package com.pelbelio.news.mobile.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * The device's city: the last known location of the platform's providers, named by the Geocoder.
 * Without a location or permission nothing is reported.
 */
public class LocationUtil {
    private final Context context;
    private LocationListener listener;

    private LocationUtil(Context context) {
        // Keeps the application context, so an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    public static LocationUtil getInstance(Context context) {
        return new LocationUtil(context);
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers; their order decides which fix is
            // used.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty() && listener != null) {
                        // getLocality may be null, and it is passed on as it is.
                        listener.getAddress(addresses.get(0).getLocality());
                    }
                    // Stops at the first provider with a fix even when geocoding found nothing, so
                    // later providers are not tried.
                    return;
                }
            }
        } catch (Exception e) {
            // A missing permission or a failed geocoder lookup ends up here: the trace is printed
            // and the listener hears nothing.
            e.printStackTrace();
        }
    }

    public void stopLocation() {
        listener = null;
    }

    public interface LocationListener {
        void getAddress(String address);
    }
}
