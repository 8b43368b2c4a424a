// Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry).
package com.baidu.location;

public class LocationClientOption {
    public void setCoorType(String coorType) {
    }
}
