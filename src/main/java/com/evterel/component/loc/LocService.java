/*
 * Started service that registers itself with the LocationManager for GPS and network updates and
 * turns each Location into an EmLoc. A reverse-geocoded street and place name are added when the
 * geocoder answers. Every fix goes to LocReceiver, which passes it on. Registration happens once
 * per service instance, on the first start command, and onDestroy removes it.
 */
package com.evterel.component.loc;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.evterel.component.app.XApp;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.utils.Log;

import java.io.IOException;
import java.util.List;

/**
 * Asks the LocationManager for a fix every SP_PUSH_LOC_PERIOD seconds (GPS and network) and
 * hands each one to LocReceiver as an EmLoc.
 */
public class LocService extends Service implements LocationListener {

    private LocationManager manager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find the manager set and do not register a second time.
        if (manager == null) {
            manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // The preference holds seconds; the default 5 becomes 5000 ms between updates. A
            // minimum distance of 0 means no distance filter.
            long period = XApp.getMyPreferences().getInt("SP_PUSH_LOC_PERIOD", 5) * 1000L;
            try {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, period, 0, this);
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, period, 0, this);
            } catch (SecurityException e) {
                Log.e("LocService", "no location permission");
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The new
        // instance has a null manager and registers again.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        EmLoc loc = new EmLoc();
        loc.latitude = location.getLatitude();
        loc.longitude = location.getLongitude();
        loc.speed = location.getSpeed();
        // Any provider other than GPS, here the network one, is reported as type 2.
        loc.locationType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 2;
        loc.locTime = location.getTime();
        loc.accuracy = location.getAccuracy();
        try {
            // The lookup blocks until the geocoder answers, and only the first address is used.
            List<Address> addresses = new Geocoder(this).getFromLocation(loc.latitude, loc.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                // These getters may return null, which then replaces the empty-string defaults.
                loc.street = addresses.get(0).getThoroughfare();
                loc.poiName = addresses.get(0).getFeatureName();
            }
        } catch (IOException e) {
            // On a geocoder failure the fix is still delivered, with street and poiName empty.
            Log.e("LocService", "geocoder: " + e.getMessage());
        }
        LocReceiver.getInstance().onReceiveLoc(loc);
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

    @Override
    public void onDestroy() {
        if (manager != null) {
            // One call removes both provider registrations, since one listener serves both.
            manager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
