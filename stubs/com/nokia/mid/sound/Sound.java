// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound), which no registry serves. The tone
// player is the phone's device: each call prints what the device would do and does nothing else.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
        System.out.println("sound created from " + data.length + " bytes, format " + type);
    }

    public void init(byte[] data, int type) {
        System.out.println("sound loaded " + data.length + " bytes, format " + type);
    }

    public void play(int loop) {
        System.out.println("sound plays " + loop + " time(s)");
    }

    public void stop() {
        System.out.println("sound stops");
    }
}
