// Stand-in for BDLocation of Baidu's location SDK (served by no public registry): one fix, with
// its address when one is known.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

    private final Location mLocation;
    private final Address mAddress;

    BDLocation(Location location, Address address) {
        mLocation = location;
        mAddress = address;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    public String getProvince() {
        return mAddress == null ? null : mAddress.getAdminArea();
    }

    public String getCity() {
        return mAddress == null ? null : mAddress.getLocality();
    }

    public String getDistrict() {
        return mAddress == null ? null : mAddress.getSubLocality();
    }

    public String getAddrStr() {
        return mAddress == null || mAddress.getMaxAddressLineIndex() < 0 ? null : mAddress.getAddressLine(0);
    }
}
