// Stand-in for ZLoading's com.zyao89.view.zloading.Z_TYPE (not served): the loading animation kinds the app asks for.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    ROTATE_CIRCLE
}
