package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Windows (panels that open and close with a short animation) and the screen layers drawn around
 * the actors: windows of style 0 under them, the other windows over them, the cinematic bars on top.
 */
public final class ae
{
    /** Fill colour of dialog windows (ARGB). */
    public static int u=0xd0182040;
    public static int x_2=-1;
    public static int y=-1;
    public static int z=-1;
    /** True when every window is fully open. */
    public static boolean A=true;
    /** Frame tick, advanced by c() once a paint. */
    public static int r;
    /** Cinematic bars: g is the drawn height, h the height they move to. */
    public static int g;
    public static int h;
    /** Scene steps advance every third frame when set. */
    public static boolean s;

    private static final int BAR_HEIGHT=40;
    // Per window: x, y, width, height, style, argb, frames to open, frames done, closing (0/1).
    private static int[][] windows=new int[8][];

    /** Opens a window and returns its id. */
    public static int a(int x, int y, int w, int h, int style, int argb, int speed)
    {
        int id=0;
        while(id<windows.length-1 && windows[id]!=null)
        {
            id++;
        }
        windows[id]=new int[] {x, y, w, h, style, argb, Math.max(1, speed), 0, 0};
        A=false;
        return id;
    }

    /** Starts closing a window; it is removed once shut. */
    public static void b(int id)
    {
        if(id>=0 && id<windows.length && windows[id]!=null)
        {
            windows[id][8]=1;
        }
    }

    /** Removes a window at once. */
    public static void c(int id)
    {
        if(id>=0 && id<windows.length)
        {
            windows[id]=null;
        }
    }

    /** At every state change: windows still closing are dropped. */
    public static void b()
    {
        for(int i=0; i<windows.length; i++)
        {
            if(windows[i]!=null && windows[i][8]==1)
            {
                windows[i]=null;
            }
        }
    }

    public static int c()
    {
        return r+1;
    }

    /** Full-screen clip. */
    public static void a()
    {
        MainCanvas.screenGraphics.setClip(0, 0, 240, 320);
    }

    /** Cinematic bars: mode 0 brings them in, 3 takes them out. */
    public static void a(int mode)
    {
        h=(mode==0)?BAR_HEIGHT:0;
    }

    /** Reset on map load. */
    public static void d()
    {
        e();
        s=false;
    }

    /** Reset after loading: no window is left. */
    public static void e()
    {
        for(int i=0; i<windows.length; i++)
        {
            windows[i]=null;
        }
        A=true;
    }

    /** Layer under the actors: windows of style 0. */
    public static void c(Graphics gr)
    {
        drawWindows(gr, true);
    }

    /** Windows over the actors. */
    public static void d(Graphics gr)
    {
        drawWindows(gr, false);
    }

    /** Top layer: the cinematic bars. */
    public static void e(Graphics gr)
    {
        if(g<h)
        {
            g=Math.min(h, g+4);
        }
        else if(g>h)
        {
            g=Math.max(h, g-4);
        }
        if(g>0)
        {
            MainCanvas.fillBand(gr, 0, 0, g);
            MainCanvas.fillBand(gr, 0, 320-g, g);
        }
    }

    /** Windows on the title menu. */
    public static void g(Graphics gr)
    {
        d(gr);
    }

    private static void drawWindows(Graphics gr, boolean under)
    {
        boolean allOpen=true;
        for(int i=0; i<windows.length; i++)
        {
            int[] w=windows[i];
            if(w==null || (w[4]==0)!=under)
            {
                continue;
            }
            // Opening grows the window from its middle line; closing shrinks it back.
            if(w[8]==1)
            {
                if(--w[7]<=0)
                {
                    windows[i]=null;
                    continue;
                }
            }
            else if(w[7]<w[6])
            {
                w[7]++;
            }
            if(w[8]==0 && w[7]<w[6])
            {
                allOpen=false;
            }
            int height=w[3]*w[7]/w[6];
            int top=w[1]+(w[3]-height)/2;
            if(height>0)
            {
                n.a(gr, w[0], top, w[2], height, w[5]);
            }
            if(w[4]==6 && MainCanvas.borderImages!=null && w[7]==w[6])
            {
                gr.setClip(0, 0, 240, 320);
                gr.drawImage(MainCanvas.borderImages[0], w[0], w[1], Graphics.TOP|Graphics.LEFT);
                gr.drawImage(MainCanvas.borderImages[2], w[0]+w[2], w[1], Graphics.TOP|Graphics.RIGHT);
                gr.drawImage(MainCanvas.borderImages[1], w[0], w[1]+w[3], Graphics.BOTTOM|Graphics.LEFT);
                gr.drawImage(MainCanvas.borderImages[3], w[0]+w[2], w[1]+w[3], Graphics.BOTTOM|Graphics.RIGHT);
            }
        }
        if(!under)
        {
            A=allOpen;
        }
    }
}
