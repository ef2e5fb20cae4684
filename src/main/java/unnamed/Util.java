/*
 * Gathers static helpers for drawing and maths: cached image loading, character-based text
 * wrapping, outlined and boxed text, a centred message box, numbers drawn from a digit strip, and
 * cached translucent fills. It also covers a random range, box overlap, angles, vector components
 * and distance. The drawing helpers assume the 240x320 screen: the message box centres on
 * (120,160), and drawTextInBox restores a full-screen clip. The shared Random is created lazily if
 * RandomSeed never ran.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing and maths helpers.
 */
public class Util
{
    /** Seeded by RandomSeed at start; made here if it never ran. */
    public static Random random;

    /**
     * Never evicted; a failed load caches its 1x1 placeholder, so a missing file is only tried
     * once.
     */
    private static Hashtable images=new Hashtable();
    // translucent fills by "w,h,argb"; emptied when it grows
    private static Hashtable fills=new Hashtable();

    /** Image /img/<name>.png, cached; a 1x1 image when it cannot be read. */
    public static Image loadImage(String name)
    {
        Image image=(Image)images.get(name);
        if(image==null)
        {
            try
            {
                // A missing resource yields a null stream, and createImage then throws, which the
                // generic catch handles.
                InputStream in=Util.class.getResourceAsStream("/img/"+name+".png");
                image=Image.createImage(in);
                in.close();
            }
            catch(Exception e)
            {
                System.out.println("image "+name+" not loaded: "+e);
                image=Image.createImage(1, 1);
            }
            images.put(name, image);
        }
        return image;
    }

    /** Wraps text to width by characters (no word breaks); '\n' forces a break. */
    public static String[] wrapText(String text, Font font, int width)
    {
        Vector lines=new Vector();
        int start=0;
        int lineWidth=0;
        for(int pos=0; pos<text.length(); pos++)
        {
            char ch=text.charAt(pos);
            // The newline itself is dropped, and "\n\n" yields an empty line.
            if(ch=='\n')
            {
                lines.addElement(text.substring(start, pos));
                start=pos+1;
                lineWidth=0;
                continue;
            }
            int w=font.charWidth(ch);
            // The pos>start test keeps at least one character per line, so a character wider than
            // width still gets a line of its own. With 12-pixel characters and width 184, 15
            // characters fit (180) and the 16th starts a new line.
            if(lineWidth+w>width && pos>start)
            {
                lines.addElement(text.substring(start, pos));
                start=pos;
                lineWidth=0;
            }
            lineWidth+=w;
        }
        // Text ending in '\n' adds no empty last line, and empty text gives zero lines.
        if(start<text.length())
        {
            lines.addElement(text.substring(start));
        }
        String[] result=new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Text with a one-pixel outline (outline < 0: none). */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int color, int outline)
    {
        if(outline>=0)
        {
            // Four copies offset by one pixel in the outline colour form the outline; the main
            // text is drawn last, on top.
            Text.drawText(g, s, x-1, y, anchor, outline);
            Text.drawText(g, s, x+1, y, anchor, outline);
            Text.drawText(g, s, x, y-1, anchor, outline);
            Text.drawText(g, s, x, y+1, anchor, outline);
        }
        Text.drawText(g, s, x, y, anchor, color);
    }

    /** A centred message box with the soft-key labels. */
    public static void drawMessageBox(Graphics g, String text, String left, String right, int color, int outline)
    {
        // 184 is the 200-pixel box less 8 pixels of padding on each side.
        String[] lines=wrapText(text, g.getFont(), 184);
        int lineHeight=Fonts.lineHeight+2;
        int h=lines.length*lineHeight+16;
        // Centred on y 160: 3 lines of height 14 give h 58 and top 131.
        int top=160-h/2;
        fillTranslucent(g, 20, top, 200, h, 0xc0ffffff);
        g.setColor(0x8d560f);
        // drawRect covers width+1 pixels, so 199 and h-1 match the 200 by h fill.
        g.drawRect(20, top, 199, h-1);
        for(int i=0; i<lines.length; i++)
        {
            drawOutlinedText(g, lines[i], 120, top+8+lineHeight*i, Graphics.TOP|Graphics.HCENTER, color, outline);
        }
        MainCanvas.drawSoftKeys(g, left, right, 0xffcf00, 0);
    }

    /** Lines on the screen, one under the other. */
    public static void drawLines(String[] lines, int x, int y, int color, int outline, int anchor)
    {
        for(int i=0; i<lines.length; i++)
        {
            // Always draws on MainCanvas.screenGraphics.
            drawOutlinedText(MainCanvas.screenGraphics, lines[i], x, y+(Fonts.lineHeight+2)*i, anchor, color, outline);
        }
    }

    /**
     * A number from a strip of equal cells: cell i is digit i; with more than 10 cells, cell 10
     * is '/', 11 '-', 12 '+'. Other characters are skipped.
     */
    public static void drawNumber(Graphics g, Image digits, String s, int x, int y, int anchor, int cells)
    {
        // A 130-pixel strip with 13 cells has 10-pixel cells.
        int cellWidth=digits.getWidth()/cells;
        int cellHeight=digits.getHeight();
        int[] cellOf=new int[s.length()];
        int count=0;
        for(int pos=0; pos<s.length(); pos++)
        {
            int cell="0123456789/-+".indexOf(s.charAt(pos));
            // Drops unknown characters (-1) and, on a 10-cell strip, '/', '-' and '+'.
            if(cell>=0 && cell<cells)
            {
                cellOf[count++]=cell;
            }
        }
        // Anchoring uses the width of the drawn cells only.
        int width=count*cellWidth;
        if((anchor&Graphics.HCENTER)!=0)
        {
            x-=width/2;
        }
        else if((anchor&Graphics.RIGHT)!=0)
        {
            x-=width;
        }
        if((anchor&Graphics.VCENTER)!=0)
        {
            y-=cellHeight/2;
        }
        else if((anchor&(Graphics.BOTTOM|Graphics.BASELINE))!=0)
        {
            // BASELINE is treated like BOTTOM, since the strip has no baseline.
            y-=cellHeight;
        }
        for(int k=0; k<count; k++)
        {
            g.drawRegion(digits, cellOf[k]*cellWidth, 0, cellWidth, cellHeight, 0,
                    x+k*cellWidth, y, Graphics.TOP|Graphics.LEFT);
        }
    }

    /** Translucent fill. */
    public static void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb)
    {
        // createRGBImage rejects a zero or negative size, so such a fill draws nothing.
        if(w<=0 || h<=0)
        {
            return;
        }
        String key=w+","+h+","+argb;
        Image image=(Image)fills.get(key);
        if(image==null)
        {
            // When 8 fills are cached the whole cache is cleared before adding, so it never holds
            // more than 8.
            if(fills.size()>=8)
            {
                fills.clear();
            }
            int[] pixels=new int[w*h];
            for(int p=0; p<pixels.length; p++)
            {
                pixels[p]=argb;
            }
            // processAlpha true keeps each pixel's alpha, so 0xc0ffffff draws white at alpha 0xc0.
            image=Image.createRGBImage(pixels, w, h, true);
            fills.put(key, image);
        }
        g.drawImage(image, x, y, Graphics.TOP|Graphics.LEFT);
    }

    /** Text at x+2, vertically centred in the box and clipped to it. */
    public static void drawTextInBox(Graphics g, String s, int x, int y, int w, int h, int color, int outline)
    {
        g.setClip(x, y, w, h);
        // A 30-pixel box with a 16-pixel font puts the text 7 pixels down.
        drawOutlinedText(g, s, x+2, y+(h-g.getFont().getHeight())/2, Graphics.TOP|Graphics.LEFT, color, outline);
        // Resets the clip to the full screen rather than to the clip held before the call.
        g.setClip(0, 0, 240, 320);
    }

    /** Random number in [lo,hi]. */
    public static int randomInRange(int lo, int hi)
    {
        if(random==null)
        {
            random=new Random(System.currentTimeMillis());
        }
        // A reversed or empty range returns lo and avoids nextInt with a bound of zero or less.
        if(hi<=lo)
        {
            return lo;
        }
        // nextInt(hi-lo+1) gives 0..hi-lo, so both ends are included; 0..99 gives 100 values.
        return lo+random.nextInt(hi-lo+1);
    }

    /** Boxes (left, top, right, bottom) overlap, edges included. */
    public static boolean boxesOverlap(short[] a, short[] b)
    {
        // Touching edges count: [0,0,10,10] and [10,0,20,10] overlap because 10<=10.
        return a[0]<=b[2] && b[0]<=a[2] && a[1]<=b[3] && b[1]<=a[3];
    }

    /** Angle of (dx,dy) in degrees, 0..359 (0 is +x, 90 is +y). */
    public static int angleOf(int dx, int dy)
    {
        int angle=(int)Math.round(Math.toDegrees(Math.atan2(dy, dx)));
        // atan2 gives -180..180; adding 360 and taking the remainder maps -90 to 270.
        return (angle+360)%360;
    }

    /** speed*cos(angle). */
    public static int xComponent(int speed, int angle)
    {
        // Rounded, so speed 10 at 60 degrees gives 5.
        return (int)Math.round(speed*Math.cos(Math.toRadians(angle)));
    }

    /** speed*sin(angle). */
    public static int yComponent(int speed, int angle)
    {
        return (int)Math.round(speed*Math.sin(Math.toRadians(angle)));
    }

    /** Distance. */
    public static int distance(int dx, int dy)
    {
        // Squares are taken in double to avoid int overflow, and the root is truncated: (3,4)
        // gives 5 and (1,1) gives 1.
        return (int)Math.sqrt((double)dx*dx+(double)dy*dy);
    }
}
