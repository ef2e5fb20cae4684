package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map view: draws the tiles at the camera, the tags over the actors and the minimap on the HUD.
 */
public final class MapView
{
    /** The current view. */
    public static MapView current;
    /** Set at every state change: the minimap is redrawn on the next follow. */
    public static boolean minimapRedrawPending;

    /** Map width and height in pixels. */
    public int pixelWidth;
    public int pixelHeight;
    public MapFile map;

    private static final int MINI_X=176;
    private static final int MINI_W=60;
    private static final int MINI_H=20;
    /** Map pixels per minimap pixel, set by a(int) once the map's data is in. */
    private static int miniScale=16;
    private Image miniMap;

    /** Class init: no view yet. */
    public static void resetCurrentView()
    {
        current=null;
        minimapRedrawPending=true;
    }

    /** After the map's data is loaded: the minimap scale for this map. */
    public static void updateMinimapScale(int map)
    {
        if(current!=null)
        {
            // Ceiling division makes the whole map fit in 60x20. For a 1200x320 pixel map: max(20,
            // 16) gives 20 map pixels per minimap pixel. Clearing miniMap forces a rebuild at the
            // new scale.
            miniScale=Math.max(1, Math.max((current.pixelWidth+MINI_W-1)/MINI_W, (current.pixelHeight+MINI_H-1)/MINI_H));
            current.miniMap=null;
        }
    }

    public MapView(MapFile mapFile)
    {
        map=mapFile;
        pixelWidth=mapFile.cols*mapFile.tileSize;
        pixelHeight=mapFile.rows*mapFile.tileSize;
        // Constructing a view makes it the current one.
        current=this;
    }

    /** Releases the minimap, and the tile image with the animations. */
    public void releaseImages(boolean animRes)
    {
        miniMap=null;
        if(animRes)
        {
            MapFile.tilesetImage=null;
        }
    }

    /** Follows the camera; a state change or a redraw request asks for a new minimap. */
    public void followCamera(int cameraX, int cameraY, boolean redraw)
    {
        if(redraw || minimapRedrawPending)
        {
            // This only raises the repaint flag; redrawMinimap lowers it again.
            MainCanvas.needRepaint=true;
            minimapRedrawPending=false;
        }
    }

    /** Draws the tiles seen from the view origin. */
    public void drawTiles(Graphics g, int cameraX, int cameraY)
    {
        // The clip is reset to the full 240x320 screen before any tile is drawn, including the
        // early return below.
        g.setClip(0, 0, 240, 320);
        if(MapFile.tilesetImage==null)
        {
            return;
        }
        int size=map.tileSize;
        // Only visible tiles are drawn, clamped to the map. With camera x 100 and size 16, columns
        // 6 to 21 are drawn.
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
                    // Tile t is taken from source x (t-1)*size on the single tileset row.
                    g.drawRegion(MapFile.tilesetImage, (tile-1)*size, 0, size, size, 0, col*size-cameraX, row*size-cameraY, Graphics.TOP|Graphics.LEFT);
                }
            }
        }
    }

    /** After an actor is drawn: an HP bar over a monster, a marker over an NPC with an event. */
    public void drawActorOverlay(Actor actor)
    {
        Graphics g=MainCanvas.screenGraphics;
        // Positions are fixed point with 8 fraction bits; >>8 gives pixels.
        int sx=(actor.positionX>>8)-Camera.viewX;
        int sy=(actor.positionY>>8)-Camera.viewY-actor.bodyHeight()-6;
        // stats[1]>0 guards the division below. The bar is 24*stats[0]/stats[1] wide, so 30 of 60
        // gives 12 pixels.
        if(actor instanceof Monster && actor.stats[1]>0 && actor.stats[0]>0)
        {
            g.setColor(0);
            g.fillRect(sx-13, sy-1, 26, 4);
            g.setColor(actor.nameColor);
            g.fillRect(sx-12, sy, 24*actor.stats[0]/actor.stats[1], 2);
        }
        else if(actor instanceof Npc && actor.getAttribute(4)>=0)
        {
            g.setColor(actor.nameColor);
            g.fillTriangle(sx-4, sy-4, sx+4, sy-4, sx, sy);
        }
    }

    /** After a map is applied. */
    public void requestMinimapRedraw()
    {
        minimapRedrawPending=true;
    }

    /** Redraws the minimap background from the tiles. */
    public void redrawMinimap(Graphics g)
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
                // Samples the map pixel at the centre of each minimap cell. At scale 16, cell
                // (2,1) tests (40,24). Points off the left, right or bottom edge count as solid.
                if(map.solidAt(px*miniScale+miniScale/2, py*miniScale+miniScale/2))
                {
                    mg.fillRect(px, py, 1, 1);
                }
            }
        }
        // This clears the flag that followCamera set.
        MainCanvas.needRepaint=false;
    }

    /** Draws the minimap on the HUD with the camera target. */
    public void drawMinimap(int targetX, int targetY, Graphics g)
    {
        if(miniMap==null)
        {
            redrawMinimap(g);
        }
        // The minimap sits below a 45 pixel band plus one text line.
        int top=45+Fonts.lineHeight+2;
        g.setClip(0, 0, 240, 320);
        g.drawImage(miniMap, MINI_X, top, Graphics.TOP|Graphics.LEFT);
        g.setColor(0xffffff);
        // The frame is the 240x320 screen centred on the target and scaled down. Target (600,400)
        // at scale 20 gives offset (24,12) and a 12x16 frame.
        g.drawRect(MINI_X+(targetX-120)/miniScale, top+(targetY-160)/miniScale, 240/miniScale, 320/miniScale);
    }

    /** Draws the actors on the minimap: the player white, the others in their name colour. */
    public void drawMinimapActors(Graphics g)
    {
        int top=45+Fonts.lineHeight+2;
        for(int i=MainCanvas.firstActive; i>=0; i=MainCanvas.nextActorIndex[i])
        {
            Actor actor=MainCanvas.actors[i];
            // Only actors with these flags are plotted.
            if(actor.hasFlags(-2147483640))
            {
                g.setColor(actor==MainCanvas.player?0xffffff:actor.nameColor);
                // Each actor is a 2x2 dot near its scaled position.
                g.fillRect(MINI_X+(actor.positionX>>8)/miniScale-1, top+(actor.positionY>>8)/miniScale-2, 2, 2);
            }
        }
    }
}
