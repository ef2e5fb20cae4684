package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Floating effects: damage numbers and short notes that rise from a map point and fade out.
 */
public final class FloatingText
{
    public static Vector effects=new Vector();

    private String text;
    private int px;
    private int py;
    private int color;
    /**
     * Lives 20 frames, rising one pixel each, so it climbs 20 px.
     */
    private int life=20;

    /** Adds a floating text at a map point in pixels. */
    public static void add(String text, int px, int py, int color)
    {
        FloatingText effect=new FloatingText();
        effect.text=text;
        effect.px=px;
        effect.py=py;
        effect.color=color;
        effects.addElement(effect);
    }

    /** Draws every effect at the camera, moves it up and drops it when its time is over. */
    public static void drawAndAge(Graphics g)
    {
        // Resets the clip so clipping left from earlier drawing doesn't cut the text.
        g.setClip(0, 0, 240, 320);
        // Walks backwards so removing an element doesn't skip the next one.
        for(int i=effects.size()-1; i>=0; i--)
        {
            FloatingText effect=(FloatingText)effects.elementAt(i);
            // Positions are map pixels, so the text stays put on the map as the camera moves.
            Util.drawOutlinedText(g, effect.text, effect.px-Camera.viewX, effect.py-Camera.viewY, Graphics.BOTTOM|Graphics.HCENTER, effect.color, 0);
            effect.py--;
            if(--effect.life<=0)
            {
                effects.removeElementAt(i);
            }
        }
    }
}
