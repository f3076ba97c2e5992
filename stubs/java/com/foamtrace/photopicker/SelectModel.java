// Stand-in for the photo picker library (com.foamtrace.photopicker): the library is an Android
// library project not served in a form that runs here, and the device's gallery is not rebuilt.
package com.foamtrace.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
