/*
 * Keeps the device's latest network-provider position in static state so other code can read it
 * without making its own location request. When coarse location permission is granted and the
 * network provider is enabled, initLocation registers a listener that overwrites a shared
 * longitude/latitude pair and records the time of each fix. removeLocationListener unregisters
 * that listener. Until the first fix arrives, readers see the {-1, -1} pair and a time of zero.
 * getAddress turns a coordinate into a locality name through the platform Geocoder.
 */
package com.selroren.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.selroren.madsdk.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {
    private static final int MAX_RESULTS = 1;
    private static long getLocationTime;
    private static LocationManager mLocationManager;
    private static LocationListener locationListener;
    /**
     * Index 0 holds longitude and index 1 holds latitude, which is the reverse of the usual order;
     * -1 in both slots means no fix has arrived yet.
     */
    private static double[] locationData = {-1, -1};

    /**
     * Returns the shared array itself, so later fixes also show up in a reference that a caller
     * already holds.
     */
    public static double[] getLocation() {
        return locationData;
    }

    public static void initLocation(Context context) {
        // 检查是否有粗略定位权限
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Without permission or an enabled network provider, nothing is registered and the
            // location data keeps its sentinel values.
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // 通过网络定位获取最新的定位信息
                locationListener =
                        new LocationListener() {
                            @Override
                            public void onProviderEnabled(String provider) {
                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            @Override
                            public void onLocationChanged(Location location) {
                                if (locationData != null && locationData.length == 2) {
                                    locationData[0] = location.getLongitude();
                                    locationData[1] = location.getLatitude();
                                    // Wall-clock milliseconds of this fix, which getGeoParams
                                    // sends as coord_time.
                                    getLocationTime = System.currentTimeMillis();
                                }
                            }
                        };
                // Updates arrive at most every 1000 ms and only after a move of at least 100
                // metres. Each call registers a new listener and overwrites the stored reference
                // that removeLocationListener later uses.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100, locationListener);
            }
        }
    }

    public static long getGetLocationTime() {
        return getLocationTime;
    }

    public static void removeLocationListener() {
        // Both fields stay null until initLocation has registered a listener, so before that the
        // method does nothing.
        if (mLocationManager != null && locationListener != null) {
            mLocationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 传入经纬度获取所在城市名
     */
    private static String getAddress(Context context, double latitude, double longitude) {
        Address address = null;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addressesList = geocoder.getFromLocation(latitude, longitude, MAX_RESULTS);
            address = addressesList.get(0);
        } catch (IOException e) {
            Log.e(e.getCause());
        }
        // Returns an empty string when geocoding threw IOException; otherwise it returns the
        // locality, which an Address may leave null.
        return address == null ? "" : address.getLocality();
    }
}
