// Stand-in for the Umeng push service (not served by any registry): keeps the device's aliases in memory.
package com.umeng.message;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class PushAgent {
    private static PushAgent instance;
    private final Set<String> aliases = new HashSet<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean removed = aliases.remove(type + ":" + alias);
        if (callBack != null) callBack.onMessage(removed, removed ? "" : "alias not bound");
    }
}
