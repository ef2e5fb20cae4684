package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animation. A definition (in ar.o / ar.q) holds the frames and the sheet; a playing copy
 * shares them and keeps its own action, frame and position.
 * actions[a] is the frames of action a, 7 shorts each: sx, sy, w, h, dx, dy, duration (ticks);
 * (dx, dy) is the frame's top-left offset from the anchor point (the feet centre).
 */
public class ak
{
    /** Position px on screen, used when drawn without an actor. */
    public int a, b;
    /** Current action. */
    public int d;
    /** Facing: 1, or -1 mirrored. */
    public int h=1;

    private short[][] actions;
    private ab sheet;
    private int frame;
    private int tick;
    /** Status bits; 4: the action played to its end. */
    private int status;

    ak(short[][] actions,ab sheet)
    {
        this.actions=actions;
        this.sheet=sheet;
    }

    public ak(ak def)
    {
        this(def.actions, def.sheet);
    }

    public ak(ak def,int x,int y,int action)
    {
        this(def.actions, def.sheet);
        a=x;
        b=y;
        d(action);
    }

    /** Sets the action from its first frame; an action out of range becomes 0. */
    public void d(int action)
    {
        d=(actions!=null && action>=0 && action<actions.length) ? action : 0;
        frame=0;
        tick=0;
        status=0;
    }

    /** Advances one tick; after the last frame it sets status bit 4 and loops. */
    public void e()
    {
        if(actions==null)
            return;
        short[] frames=actions[d];
        if(++tick>=frames[frame*7+6])
        {
            tick=0;
            if(++frame*7>=frames.length)
            {
                frame=0;
                status|=4;
            }
        }
    }

    public boolean b(int bit)
    {
        return (status&bit)!=0;
    }

    /** Draws at (a, b). */
    public void a(Graphics g)
    {
        draw(g, a, b);
    }

    /** Draws at the actor's position on screen, or at (a, b) when actor is null. */
    public void a(Graphics g,aq actor)
    {
        if(actor==null)
            draw(g, a, b);
        else
            draw(g, (actor.j_2>>8)-x.c, (actor.k>>8)-x.d);
    }

    /** Releases the frames and the sheet reference. */
    public void a()
    {
        actions=null;
        sheet=null;
    }

    private void draw(Graphics g,int px,int py)
    {
        if(actions==null || sheet==null || sheet.image==null)
            return;
        int i=frame*7;
        short[] f=actions[d];
        int w=f[i+2];
        int dx=f[i+4];
        // A region outside the sheet (a missing image's 1x1 stand-in) is not drawn.
        if(f[i]+w>sheet.image.getWidth() || f[i+1]+f[i+3]>sheet.image.getHeight())
            return;
        // Mirroring flips the frame around the anchor.
        if(h<0)
            dx=-dx-w;
        g.drawRegion(sheet.image, f[i], f[i+1], w, f[i+3], h<0 ? Sprite.TRANS_MIRROR : 0,
                px+dx, py+f[i+5], Graphics.TOP|Graphics.LEFT);
    }
}
