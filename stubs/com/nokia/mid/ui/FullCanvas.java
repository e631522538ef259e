/*
 * Stand-in for Nokia's UI API FullCanvas, which no registry serves: a Canvas that covers the whole
 * screen, so the host hands the soft keys to keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
