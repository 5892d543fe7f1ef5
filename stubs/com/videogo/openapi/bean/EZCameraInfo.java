// Stand-in for the cloud SDK's camera layer (com.videogo, not served by any registry here): a camera
// of the stand-in cloud, read from its state in the devices file.
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class EZCameraInfo {
    private final JSONObject mCamera;

    public EZCameraInfo(JSONObject camera) {
        mCamera = camera;
    }

    public int getCameraNo() {
        return mCamera.optInt("channelNo");
    }

    public EZConstants.EZVideoLevel getVideoLevel() {
        for (EZConstants.EZVideoLevel level : EZConstants.EZVideoLevel.values()) {
            if (level.getVideoLevel() == mCamera.optInt("videoLevel")) {
                return level;
            }
        }
        return EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
    }

    public ArrayList<EZVideoQualityInfo> getVideoQualityInfos() {
        ArrayList<EZVideoQualityInfo> qualities = new ArrayList<>();
        JSONArray levels = mCamera.optJSONArray("levels");
        for (int i = 0; levels != null && i < levels.length(); i++) {
            JSONObject level = levels.optJSONObject(i);
            qualities.add(new EZVideoQualityInfo(level.optString("name"), level.optInt("level")));
        }
        return qualities;
    }
}
