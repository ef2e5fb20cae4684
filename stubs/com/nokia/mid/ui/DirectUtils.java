package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API (served by no registry here): only what the project calls.
 */
public class DirectUtils
{
    /** Wraps a Graphics; the wrapper only keeps it. */
    private static class Wrapper implements DirectGraphics
    {
        final Graphics graphics;

        Wrapper(Graphics graphics)
        {
            this.graphics=graphics;
        }
    }

    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new Wrapper(g);
    }
}
