// Stand-in for the uni-app runtime's component data (io.dcloud, not served here); nothing reads it.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
