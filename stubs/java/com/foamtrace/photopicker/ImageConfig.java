// Stand-in for the photo picker library (com.foamtrace.photopicker): the library is an Android
// library project not served in a form that runs here, and the device's gallery is not rebuilt.
package com.foamtrace.photopicker;

import java.io.Serializable;

/** Images smaller than minWidth x minHeight (pixels) are not offered. */
public class ImageConfig implements Serializable {

    public int minWidth;
    public int minHeight;
}
