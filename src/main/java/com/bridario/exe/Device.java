package com.bridario.exe;

import android.os.Build;

public class Device {
    /** The CPU ABI the app runs on, e.g. arm64-v8a. */
    public static String getCpuType() {
        if (Build.VERSION.SDK_INT >= 21) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }
}
