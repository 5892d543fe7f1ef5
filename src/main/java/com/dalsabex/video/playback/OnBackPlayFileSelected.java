package com.dalsabex.video.playback;

import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

/**
 * What the record list under the playback player reports to the player.
 */
public interface OnBackPlayFileSelected {
    void onLocalBackFileSelected(EZDeviceRecordFile ezDeviceRecordFile);

    void onCloudBackFileSelected(EZCloudRecordFile ezCloudRecordFile);

    void onSelectOtherDay();
}
