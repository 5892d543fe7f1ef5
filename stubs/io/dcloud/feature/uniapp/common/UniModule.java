// Stand-in for the uni-app runtime's module base class (io.dcloud, not served here); the host sets
// mUniSDKInstance before JavaScript calls the module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
