/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain Canvas in
 * full-screen mode, so the game's Nokia canvas runs in the emulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Full-screen Canvas that, unlike Nokia's FullCanvas, accepts addCommand without throwing.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
