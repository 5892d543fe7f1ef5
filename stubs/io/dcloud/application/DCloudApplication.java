// Stand-in for the uni-app runtime's application class (io.dcloud, not served by any registry here):
// a plain Application that the app's own AppApplication extends.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
