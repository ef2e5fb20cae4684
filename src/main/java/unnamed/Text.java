package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plain text.
 */
public class Text
{
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color)
    {
        // The colour stays set on g afterwards.
        g.setColor(color);
        // Anchor 0 means TOP|LEFT in MIDP.
        g.drawString(s, x, y, anchor==0?Graphics.TOP|Graphics.LEFT:anchor);
    }
}
