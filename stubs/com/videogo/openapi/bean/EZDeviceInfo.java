// Stand-in for the cloud SDK's camera layer (com.videogo, not served by any registry here): a device
// of the stand-in cloud, read from its state in the devices file.
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EZDeviceInfo {
    private final JSONObject mDevice;

    public EZDeviceInfo(JSONObject device) {
        mDevice = device;
    }

    public EZConstants.EZTalkbackCapability isSupportTalk() {
        switch (mDevice.optString("talk")) {
            case "full":
                return EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex;
            case "half":
                return EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex;
            default:
                return EZConstants.EZTalkbackCapability.EZTalkbackNoSupport;
        }
    }

    public boolean isSupportPTZ() {
        return mDevice.optBoolean("ptz");
    }

    public List<EZCameraInfo> getCameraInfoList() {
        JSONArray cameras = mDevice.optJSONArray("cameras");
        if (cameras == null) {
            return null;
        }
        List<EZCameraInfo> list = new ArrayList<>();
        for (int i = 0; i < cameras.length(); i++) {
            list.add(new EZCameraInfo(cameras.optJSONObject(i)));
        }
        return list;
    }
}
