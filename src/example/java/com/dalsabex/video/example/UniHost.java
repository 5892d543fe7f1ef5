package com.dalsabex.video.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.FragmentActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, done here as the uni-app runtime does it for a page: it reads the plug-in
 * registration (assets/dcloud_uniplugins.json), creates each plug-in by its registered name, puts a
 * component's view on the page's activity, sets properties and calls JavaScript methods by their
 * annotations, and brings surfaces up as Android does when a view is shown.
 */
public class UniHost {
    private final FragmentActivity mActivity;
    private final UniSDKInstance mInstance;
    private final Map<String, String> mClassByName = new HashMap<>();

    public UniHost(FragmentActivity activity) throws Exception {
        mActivity = activity;
        mInstance = new UniSDKInstance(activity);
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            JSONArray groups = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("nativePlugins");
            for (int i = 0; i < groups.length(); i++) {
                JSONArray plugins = groups.getJSONObject(i).getJSONArray("plugins");
                for (int j = 0; j < plugins.length(); j++) {
                    mClassByName.put(plugins.getJSONObject(j).getString("name"), plugins.getJSONObject(j).getString("class"));
                }
            }
        }
    }

    public UniSDKInstance getInstance() {
        return mInstance;
    }

    /** Creates the registered component and shows its view as the page. */
    public UniComponent<?> createComponent(String name) throws Exception {
        UniComponent<?> component = (UniComponent<?>) Class.forName(mClassByName.get(name))
                .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(mInstance, new AbsVContainer(), new AbsComponentData());
        mActivity.setContentView(component.getHostView());
        return component;
    }

    public UniModule createModule(String name) throws Exception {
        UniModule module = (UniModule) Class.forName(mClassByName.get(name)).getConstructor().newInstance();
        module.mUniSDKInstance = mInstance;
        return module;
    }

    public static void setProperty(Object component, String name, String value) throws Exception {
        for (Method method : component.getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(component, value);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a JavaScript method; one not marked for the UI thread runs on a thread of its own. */
    public static void call(Object plugin, String name, Object... args) throws Exception {
        for (Method method : plugin.getClass().getMethods()) {
            UniJSMethod js = method.getAnnotation(UniJSMethod.class);
            if (js != null && method.getName().equals(name) && method.getParameterCount() == args.length) {
                if (js.uiThread()) {
                    method.invoke(plugin, args);
                } else {
                    Thread thread = new Thread(() -> {
                        try {
                            method.invoke(plugin, args);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    thread.start();
                    thread.join();
                }
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static void surfaceCreated(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    public static void surfaceDestroyed(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    /** Runs the main thread's work, as its looper would, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
