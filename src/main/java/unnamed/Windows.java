package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Windows (panels that open and close with a short animation) and the screen layers drawn around
 * the actors: windows of style 0 under them, the other windows over them, the cinematic bars on top.
 */
public final class Windows
{
    /** Fill colour of dialog windows (ARGB). */
    public static int dialogFillColor=0xd0182040;
    public static int mainWindowId=-1;
    public static int listWindowId=-1;
    public static int confirmWindowId=-1;
    /** True when every window is fully open. */
    public static boolean allWindowsOpen=true;
    /** Frame tick, advanced by nextFrameTick() once a paint. */
    public static int frameTick;
    /** Cinematic bars: the drawn height and the height they move to. */
    public static int cinematicBarHeight;
    public static int cinematicBarTargetHeight;
    /** Scene steps advance every third frame when set. */
    public static boolean slowSceneSteps;

    private static final int BAR_HEIGHT=40;
    // Per window: x, y, width, height, style, argb, frames to open, frames done, closing (0/1).
    private static int[][] windows=new int[8][];

    /** Opens a window and returns its id. */
    public static int openWindow(int x, int y, int w, int h, int style, int argb, int speed)
    {
        // When all eight slots are taken, the search stops at the last one and the new window
        // replaces slot 7.
        int id=0;
        while(id<windows.length-1 && windows[id]!=null)
        {
            id++;
        }
        // Speed is clamped to at least 1 because it is the divisor of the height at each draw.
        // Frames done starts at 0, so a new window starts with no height.
        windows[id]=new int[] {x, y, w, h, style, argb, Math.max(1, speed), 0, 0};
        // This stays false until the next draw over the actors counts the windows again.
        allWindowsOpen=false;
        return id;
    }

    /** Starts closing a window; it is removed once shut. */
    public static void closeWindow(int id)
    {
        if(id>=0 && id<windows.length && windows[id]!=null)
        {
            // This only marks the window; each draw counts its frames back down and removes it at
            // zero.
            windows[id][8]=1;
        }
    }

    /** Removes a window at once. */
    public static void removeWindow(int id)
    {
        if(id>=0 && id<windows.length)
        {
            windows[id]=null;
        }
    }

    /** At every state change: windows still closing are dropped. */
    public static void dropClosingWindows()
    {
        for(int i=0; i<windows.length; i++)
        {
            if(windows[i]!=null && windows[i][8]==1)
            {
                windows[i]=null;
            }
        }
    }

    public static int nextFrameTick()
    {
        return frameTick+1;
    }

    /** Full-screen clip. */
    public static void setFullScreenClip()
    {
        MainCanvas.screenGraphics.setClip(0, 0, 240, 320);
    }

    /** Cinematic bars: mode 0 brings them in, 3 takes them out. */
    public static void setCinematicBars(int mode)
    {
        // Any mode other than 0 sets the target to 0, not only mode 3.
        cinematicBarTargetHeight=(mode==0)?BAR_HEIGHT:0;
    }

    /** Reset on map load. */
    public static void resetOnMapLoad()
    {
        clearAllWindows();
        slowSceneSteps=false;
    }

    /** Reset after loading: no window is left. */
    public static void clearAllWindows()
    {
        for(int i=0; i<windows.length; i++)
        {
            windows[i]=null;
        }
        allWindowsOpen=true;
    }

    /** Layer under the actors: windows of style 0. */
    public static void drawWindowsUnderActors(Graphics gr)
    {
        drawWindows(gr, true);
    }

    /** Windows over the actors. */
    public static void drawWindowsOverActors(Graphics gr)
    {
        drawWindows(gr, false);
    }

    /** Top layer: the cinematic bars. */
    public static void drawCinematicBars(Graphics gr)
    {
        if(cinematicBarHeight<cinematicBarTargetHeight)
        {
            // The bars move 4 px a draw toward the target, so 0 to 40 takes ten draws.
            cinematicBarHeight=Math.min(cinematicBarTargetHeight, cinematicBarHeight+4);
        }
        else if(cinematicBarHeight>cinematicBarTargetHeight)
        {
            cinematicBarHeight=Math.max(cinematicBarTargetHeight, cinematicBarHeight-4);
        }
        if(cinematicBarHeight>0)
        {
            MainCanvas.fillBand(gr, 0, 0, cinematicBarHeight);
            MainCanvas.fillBand(gr, 0, 320-cinematicBarHeight, cinematicBarHeight);
        }
    }

    /** Windows on the title menu. */
    public static void drawTitleMenuWindows(Graphics gr)
    {
        // Style-0 windows are neither drawn nor animated on the title menu.
        drawWindowsOverActors(gr);
    }

    private static void drawWindows(Graphics gr, boolean under)
    {
        boolean allOpen=true;
        for(int i=0; i<windows.length; i++)
        {
            int[] w=windows[i];
            // Windows of style 0 belong only to the pass under the actors, and all other styles
            // only to the pass over them.
            if(w==null || (w[4]==0)!=under)
            {
                continue;
            }
            // Opening grows the window from its middle line; closing shrinks it back.
            if(w[8]==1)
            {
                // A window closed while half open shrinks from its current height. It is removed
                // on the draw that reaches zero, and that draw paints nothing.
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
            // Closing windows never keep allWindowsOpen false.
            if(w[8]==0 && w[7]<w[6])
            {
                allOpen=false;
            }
            // Example: height 100 and speed 4, after one frame, gives 100*1/4=25 and top y+37.
            int height=w[3]*w[7]/w[6];
            int top=w[1]+(w[3]-height)/2;
            if(height>0)
            {
                Util.fillTranslucent(gr, w[0], top, w[2], height, w[5]);
            }
            // Corners are drawn only on fully open style-6 windows.
            if(w[4]==6 && MainCanvas.borderImages!=null && w[7]==w[6])
            {
                // Clip is reset so the corners are not cut by a clip left from earlier drawing.
                gr.setClip(0, 0, 240, 320);
                gr.drawImage(MainCanvas.borderImages[0], w[0], w[1], Graphics.TOP|Graphics.LEFT);
                gr.drawImage(MainCanvas.borderImages[2], w[0]+w[2], w[1], Graphics.TOP|Graphics.RIGHT);
                gr.drawImage(MainCanvas.borderImages[1], w[0], w[1]+w[3], Graphics.BOTTOM|Graphics.LEFT);
                gr.drawImage(MainCanvas.borderImages[3], w[0]+w[2], w[1]+w[3], Graphics.BOTTOM|Graphics.RIGHT);
            }
        }
        // Only the over pass stores the result, so windows of style 0 never affect allWindowsOpen.
        if(!under)
        {
            allWindowsOpen=allOpen;
        }
    }
}
