// Stand-in for the cloud SDK's camera layer (com.videogo, not served by any registry here).
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZCloudRecordFile {
    private final Calendar mStartTime;
    private final Calendar mStopTime;

    public EZCloudRecordFile(Calendar startTime, Calendar stopTime) {
        mStartTime = startTime;
        mStopTime = stopTime;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getStopTime() {
        return mStopTime;
    }
}
