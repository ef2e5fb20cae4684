package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text box.
 */
public class TextBox
{
    /** Text at the box's left, vertically centred and clipped to it (outline < 0: none). */
    public static void drawText(Graphics g, String s, Rect box, int color, int outline)
    {
        // The clip is left at the full 240x320 screen, not restored to the caller's.
        Util.drawTextInBox(g, s, box.x, box.y, box.width, box.height, color, outline);
    }
}
