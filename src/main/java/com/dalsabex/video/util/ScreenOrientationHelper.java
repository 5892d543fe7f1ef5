package com.dalsabex.video.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.videogo.widget.CheckTextButton;

/**
 * Turns the activity between portrait and landscape: by the full-screen button, whose checked state
 * shows landscape, and by the device's rotation sensor while that is enabled and the activity is
 * started.
 */
public class ScreenOrientationHelper {
    private final Activity mActivity;
    private final CheckTextButton mFullScreenButton;
    private final OrientationEventListener mOrientationListener;
    private boolean isSensorEnabled;
    private boolean isStarted = true;

    public ScreenOrientationHelper(Activity activity, CheckTextButton fullScreenButton) {
        mActivity = activity;
        mFullScreenButton = fullScreenButton;
        // The button has toggled its checked state by the time the click arrives.
        mFullScreenButton.setOnClickListener(view -> {
            if (mFullScreenButton.isChecked()) {
                landscape();
            } else {
                portrait();
            }
        });
        mOrientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Degrees the device is turned clockwise; near 90 or 270 is held sideways.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (orientation > 60 && orientation < 120 || orientation > 240 && orientation < 300) {
                    landscape();
                } else if (orientation < 30 || orientation > 330) {
                    portrait();
                }
            }
        };
    }

    private void landscape() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mFullScreenButton.setChecked(true);
    }

    public void portrait() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFullScreenButton.setChecked(false);
    }

    public void enableSensorOrientation() {
        isSensorEnabled = true;
        updateSensor();
    }

    public void disableSensorOrientation() {
        isSensorEnabled = false;
        updateSensor();
    }

    public void postOnStart() {
        isStarted = true;
        updateSensor();
    }

    public void postOnStop() {
        isStarted = false;
        updateSensor();
    }

    private void updateSensor() {
        if (isSensorEnabled && isStarted) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }
}
