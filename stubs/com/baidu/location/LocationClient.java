// Stand-in for LocationClient of Baidu's location SDK (served by no public registry): start
// reports one fix, the device's newest last known location from Android's LocationManager, with
// the address Android's Geocoder gives for it, to the registered listeners on the main thread;
// it reports nothing when the device knows no location.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context mContext;
    // A listener may unregister itself while it is being called.
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BDLocation fix = lastKnownFix();
                if (fix != null) {
                    for (BDLocationListener listener : mListeners) {
                        listener.onReceiveLocation(fix);
                    }
                }
            }
        });
    }

    private BDLocation lastKnownFix() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // Without the location permission the device gives no location.
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest == null) {
            return null;
        }
        Address address = null;
        if (mOption.wantsAddress() && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext)
                        .getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (IOException e) {
                // No address service answered: the fix goes out without an address.
            }
        }
        return new BDLocation(newest, address);
    }
}
