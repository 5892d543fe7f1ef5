// Stand-in for the uni-app runtime's component base class (io.dcloud, not served here). The host
// creates the component, takes its host view, sets its properties and passes the activity's
// lifecycle on; events go to the page instance.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {
    private final UniSDKInstance mInstance;
    private T mHostView;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    /** Made once, by initComponentHostView, the first time it is asked for. */
    public T getHostView() {
        if (mHostView == null) {
            mHostView = initComponentHostView(getContext());
        }
        return mHostView;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public UniSDKInstance getInstance() {
        return mInstance;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(type, params);
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }
}
