// Stand-in for LocationClientOption of Baidu's location SDK (served by no public registry): the
// options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    private String mAddrType;

    /** Fixes keep the device's own coordinates: this stand-in converts to no other system. */
    public void setCoorType(String coorType) {
    }

    /** "all" asks for the address with each fix. */
    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    boolean wantsAddress() {
        return "all".equals(mAddrType);
    }
}
