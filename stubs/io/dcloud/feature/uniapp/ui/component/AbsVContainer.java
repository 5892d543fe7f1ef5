// Stand-in for the uni-app runtime's parent container (io.dcloud, not served here); nothing reads it.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
