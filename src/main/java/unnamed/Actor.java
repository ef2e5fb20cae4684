package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor of the current map, set up from its definition record in GameData.actorRecords (see GameData for the words).
 * Positions positionX and positionY (the feet) are 8.8 fixed point. The low 16 bits of stateFlags are the record's
 * flags (2 created only when reloaded, 4 always active, 8 drawn, 16 kept across maps, 64 with 2:
 * clear 2 when it leaves, 128 dead); the upper bits are run-time state.
 */
public class Actor
{
    /** Scratch box shared by MainCanvas.readActorBox. */
    public static short[] scratchBox=new short[4];
    /** Reset on map load (MainCanvas). */
    public static int W;
    /** Definition that a script-made copy (definition id -1) is built from. */
    public static int spawnSource=-1;

    /** Run-time state: disabled (not updated, not drawn). */
    public static final int DISABLED=0x01000000;
    /** Run-time state: the player takes input. */
    public static final int CONTROL=0x40000000;
    /** Run-time state: pulled down by gravity. */
    public static final int GRAVITY=0x00400000;

    public boolean scriptMoving;
    public boolean scriptActing;
    public boolean eventWaiting;
    public int[] stats=new int[40];
    public int sceneTrack=-1;
    public int sceneKeyframe;
    public Animation sprite;
    public int slotIndex=-1;
    public int definitionId=-1;
    public int positionX;
    public int positionY;
    public int drawDepth;
    public int currentAction;
    public int currentDirection;
    public int nameColor;
    public int stateFlags;

    /** Speed in 8.8 fixed point. */
    protected int vx;
    protected int vy;
    protected boolean onGround;
    /** The record this actor was built from (definitionId, or spawnSource for a copy). */
    protected int source=-1;
    private int moveTargetX;

    /** Word n of this actor's record. */
    protected final int word(int n)
    {
        // source must be set by setUpFromRecord first; while it is -1 the offset lookup indexes -1
        // and throws.
        return GameData.actorRecords[GameData.actorRecordOffsets[source]+n];
    }

    public int bodyWidth()
    {
        return word(5);
    }

    public int bodyHeight()
    {
        return word(6);
    }

    /** Sets the actor up in slot from record id; false refuses (dead, or made only by a script). */
    public boolean setUpFromRecord(int slot, int id, boolean reload)
    {
        // Id -1 builds a script copy from spawnSource; with no spawnSource set, setup fails.
        int src=(id>=0)?id:spawnSource;
        if(src<0)
        {
            return false;
        }
        int flags=GameData.actorRecords[GameData.actorRecordOffsets[src]+2]&0xffff;
        // A copy (id -1) skips these checks, so even a dead or reload-only record can be copied.
        if(id>=0 && (((flags&2)!=0 && !reload) || (flags&128)!=0))
        {
            return false;
        }
        source=src;
        slotIndex=slot;
        definitionId=id;
        // Gravity is switched on at every setup; the record's own flags stay in the low 16 bits.
        stateFlags=flags|GRAVITY;
        // Record positions are pixels, held as 8.8: x 100 becomes 25600.
        positionX=word(8)<<8;
        positionY=word(9)<<8;
        currentDirection=word(7);
        currentAction=word(3);
        sceneTrack=-1;
        sceneKeyframe=0;
        scriptMoving=false;
        scriptActing=false;
        eventWaiting=false;
        vx=0;
        vy=0;
        // The player gets depth 2 and every other actor depth 1.
        drawDepth=(this instanceof Hero)?2:1;
        loadStats();
        return true;
    }

    /** Stats from the record; the player keeps his own. */
    protected void loadStats()
    {
        // A fresh array, so stats of an actor that used this object before don't carry over.
        stats=new int[40];
        stats[0]=stats[1]=word(14);
        stats[4]=word(15);
        stats[5]=word(16);
        stats[15]=word(22);
    }

    /** After activation: the sprite, the action and the direction. */
    public void afterActivation()
    {
        int anim=word(1);
        // The sprite is made only once and only for an animation slot that is loaded; an actor
        // keeping its sprite keeps it.
        if(sprite==null && anim>=0 && anim<GameData.animationSlotCount && GameData.mapAnimations[anim]!=null)
        {
            sprite=new Animation(GameData.mapAnimations[anim]);
        }
        setAction(currentAction);
        setDirection(currentDirection);
    }

    public void draw(Graphics g)
    {
        if(sprite!=null)
        {
            sprite.drawAtActor(g, this);
        }
    }

    /** With bit 31 set: all the other bits of mask are set in stateFlags; otherwise any of them. */
    public boolean hasFlags(int mask)
    {
        // Bit 31 makes the mask negative: 0x80000009 needs both 1 and 8, while 9 alone needs
        // either.
        if(mask<0)
        {
            mask&=0x7fffffff;
            return (stateFlags&mask)==mask;
        }
        return (stateFlags&mask)!=0;
    }

    /** Enables or disables the actor: a disabled one is neither updated nor drawn. */
    public void setEnabled(boolean enable)
    {
        if(enable)
        {
            // Record flag 8 (drawn) is kept the opposite of DISABLED.
            stateFlags=(stateFlags&~DISABLED)|8;
        }
        else
        {
            stateFlags=(stateFlags|DISABLED)&~8;
        }
    }

    /** May leave the active list: not the player, not while in a scene, not while an event waits for it. */
    public boolean canLeave()
    {
        return this!=MainCanvas.player && !inScene() && !scriptMoving && !scriptActing;
    }

    /** On a track of the running scene (sceneTrack stays set after it ends). */
    protected boolean inScene()
    {
        // activeMapIndex -1 means no scene runs, so a sceneTrack left set does not count.
        return sceneTrack>=0 && MainCanvas.activeMapIndex>=0;
    }

    /** After leaving: the sprite is released. */
    public void afterLeaving()
    {
        if(sprite!=null)
        {
            sprite.release();
            sprite=null;
        }
    }

    /** Update: the animation advances. */
    public void update()
    {
        if(sprite!=null && (stateFlags&DISABLED)==0)
        {
            sprite.advance();
        }
    }

    /** Scene step: position, action and direction from the track's keyframes (step, x, y, action, dir). */
    public void sceneStep()
    {
        short[] track=GameData.sceneGroupTracks[MainCanvas.activeMapIndex][sceneTrack];
        int count=track.length/5;
        int step=MainCanvas.scriptIndex;
        // Moves forward past every keyframe whose step is reached; it never goes back.
        while(sceneKeyframe+1<count && track[(sceneKeyframe+1)*5]<=step)
        {
            sceneKeyframe++;
        }
        int base=sceneKeyframe*5;
        int px=track[base+1];
        int py=track[base+2];
        // Interpolates toward the next keyframe. With key 10 at x 40 and key 20 at x 80, step 15
        // gives 40+40*5/10=60. Equal steps are skipped, so span is never zero.
        if(sceneKeyframe+1<count && track[base+5]>track[base])
        {
            int done=Math.max(0, step-track[base]);
            int span=track[base+5]-track[base];
            px+=(track[base+6]-px)*done/span;
            py+=(track[base+7]-py)*done/span;
        }
        // Scene positions are whole pixels, so the fraction is dropped.
        positionX=px<<8;
        positionY=py<<8;
        if(currentAction!=track[base+3])
        {
            setAction(track[base+3]);
        }
        if(currentDirection!=track[base+4])
        {
            setDirection(track[base+4]);
        }
    }

    /** Starts a scripted walk to x (pixels). */
    public void moveTo(int targetX)
    {
        moveTargetX=targetX;
    }

    /** Move step of a scripted walk; when it arrives the walk is counted off Events.movingActorCount. */
    public void moveStep()
    {
        // At least 1 pixel per step, so the walk always arrives.
        int speed=Math.max(1, word(19));
        int distance=moveTargetX-(positionX>>8);
        // Snaps within one step so the walk never overshoots; arrival clears scriptMoving and
        // counts the walk off.
        if(Math.abs(distance)<=speed)
        {
            positionX=moveTargetX<<8;
            scriptMoving=false;
            Events.movingActorCount--;
            setAction(0);
            return;
        }
        // Direction 1 faces left.
        setDirection(distance<0?1:0);
        if(currentAction!=1)
        {
            setAction(1);
        }
        // Moves whole pixels: speed 3 adds 768 in 8.8.
        positionX+=(distance<0?-speed:speed)<<8;
    }

    /** Action step: when the action has played to its end it is counted off Events.actingActorCount. */
    public void actionStep()
    {
        // The scene director's wait is not ended by its animation.
        if(this==MainCanvas.scriptActor)
        {
            return;
        }
        if(sprite!=null)
        {
            sprite.advance();
        }
        // A disabled or spriteless actor is counted off at once, so the event never waits on it
        // for ever.
        if((stateFlags&DISABLED)!=0 || sprite==null || sprite.hasStatus(4))
        {
            scriptActing=false;
            Events.actingActorCount--;
            if((stateFlags&DISABLED)==0)
            {
                setAction(0);
            }
        }
    }

    /** Moves by the speed, pulled down by gravity. */
    public void move()
    {
        if((stateFlags&DISABLED)!=0 || inScene())
        {
            return;
        }
        if((stateFlags&GRAVITY)!=0)
        {
            // Gravity adds half a pixel per tick, capped at 8 pixels per tick (0x800).
            vy=Math.min(vy+0x80, 0x800);
        }
        positionX+=vx;
        positionY+=vy;
    }

    /** Collides with the solid tiles and settles on the ground, inside the map. */
    public void collideWithTiles()
    {
        if((stateFlags&DISABLED)!=0 || inScene() || MapView.current==null)
        {
            return;
        }
        MapFile map=MapView.current.map;
        int half=bodyWidth()/2;
        int px=positionX>>8;
        int py=positionY>>8;
        if(vx!=0)
        {
            int side=(vx>0)?px+half:px-half;
            if(map.solidAt(side, py-4) || map.solidAt(side, py-bodyHeight()+4))
            {
                // A side hit, probed 4 px inside the feet and the head, undoes the whole move of
                // this tick.
                positionX-=vx;
                px=positionX>>8;
            }
        }
        // Keeps the feet centre at least half a body inside the map, keeping the fraction bits.
        positionX=Math.max(half, Math.min(px, MapView.current.pixelWidth-half))<<8|(positionX&0xff);
        if(vy>=0 && map.solidAt(px, py))
        {
            // Snaps the feet to the top of their tile: with tileSize 16, py 37 becomes 32.
            positionY=(py/map.tileSize*map.tileSize)<<8;
            vy=0;
            onGround=true;
        }
        else
        {
            if(vy<0 && map.solidAt(px, py-bodyHeight()))
            {
                vy=0;
            }
            // Standing when the pixel below the feet is solid.
            onGround=map.solidAt(px, py+1);
        }
    }

    /** The camera follows this actor. */
    public void focusCamera()
    {
        Camera.targetPointX=positionX>>8;
        // The camera aims at the middle of the body, not the feet.
        Camera.targetPointY=(positionY>>8)-bodyHeight()/2;
    }

    /** Attribute attr (a record word or a live field); with bit 0x4000 the variable stats[attr&0xfff]. */
    public int getAttribute(int attr)
    {
        // 0x4005 reads stats[5] and 0x400f reads stats[15].
        if((attr&0x4000)!=0)
        {
            return stats[attr&0xfff];
        }
        switch(attr)
        {
            case 2:
                return stateFlags;
            case 3:
                return currentAction;
            case 7:
                return currentDirection;
            case 8:
                return positionX>>8;
            case 9:
                return positionY>>8;
        }
        // Words 2, 3, 7, 8 and 9 come from the live fields above; every other attribute is read
        // from the record.
        return word(attr);
    }

    /** Sets the action. */
    public void setAction(int action)
    {
        currentAction=action;
        if(sprite!=null)
        {
            sprite.setAction(action);
        }
    }

    /** Sets the direction: 0 right, 1 left. */
    public void setDirection(int direction)
    {
        currentDirection=direction;
        if(sprite!=null)
        {
            sprite.facing=(direction==1)?-1:1;
        }
    }

    /** Performs an action (a dialog sign of kind 1). */
    public void performAction(int action)
    {
        setAction(action);
    }

    /** Back to normal after a scene. */
    public void resetAfterScene()
    {
        sceneTrack=-1;
        sceneKeyframe=0;
        vx=0;
        vy=0;
    }

    /** Sets the action (again when restart) and the direction (a negative one keeps it). */
    public void setActionAndDirection(int action, int direction, boolean restart)
    {
        if(restart || currentAction!=action)
        {
            setAction(action);
        }
        if(direction>=0)
        {
            setDirection(direction);
        }
    }

    /** Sets flag bits. */
    public void setFlagBits(int bits)
    {
        stateFlags|=bits;
    }

    /** The body box (left, top, right, bottom px), widened by margin pixels. */
    public short[] bodyBox(int margin)
    {
        int half=bodyWidth()/2+margin;
        // Feet at (100,200), width 20, height 30, margin 0: box 90,170,110,200.
        return new short[] {(short)((positionX>>8)-half), (short)((positionY>>8)-bodyHeight()-margin), (short)((positionX>>8)+half), (short)((positionY>>8)+margin)};
    }

    /** True when this actor's body, widened by margin pixels, overlaps that of other. */
    public boolean touches(Actor other, int margin)
    {
        // The margin widens only this actor's box.
        return Util.boxesOverlap(bodyBox(margin), other.bodyBox(0));
    }

    /** Writes attribute attr of definition id. */
    public static void setDefinitionAttribute(int id, short attr, int value)
    {
        if(id>=0)
        {
            // Writes the shared record, so every later setup from id sees it; the value is cut to
            // 16 bits.
            GameData.actorRecords[GameData.actorRecordOffsets[id]+attr]=(short)value;
        }
    }

    /**
     * Kept record words: flags, x, y, direction, action, the same words getAttribute reads live.
     * No variables are kept.
     */
    private static final byte[][] KEPT={{2, 8, 9, 7, 3}, null};

    /** Attributes (and variables) of a persistent actor kept across maps. */
    public static byte[][] keptAttributes()
    {
        return KEPT;
    }
}
