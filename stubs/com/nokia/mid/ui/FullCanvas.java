// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: a canvas
// that takes the whole screen, soft key rows included.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
