package com.dalbenix;

import android.hardware.Camera;

/**
 * Camera check for devices without runtime permissions (below API 23).
 */
public class PermissionTool {

    /**
     * Whether the camera can be opened: it is opened and released at once.
     */
    public static boolean isCameraCanUse() {
        try {
            Camera camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
