package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player: walks, jumps (a second time in the air on a new press), attacks with fire, uses
 * potions, gains EXP and levels. K holds his stats (see MainCanvas.drawHud and buildRewardText).
 */
public class s extends aq
{
    /** The player has died: MainCanvas shows the death screen. */
    public static boolean bs;
    /** The player is stunned by a hit; cleared when play resumes. */
    public static boolean c;
    /** Monsters killed in this game. */
    public static int bA;

    /** Messages shown over his head, oldest first. */
    public Vector aN=new Vector();
    /** Text on the EXP bar. */
    public String aW="0/0";
    /** Money. */
    public int bv;
    /** Frames left of the blink after a hit (af() runs while it counts down). */
    public int bF;

    private static final int WALK_SPEED=3<<8;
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
        return (source>=0)?word(5):20;
    }

    public int bodyHeight()
    {
        return (source>=0)?word(6):40;
    }

    /** Map start. */
    public void a()
    {
        super.a();
        vx=0;
        vy=0;
        jumps=0;
        attackTimer=0;
        stunTimer=0;
        c=false;
        y|=CONTROL;
    }

    /** Copies a loaded save. */
    public void a(s save)
    {
        System.arraycopy(save.K, 0, K, 0, K.length);
        bv=save.bv;
        updateExpText();
    }

    /** Places him at x, y in pixels. */
    public void a(int px, int py)
    {
        j_2=px<<8;
        k=py<<8;
        vx=0;
        vy=0;
    }

    /** Shows a message over his head. */
    public void a(int color, String text, byte kind)
    {
        if(aN.size()==0)
        {
            messageTimer=30;
        }
        aN.addElement(text);
    }

    /** Uses one item (a potion) if he owns one; true when used. */
    public boolean A(int id)
    {
        v item=v.a((short)1, (short)id);
        if(item==null || unnamed.y.count(1, id)<=0)
        {
            return false;
        }
        unnamed.y.add(1, id, -1);
        if(id>=4100)
        {
            K[2]=Math.min(K[3], K[2]+item.value);
        }
        else
        {
            K[0]=Math.min(K[1], K[0]+item.value);
        }
        a(0, "使用了"+item.d(), (byte)1);
        return true;
    }

    /** Blink while bF counts down after a hit. */
    public void af()
    {
        blinkHidden=(bF&2)!=0;
    }

    /** New game: the equipment counts in attack and defence. */
    public void ah()
    {
        if(l.c[0]!=null)
        {
            K[4]+=l.c[0].value;
        }
        if(l.c[1]!=null)
        {
            K[5]+=l.c[1].value;
        }
    }

    /** New-game stats from the hero table. */
    public void c()
    {
        short[] hero=z.A[1];
        K=new int[40];
        K[19]=hero[0];
        K[0]=K[1]=hero[1];
        K[2]=K[3]=hero[2];
        K[4]=hero[4];
        K[5]=hero[6];
        K[6]=hero[7];
        K[11]=hero[8];
        bv=hero[9];
        bs=false;
        bF=0;
        updateExpText();
    }

    /** Direction from a direction code; a negative code keeps the current one. */
    public int c(int code)
    {
        return (code<0)?s_2:(code&1);
    }

    /** Faces the direction. */
    public void b(int direction)
    {
        i(direction);
    }

    /** After a door: HP and MP kept over it (b.i), and the action kept in K[37]. */
    public void c(int action, boolean restart)
    {
        if(b.i)
        {
            K[0]=b.g_2;
            K[2]=b.h;
        }
        b(action, -1, restart);
    }

    /** Gains money. */
    public void w(int money)
    {
        bv+=money;
    }

    /** Gains EXP; each time it reaches K[11] he rises a level. */
    public void gainExp(int exp)
    {
        K[35]+=exp;
        short[] growth=z.A[0];
        while(K[11]>0 && K[35]>=K[11])
        {
            K[35]-=K[11];
            K[19]++;
            K[1]+=growth[0];
            K[3]+=growth[1];
            K[4]+=growth[2];
            K[5]+=growth[3];
            K[11]=K[11]*growth[4]/100;
            K[0]=K[1];
            K[2]=K[3];
            a(0, "升级了！", (byte)1);
        }
        updateExpText();
    }

    public void updateExpText()
    {
        aW=K[35]+"/"+K[11];
    }

    /** Takes a hit: blinks, is knocked back and stunned a moment; at 0 HP he dies. */
    public void hurt(int damage, aq from)
    {
        if(bF>0 || K[0]<=0)
        {
            return;
        }
        K[0]=Math.max(0, K[0]-damage);
        ac.add("-"+damage, j_2>>8, (k>>8)-bodyHeight(), 0xff4040);
        if(K[0]==0)
        {
            h(5);
            vx=0;
            return;
        }
        bF=20;
        c=true;
        stunTimer=6;
        attackTimer=0;
        vx=(from!=null && from.j_2>j_2)?-WALK_SPEED:WALK_SPEED;
        h(4);
    }

    public void p()
    {
        super.p();
        if(aN.size()>0 && --messageTimer<=0)
        {
            aN.removeElementAt(0);
            messageTimer=30;
        }
        if(K[0]<=0)
        {
            // His end plays, then the game is over.
            vx=0;
            if(q!=5)
            {
                h(5);
            }
            else if(d_2==null || d_2.b(4))
            {
                bs=true;
            }
            return;
        }
        if(!onGround && jumps==0)
        {
            jumps=1;
        }
        if(onGround && vy>=0)
        {
            jumps=0;
        }
        if(MainCanvas.state!=4 || O>=0 || r.busy() || (y&CONTROL)==0)
        {
            vx=0;
            return;
        }
        if(c)
        {
            if(--stunTimer<=0)
            {
                c=false;
                vx=0;
            }
            return;
        }
        if(attackTimer>0)
        {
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
        if(m.pressed(16384))
        {
            attackTimer=ATTACK_FRAMES;
            h(3);
            return;
        }
        if(m.e(4))
        {
            vx=-WALK_SPEED;
            i(1);
        }
        else if(m.e(8))
        {
            vx=WALK_SPEED;
            i(0);
        }
        else
        {
            vx=0;
        }
        if(m.pressed(32) && jumps<2)
        {
            vy=JUMP_SPEED;
            jumps++;
            onGround=false;
        }
        int action=!onGround?2:(vx!=0?1:0);
        if(q!=action)
        {
            h(action);
        }
    }

    /** Hits every living monster in front of him. */
    private void strike()
    {
        int px=j_2>>8;
        int py=k>>8;
        short[] reach={(short)(s_2==1?px-ATTACK_REACH:px), (short)(py-bodyHeight()), (short)(s_2==1?px:px+ATTACK_REACH), (short)py};
        for(int i=MainCanvas.firstActive; i>=0; i=MainCanvas.nextActorIndex[i])
        {
            aq actor=MainCanvas.actors[i];
            if(actor instanceof ag && actor.K[0]>0 && (actor.y&DISABLED)==0)
            {
                if(n.a(reach, actor.bodyBox(0)))
                {
                    ((ag)actor).hurt(K[4], K[6]);
                }
            }
        }
    }

    public void a(Graphics g)
    {
        if(bF<=0 || !blinkHidden)
        {
            super.a(g);
        }
        if(aN.size()>0)
        {
            n.a(g, (String)aN.elementAt(0), (j_2>>8)-x.c, (k>>8)-x.d-bodyHeight()-4, Graphics.BOTTOM|Graphics.HCENTER, 0xffffff, 0);
        }
    }
}
