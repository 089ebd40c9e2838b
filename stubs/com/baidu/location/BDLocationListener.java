// Stand-in for BDLocationListener of Baidu's location SDK (served by no public registry):
// receives the fixes of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
