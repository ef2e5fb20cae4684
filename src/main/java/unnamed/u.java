package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map view: draws the tiles at the camera, the tags over the actors and the minimap on the HUD.
 */
public final class u
{
    /** The current view. */
    public static u a;
    /** Set at every state change: the minimap is redrawn on the next follow. */
    public static boolean j_2;

    /** Map width and height in pixels. */
    public int a_2;
    public int b;
    public al map;

    private static final int MINI_X=176;
    private static final int MINI_W=60;
    private static final int MINI_H=20;
    /** Map pixels per minimap pixel, set by a(int) once the map's data is in. */
    private static int miniScale=16;
    private Image miniMap;

    /** Class init: no view yet. */
    public static void a()
    {
        a=null;
        j_2=true;
    }

    /** After the map's data is loaded: the minimap scale for this map. */
    public static void a(int map)
    {
        if(a!=null)
        {
            miniScale=Math.max(1, Math.max((a.a_2+MINI_W-1)/MINI_W, (a.b+MINI_H-1)/MINI_H));
            a.miniMap=null;
        }
    }

    public u(al mapFile)
    {
        map=mapFile;
        a_2=mapFile.cols*mapFile.tileSize;
        b=mapFile.rows*mapFile.tileSize;
        a=this;
    }

    /** Releases the minimap, and the tile image with the animations. */
    public void a(boolean animRes)
    {
        miniMap=null;
        if(animRes)
        {
            al.j_2=null;
        }
    }

    /** Follows the camera; a state change or a redraw request asks for a new minimap. */
    public void a(int cameraX, int cameraY, boolean redraw)
    {
        if(redraw || j_2)
        {
            MainCanvas.needRepaint=true;
            j_2=false;
        }
    }

    /** Draws the tiles seen from the view origin. */
    public void a(Graphics g, int cameraX, int cameraY)
    {
        g.setClip(0, 0, 240, 320);
        if(al.j_2==null)
        {
            return;
        }
        int size=map.tileSize;
        int firstCol=Math.max(0, cameraX/size);
        int lastCol=Math.min(map.cols-1, (cameraX+239)/size);
        int firstRow=Math.max(0, cameraY/size);
        int lastRow=Math.min(map.rows-1, (cameraY+319)/size);
        for(int row=firstRow; row<=lastRow; row++)
        {
            for(int col=firstCol; col<=lastCol; col++)
            {
                int tile=map.tiles[row*map.cols+col];
                if(tile>0)
                {
                    g.drawRegion(al.j_2, (tile-1)*size, 0, size, size, 0, col*size-cameraX, row*size-cameraY, Graphics.TOP|Graphics.LEFT);
                }
            }
        }
    }

    /** After an actor is drawn: an HP bar over a monster, a marker over an NPC with an event. */
    public void a(aq actor)
    {
        Graphics g=MainCanvas.screenGraphics;
        int sx=(actor.j_2>>8)-x.c;
        int sy=(actor.k>>8)-x.d-actor.bodyHeight()-6;
        if(actor instanceof ag && actor.K[1]>0 && actor.K[0]>0)
        {
            g.setColor(0);
            g.fillRect(sx-13, sy-1, 26, 4);
            g.setColor(actor.u_2);
            g.fillRect(sx-12, sy, 24*actor.K[0]/actor.K[1], 2);
        }
        else if(actor instanceof f && actor.g(4)>=0)
        {
            g.setColor(actor.u_2);
            g.fillTriangle(sx-4, sy-4, sx+4, sy-4, sx, sy);
        }
    }

    /** After a map is applied. */
    public void b()
    {
        j_2=true;
    }

    /** Redraws the minimap background from the tiles. */
    public void b(Graphics g)
    {
        if(miniMap==null)
        {
            miniMap=Image.createImage(MINI_W, MINI_H);
        }
        Graphics mg=miniMap.getGraphics();
        mg.setColor(0x202830);
        mg.fillRect(0, 0, MINI_W, MINI_H);
        mg.setColor(0x708090);
        for(int py=0; py<MINI_H; py++)
        {
            for(int px=0; px<MINI_W; px++)
            {
                if(map.solidAt(px*miniScale+miniScale/2, py*miniScale+miniScale/2))
                {
                    mg.fillRect(px, py, 1, 1);
                }
            }
        }
        MainCanvas.needRepaint=false;
    }

    /** Draws the minimap on the HUD with the camera target. */
    public void b(int targetX, int targetY, Graphics g)
    {
        if(miniMap==null)
        {
            b(g);
        }
        int top=45+aj.d+2;
        g.setClip(0, 0, 240, 320);
        g.drawImage(miniMap, MINI_X, top, Graphics.TOP|Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawRect(MINI_X+(targetX-120)/miniScale, top+(targetY-160)/miniScale, 240/miniScale, 320/miniScale);
    }

    /** Draws the actors on the minimap: the player white, the others in their name colour. */
    public void c(Graphics g)
    {
        int top=45+aj.d+2;
        for(int i=MainCanvas.firstActive; i>=0; i=MainCanvas.nextActorIndex[i])
        {
            aq actor=MainCanvas.actors[i];
            if(actor.a(-2147483640))
            {
                g.setColor(actor==MainCanvas.player?0xffffff:actor.u_2);
                g.fillRect(MINI_X+(actor.j_2>>8)/miniScale-1, top+(actor.k>>8)/miniScale-2, 2, 2);
            }
        }
    }
}
