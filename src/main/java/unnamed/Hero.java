package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player: walks, jumps (a second time in the air on a new press), attacks with fire, uses
 * potions, gains EXP and levels. K holds his stats (see MainCanvas.drawHud and buildRewardText).
 */
public class Hero extends Actor
{
    /** The player has died: MainCanvas shows the death screen. */
    public static boolean dead;
    /** The player is stunned by a hit; cleared when play resumes. */
    public static boolean stunned;
    /** Monsters killed in this game. */
    public static int monstersKilled;

    /** Messages shown over his head, oldest first. */
    public Vector messages=new Vector();
    /** Text on the EXP bar. */
    public String expText="0/0";
    /** Money. */
    public int gold;
    /** Frames left of the blink after a hit (updateBlink() runs while it counts down). */
    public int blinkFrames;

    /**
     * Speeds and positions use 8 fraction bits (see placeAt and positionX>>8). 3<<8 is 768, three
     * pixels.
     */
    private static final int WALK_SPEED=3<<8;
    /**
     * Negative, so upward: -2304, nine pixels at the start of a jump.
     */
    private static final int JUMP_SPEED=-(9<<8);
    private static final int ATTACK_FRAMES=6;
    private static final int ATTACK_REACH=40;

    private int jumps;
    private int attackTimer;
    private int stunTimer;
    private int messageTimer;
    private boolean blinkHidden;

    protected void loadStats()
    {
        // The player's stats are his own and survive map changes.
    }

    public int bodyWidth()
    {
        // Without a source record the body box falls back to 20 by 40 pixels.
        return (source>=0)?word(5):20;
    }

    public int bodyHeight()
    {
        return (source>=0)?word(6):40;
    }

    /** Map start. */
    public void afterActivation()
    {
        super.afterActivation();
        vx=0;
        vy=0;
        jumps=0;
        attackTimer=0;
        stunTimer=0;
        stunned=false;
        stateFlags|=CONTROL;
    }

    /** Copies a loaded save. */
    public void copyFromSave(Hero save)
    {
        System.arraycopy(save.stats, 0, stats, 0, stats.length);
        gold=save.gold;
        updateExpText();
    }

    /** Places him at x, y in pixels. */
    public void placeAt(int px, int py)
    {
        positionX=px<<8;
        positionY=py<<8;
        vx=0;
        vy=0;
    }

    /** Shows a message over his head. */
    public void showMessage(int color, String text, byte kind)
    {
        // The timer restarts only when the queue was empty, so adding a message does not extend
        // the one on show. Each message then gets 30 updates.
        if(messages.size()==0)
        {
            messageTimer=30;
        }
        messages.addElement(text);
    }

    /** Uses one item (a potion) if he owns one; true when used. */
    public boolean useItem(int id)
    {
        Item item=Item.find((short)1, (short)id);
        if(item==null || unnamed.Items.count(1, id)<=0)
        {
            return false;
        }
        unnamed.Items.add(1, id, -1);
        // Ids of 4100 and above restore MP, capped at stats[3]. Lower ids restore HP, capped at
        // stats[1]. The new-game bag's 4096 and 4100 fall on either side.
        if(id>=4100)
        {
            stats[2]=Math.min(stats[3], stats[2]+item.value);
        }
        else
        {
            stats[0]=Math.min(stats[1], stats[0]+item.value);
        }
        showMessage(0, "使用了"+item.getName(), (byte)1);
        return true;
    }

    /** Blink while blinkFrames counts down after a hit. */
    public void updateBlink()
    {
        // Bit 1 of the countdown toggles every two frames: 20 and 17-16 show, 19-18 and 15-14
        // hide.
        blinkHidden=(blinkFrames&2)!=0;
    }

    /** New game: the equipment counts in attack and defence. */
    public void applyEquipment()
    {
        if(SaveGame.equipment[0]!=null)
        {
            stats[4]+=SaveGame.equipment[0].value;
        }
        if(SaveGame.equipment[1]!=null)
        {
            stats[5]+=SaveGame.equipment[1].value;
        }
    }

    /** New-game stats from the hero table. */
    public void setNewGameStats()
    {
        short[] hero=HeroTables.rows[1];
        // A fresh array: every stat not set below, EXP in stats[35] included, starts at 0. Indexes
        // 3 and 5 of the row are not read here.
        stats=new int[40];
        stats[19]=hero[0];
        stats[0]=stats[1]=hero[1];
        stats[2]=stats[3]=hero[2];
        stats[4]=hero[4];
        stats[5]=hero[6];
        stats[6]=hero[7];
        stats[11]=hero[8];
        gold=hero[9];
        dead=false;
        blinkFrames=0;
        updateExpText();
    }

    /** Direction from a direction code; a negative code keeps the current one. */
    public int directionFromCode(int code)
    {
        return (code<0)?currentDirection:(code&1);
    }

    /** Faces the direction. */
    public void faceDirection(int direction)
    {
        setDirection(direction);
    }

    /** After a door: HP and MP kept over it (GameMenu.passingThroughDoor), and the action kept in stats[37]. */
    public void restoreAfterDoor(int action, boolean restart)
    {
        if(GameMenu.passingThroughDoor)
        {
            stats[0]=GameMenu.hpKeptOverDoor;
            stats[2]=GameMenu.mpKeptOverDoor;
        }
        setActionAndDirection(action, -1, restart);
    }

    /** Gains money. */
    public void gainGold(int money)
    {
        gold+=money;
    }

    /** Gains EXP; each time it reaches stats[11] he rises a level. */
    public void gainExp(int exp)
    {
        stats[35]+=exp;
        short[] growth=HeroTables.rows[0];
        // The stats[11]>0 guard stops an endless loop when the next-level EXP is 0. One gain can
        // raise several levels.
        while(stats[11]>0 && stats[35]>=stats[11])
        {
            stats[35]-=stats[11];
            stats[19]++;
            stats[1]+=growth[0];
            stats[3]+=growth[1];
            stats[4]+=growth[2];
            stats[5]+=growth[3];
            // Integer percent: 100 with expPercent 150 gives 150; an expPercent of 0 makes it 0,
            // and levelling stops.
            stats[11]=stats[11]*growth[4]/100;
            stats[0]=stats[1];
            stats[2]=stats[3];
            showMessage(0, "升级了！", (byte)1);
        }
        updateExpText();
    }

    public void updateExpText()
    {
        expText=stats[35]+"/"+stats[11];
    }

    /** Takes a hit: blinks, is knocked back and stunned a moment; at 0 HP he dies. */
    public void hurt(int damage, Actor from)
    {
        // While blinking he cannot be hit again, and a dead hero takes no more hits.
        if(blinkFrames>0 || stats[0]<=0)
        {
            return;
        }
        stats[0]=Math.max(0, stats[0]-damage);
        FloatingText.add("-"+damage, positionX>>8, (positionY>>8)-bodyHeight(), 0xff4040);
        if(stats[0]==0)
        {
            setAction(5);
            vx=0;
            return;
        }
        blinkFrames=20;
        stunned=true;
        stunTimer=6;
        attackTimer=0;
        // He is pushed away from the attacker. Without an attacker he is pushed with positive vx.
        vx=(from!=null && from.positionX>positionX)?-WALK_SPEED:WALK_SPEED;
        setAction(4);
    }

    public void update()
    {
        super.update();
        if(messages.size()>0 && --messageTimer<=0)
        {
            messages.removeElementAt(0);
            messageTimer=30;
        }
        if(stats[0]<=0)
        {
            // His end plays, then the game is over.
            vx=0;
            // Action 5 is set once. dead becomes true on a later update, when the sprite reports
            // status 4 or there is no sprite.
            if(currentAction!=5)
            {
                setAction(5);
            }
            else if(sprite==null || sprite.hasStatus(4))
            {
                dead=true;
            }
            return;
        }
        // Leaving the ground without jumping uses up the first jump, so only one jump is left in
        // the air.
        if(!onGround && jumps==0)
        {
            jumps=1;
        }
        // vy>=0 keeps the frame a jump starts, still on the ground, from resetting the count.
        if(onGround && vy>=0)
        {
            jumps=0;
        }
        // vx is zeroed so he does not keep sliding while control is taken away.
        if(MainCanvas.state!=4 || sceneTrack>=0 || Events.busy() || (stateFlags&CONTROL)==0)
        {
            vx=0;
            return;
        }
        if(stunned)
        {
            if(--stunTimer<=0)
            {
                stunned=false;
                vx=0;
            }
            return;
        }
        if(attackTimer>0)
        {
            // The hit lands when the timer reaches 3, three updates after fire is pressed.
            if(--attackTimer==ATTACK_FRAMES/2)
            {
                strike();
            }
            if(onGround)
            {
                vx=0;
            }
            return;
        }
        // Fire and jump use new presses only, so holding a key does not repeat it. The second jump
        // needs a fresh press.
        if(Keys.pressed(16384))
        {
            attackTimer=ATTACK_FRAMES;
            setAction(3);
            return;
        }
        // Left is tested first and wins when both are pending.
        if(Keys.isPending(4))
        {
            vx=-WALK_SPEED;
            setDirection(1);
        }
        else if(Keys.isPending(8))
        {
            vx=WALK_SPEED;
            setDirection(0);
        }
        else
        {
            vx=0;
        }
        if(Keys.pressed(32) && jumps<2)
        {
            vy=JUMP_SPEED;
            jumps++;
            onGround=false;
        }
        // 2 in the air, 1 walking, 0 standing. It is set only on a change.
        int action=!onGround?2:(vx!=0?1:0);
        if(currentAction!=action)
        {
            setAction(action);
        }
    }

    /** Hits every living monster in front of him. */
    private void strike()
    {
        int px=positionX>>8;
        int py=positionY>>8;
        // Box {left, top, right, bottom} in pixels, 40 wide on the facing side and as tall as his
        // body. Facing right at x 100 it spans 100 to 140.
        short[] reach={(short)(currentDirection==1?px-ATTACK_REACH:px), (short)(py-bodyHeight()), (short)(currentDirection==1?px:px+ATTACK_REACH), (short)py};
        // Walks the linked list of active actors; -1 ends it.
        for(int i=MainCanvas.firstActive; i>=0; i=MainCanvas.nextActorIndex[i])
        {
            Actor actor=MainCanvas.actors[i];
            if(actor instanceof Monster && actor.stats[0]>0 && (actor.stateFlags&DISABLED)==0)
            {
                if(Util.boxesOverlap(reach, actor.bodyBox(0)))
                {
                    ((Monster)actor).hurt(stats[4], stats[6]);
                }
            }
        }
    }

    public void draw(Graphics g)
    {
        // He is drawn when not blinking, or on the visible half of the blink.
        if(blinkFrames<=0 || !blinkHidden)
        {
            super.draw(g);
        }
        if(messages.size()>0)
        {
            Util.drawOutlinedText(g, (String)messages.elementAt(0), (positionX>>8)-Camera.viewX, (positionY>>8)-Camera.viewY-bodyHeight()-4, Graphics.BOTTOM|Graphics.HCENTER, 0xffffff, 0);
        }
    }
}
