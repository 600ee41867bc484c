// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves. Backlight and
// vibrator are the phone's devices: each call prints what the device would do and does nothing else.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("lights " + num + " at level " + level);
    }

    public static void startVibra(int freq, long duration) {
        System.out.println("vibra " + duration + " ms at frequency " + freq);
    }
}
