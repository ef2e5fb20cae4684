package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API (served by no registry here): only what the project calls.
 */
public class DirectUtils
{
    /** The project draws through plain MIDP 2.0 Graphics, so one empty DirectGraphics serves every call. */
    private static final DirectGraphics DIRECT=new DirectGraphics() {};

    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        // This ignores g, unlike Nokia's, which returns a DirectGraphics drawing on g.
        return DIRECT;
    }
}
