// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served by any registry here): asks
// Android through the activity. A permission Android has granted is reported granted; any other is
// requested from Android and reported refused, with the activity's rationale flag.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.fromArray(permissions).map(name -> {
            if (mActivity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                return new Permission(name, true, false);
            }
            mActivity.requestPermissions(new String[]{name}, REQUEST_CODE);
            return new Permission(name, false, mActivity.shouldShowRequestPermissionRationale(name));
        });
    }
}
