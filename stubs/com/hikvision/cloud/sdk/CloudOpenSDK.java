// Stand-in for the Hikvision cloud SDK (com.hikvision.cloud.sdk, not served by any registry here; the
// real one reaches a cloud and its cameras). It is a small cloud of its own: after init it holds the
// devices of a devices file (stubs/devices.json, or the file the system property cloud.devices
// names) and answers from their state.
package com.hikvision.cloud.sdk;

import android.app.Application;

import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.core.ptz.PTZAction;
import com.hikvision.cloud.sdk.core.ptz.PTZCommand;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudOpenSDK {
    private static final CloudOpenSDK INSTANCE = new CloudOpenSDK();
    /** The devices by serial; null until init has succeeded. */
    private static volatile Map<String, JSONObject> sDevices;
    private static final Map<String, List<String>> sPTZCommands = new ConcurrentHashMap<>();

    public static CloudOpenSDK getInstance() {
        return INSTANCE;
    }

    public CloudOpenSDK setLogDebugMode(boolean debug) {
        return this;
    }

    public CloudOpenSDK setDataCacheEncrypt(boolean encrypt, String key) {
        return this;
    }

    public void init(Application application, String appKey, OnCommonCallBack callBack) {
        sDevices = null;
        if (appKey == null || appKey.isEmpty()) {
            callBack.onFailed(new IllegalArgumentException("appKey is empty"));
            return;
        }
        try {
            String path = System.getProperty("cloud.devices", "stubs/devices.json");
            JSONArray devices = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                    .getJSONArray("devices");
            Map<String, JSONObject> bySerial = new ConcurrentHashMap<>();
            for (int i = 0; i < devices.length(); i++) {
                bySerial.put(devices.getJSONObject(i).getString("deviceSerial"), devices.getJSONObject(i));
            }
            sDevices = bySerial;
        } catch (IOException | JSONException e) {
            callBack.onFailed(e);
            return;
        }
        callBack.onSuccess();
    }

    public static boolean isInitialized() {
        return sDevices != null;
    }

    /** The stand-in's own look-up: the device's state, or null when unknown or not initialised. */
    public static JSONObject device(String deviceSerial) {
        Map<String, JSONObject> devices = sDevices;
        return devices == null || deviceSerial == null ? null : devices.get(deviceSerial);
    }

    /** The stand-in's own look-up: the camera's state, or null when unknown or not initialised. */
    public static JSONObject camera(String deviceSerial, int channelNo) {
        JSONObject device = device(deviceSerial);
        JSONArray cameras = device == null ? null : device.optJSONArray("cameras");
        for (int i = 0; cameras != null && i < cameras.length(); i++) {
            if (cameras.optJSONObject(i).optInt("channelNo") == channelNo) {
                return cameras.optJSONObject(i);
            }
        }
        return null;
    }

    public static EZDeviceInfo getEZDeviceInfo(String deviceSerial) {
        JSONObject device = device(deviceSerial);
        return device == null ? null : new EZDeviceInfo(device);
    }

    public CloudVideoPlayer createPlayer(String deviceSerial, int channelNo) {
        return new CloudVideoPlayer(deviceSerial, channelNo);
    }

    public void controlPTZ(String deviceSerial, int channelNo, PTZCommand command, PTZAction action, int speed,
                           OnCommonCallBack callBack) {
        if (camera(deviceSerial, channelNo) == null) {
            callBack.onFailed(new Exception("设备不存在"));
        } else if (!device(deviceSerial).optBoolean("ptz")) {
            callBack.onFailed(new Exception("设备返回其他错误"));
        } else {
            getPTZCommands(deviceSerial).add(command + " " + action);
            callBack.onSuccess();
        }
    }

    /** The PTZ commands the device has received, oldest first, each as "COMMAND ACTION". */
    public static List<String> getPTZCommands(String deviceSerial) {
        return sPTZCommands.computeIfAbsent(deviceSerial, serial -> new CopyOnWriteArrayList<>());
    }

    /** The channel's SD-card records that lie within the span. */
    public static List<EZDeviceRecordFile> searchDeviceRecordFiles(String deviceSerial, int channelNo,
                                                                   Calendar start, Calendar end) {
        List<EZDeviceRecordFile> files = new ArrayList<>();
        for (Calendar[] span : searchRecords(deviceSerial, channelNo, "deviceRecords", start, end)) {
            files.add(new EZDeviceRecordFile(span[0], span[1]));
        }
        return files;
    }

    /** The channel's cloud records that lie within the span. */
    public static List<EZCloudRecordFile> searchCloudRecordFiles(String deviceSerial, int channelNo,
                                                                 Calendar start, Calendar end) {
        List<EZCloudRecordFile> files = new ArrayList<>();
        for (Calendar[] span : searchRecords(deviceSerial, channelNo, "cloudRecords", start, end)) {
            files.add(new EZCloudRecordFile(span[0], span[1]));
        }
        return files;
    }

    /** Records are kept as "HH:mm:ss-HH:mm:ss" times of day, the same every day. */
    private static List<Calendar[]> searchRecords(String deviceSerial, int channelNo, String kind,
                                                  Calendar start, Calendar end) {
        List<Calendar[]> spans = new ArrayList<>();
        JSONObject camera = camera(deviceSerial, channelNo);
        JSONArray records = camera == null ? null : camera.optJSONArray(kind);
        Calendar day = (Calendar) start.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (; records != null && !day.after(end); day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (int i = 0; i < records.length(); i++) {
                String[] times = records.optString(i).split("-");
                Calendar[] span = {timeOn(day, times[0]), timeOn(day, times[1])};
                if (!span[0].before(start) && !span[1].after(end)) {
                    spans.add(span);
                }
            }
        }
        return spans;
    }

    private static Calendar timeOn(Calendar day, String time) {
        String[] hms = time.split(":");
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
        at.set(Calendar.SECOND, Integer.parseInt(hms[2]));
        return at;
    }
}
