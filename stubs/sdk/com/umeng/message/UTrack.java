// Stand-in for the Umeng push service's UTrack (not served by any registry).
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
