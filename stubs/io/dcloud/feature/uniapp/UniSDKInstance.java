// Stand-in for the uni-app runtime's page instance (io.dcloud, not served here). It holds the
// page's activity, runs work on the main thread, and keeps the events the components fire, so the
// host (the example) or a test can read each event's type and params.
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UniSDKInstance {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Map.Entry<String, Map<String, Object>>> mFiredEvents = new CopyOnWriteArrayList<>();

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void runOnUiThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mFiredEvents.add(new AbstractMap.SimpleEntry<>(type, params));
    }

    /** The events fired so far, oldest first: each one's type and params. */
    public List<Map.Entry<String, Map<String, Object>>> getFiredEvents() {
        return mFiredEvents;
    }
}
