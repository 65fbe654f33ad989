// Part of the AMap stand-in (AMap is not served): the result code that the searches report on success.
package com.amap.api.services.core;

public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
