package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Device text metrics.
 */
public class aa
{
    /** Height of the small bold font (the intro lines' font). */
    public static int a;
    /** The intro lines use a+5 as their line height. */
    public static boolean b=true;

    public static void a()
    {
        a=Font.getFont(0, 1, 8).getHeight();
    }
}
