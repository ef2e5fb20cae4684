package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text box.
 */
public class c
{
    /** Text at the box's left, vertically centred and clipped to it (outline < 0: none). */
    public static void a(Graphics g, String s, i box, int color, int outline)
    {
        n.a(g, s, box.x, box.y, box.width, box.height, color, outline);
    }
}
