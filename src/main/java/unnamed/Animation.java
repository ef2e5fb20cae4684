package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animation. A definition (in GameData.mapAnimations / GameData.titleAnimations) holds the frames and the sheet; a playing copy
 * shares them and keeps its own action, frame and position.
 * actions[a] is the frames of action a, 7 shorts each: sx, sy, w, h, dx, dy, duration (ticks);
 * (dx, dy) is the frame's top-left offset from the anchor point (the feet centre).
 */
public class Animation
{
    /** Position px on screen, used when drawn without an actor. */
    public int screenX, screenY;
    /** Current action. */
    public int currentAction;
    /** Facing: 1, or -1 mirrored. */
    public int facing=1;

    private short[][] actions;
    private SpriteSheet sheet;
    private int frame;
    private int tick;
    /** Status bits; 4: the action played to its end. */
    private int status;

    Animation(short[][] actions,SpriteSheet sheet)
    {
        this.actions=actions;
        this.sheet=sheet;
    }

    public Animation(Animation def)
    {
        this(def.actions, def.sheet);
    }

    public Animation(Animation def,int x,int y,int action)
    {
        this(def.actions, def.sheet);
        screenX=x;
        screenY=y;
        setAction(action);
    }

    /** Sets the action from its first frame; an action out of range becomes 0. */
    public void setAction(int action)
    {
        // An out-of-range action plays 0 instead of throwing; clearing status means bit 4 reports
        // only the new action.
        currentAction=(actions!=null && action>=0 && action<actions.length) ? action : 0;
        frame=0;
        tick=0;
        status=0;
    }

    /** Advances one tick; after the last frame it sets status bit 4 and loops. */
    public void advance()
    {
        if(actions==null)
            return;
        short[] frames=actions[currentAction];
        // A frame of duration 3 shows for 3 advances; 0 or 1 lasts one advance.
        if(++tick>=frames[frame*7+6])
        {
            tick=0;
            // With 4 frames (28 shorts), frame 4 wraps to 0 and sets bit 4, which stays set while
            // the action loops.
            if(++frame*7>=frames.length)
            {
                frame=0;
                status|=4;
            }
        }
    }

    public boolean hasStatus(int bit)
    {
        return (status&bit)!=0;
    }

    /** Draws at (screenX, screenY). */
    public void drawAtPosition(Graphics g)
    {
        draw(g, screenX, screenY);
    }

    /** Draws at the actor's position on screen, or at (screenX, screenY) when actor is null. */
    public void drawAtActor(Graphics g,Actor actor)
    {
        if(actor==null)
            draw(g, screenX, screenY);
        else
            draw(g, (actor.positionX>>8)-Camera.viewX, (actor.positionY>>8)-Camera.viewY);
    }

    /** Releases the frames and the sheet reference. */
    public void release()
    {
        // Drops only this copy's references; the definition still holds the frames and sheet it
        // shares.
        actions=null;
        sheet=null;
    }

    private void draw(Graphics g,int px,int py)
    {
        if(actions==null || sheet==null || sheet.image==null)
            return;
        int i=frame*7;
        short[] f=actions[currentAction];
        int w=f[i+2];
        int dx=f[i+4];
        // A region outside the sheet (a missing image's 1x1 stand-in) is not drawn.
        if(f[i]+w>sheet.image.getWidth() || f[i+1]+f[i+3]>sheet.image.getHeight())
            return;
        // Mirroring flips the frame around the anchor.
        if(facing<0)
            dx=-dx-w;
        // Mirrored with dx -8 and w 20, the frame is drawn from -12, so it spans the anchor the
        // other way.
        g.drawRegion(sheet.image, f[i], f[i+1], w, f[i+3], facing<0 ? Sprite.TRANS_MIRROR : 0,
                px+dx, py+f[i+5], Graphics.TOP|Graphics.LEFT);
    }
}
