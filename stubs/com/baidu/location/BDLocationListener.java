// Stand-in for the location SDK's listener: receives each fix as a BDLocation.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
