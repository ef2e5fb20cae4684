package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor of the current map, set up from its definition record in ar.x (see ar for the words).
 * Positions j_2 (x) and k (y, the feet) are 8.8 fixed point. The low 16 bits of y are the record's
 * flags (2 created only when reloaded, 4 always active, 8 drawn, 16 kept across maps, 64 with 2:
 * clear 2 when it leaves, 128 dead); the upper bits are run-time state.
 */
public class aq
{
    /** Scratch box shared by MainCanvas.readActorBox. */
    public static short[] w=new short[4];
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

    public boolean A;
    public boolean D;
    public boolean V;
    public int[] K=new int[40];
    public int O=-1;
    public int P;
    public ak d_2;
    public int e=-1;
    public int f=-1;
    public int j_2;
    public int k;
    public int p_2;
    public int q;
    public int s_2;
    public int u_2;
    public int y;

    /** Speed in 8.8 fixed point. */
    protected int vx;
    protected int vy;
    protected boolean onGround;
    /** The record this actor was built from (f, or spawnSource for a copy). */
    protected int source=-1;
    private int moveTargetX;

    /** Word n of this actor's record. */
    protected final int word(int n)
    {
        return ar.x[ar.y[source]+n];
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
    public boolean a(int slot, int id, boolean reload)
    {
        int src=(id>=0)?id:spawnSource;
        if(src<0)
        {
            return false;
        }
        int flags=ar.x[ar.y[src]+2]&0xffff;
        if(id>=0 && (((flags&2)!=0 && !reload) || (flags&128)!=0))
        {
            return false;
        }
        source=src;
        e=slot;
        f=id;
        y=flags|GRAVITY;
        j_2=word(8)<<8;
        k=word(9)<<8;
        s_2=word(7);
        q=word(3);
        O=-1;
        P=0;
        A=false;
        D=false;
        V=false;
        vx=0;
        vy=0;
        p_2=(this instanceof s)?2:1;
        loadStats();
        return true;
    }

    /** Stats from the record; the player keeps his own. */
    protected void loadStats()
    {
        K=new int[40];
        K[0]=K[1]=word(14);
        K[4]=word(15);
        K[5]=word(16);
        K[15]=word(22);
    }

    /** After activation: the sprite, the action and the direction. */
    public void a()
    {
        int anim=word(1);
        if(d_2==null && anim>=0 && anim<ar.c && ar.o[anim]!=null)
        {
            d_2=new ak(ar.o[anim]);
        }
        h(q);
        i(s_2);
    }

    public void a(Graphics g)
    {
        if(d_2!=null)
        {
            d_2.a(g, this);
        }
    }

    /** With bit 31 set: all the other bits of mask are set in y; otherwise any of them. */
    public boolean a(int mask)
    {
        if(mask<0)
        {
            mask&=0x7fffffff;
            return (y&mask)==mask;
        }
        return (y&mask)!=0;
    }

    /** Enables or disables the actor: a disabled one is neither updated nor drawn. */
    public void a(boolean enable)
    {
        if(enable)
        {
            y=(y&~DISABLED)|8;
        }
        else
        {
            y=(y|DISABLED)&~8;
        }
    }

    /** May leave the active list: not the player, not while in a scene, not while an event waits for it. */
    public boolean l()
    {
        return this!=MainCanvas.player && !inScene() && !A && !D;
    }

    /** On a track of the running scene (O stays set after it ends). */
    protected boolean inScene()
    {
        return O>=0 && MainCanvas.activeMapIndex>=0;
    }

    /** After leaving: the sprite is released. */
    public void m()
    {
        if(d_2!=null)
        {
            d_2.a();
            d_2=null;
        }
    }

    /** Update: the animation advances. */
    public void p()
    {
        if(d_2!=null && (y&DISABLED)==0)
        {
            d_2.e();
        }
    }

    /** Scene step: position, action and direction from the track's keyframes (step, x, y, action, dir). */
    public void r()
    {
        short[] track=ar.D[MainCanvas.activeMapIndex][O];
        int count=track.length/5;
        int step=MainCanvas.scriptIndex;
        while(P+1<count && track[(P+1)*5]<=step)
        {
            P++;
        }
        int base=P*5;
        int px=track[base+1];
        int py=track[base+2];
        if(P+1<count && track[base+5]>track[base])
        {
            int done=Math.max(0, step-track[base]);
            int span=track[base+5]-track[base];
            px+=(track[base+6]-px)*done/span;
            py+=(track[base+7]-py)*done/span;
        }
        j_2=px<<8;
        k=py<<8;
        if(q!=track[base+3])
        {
            h(track[base+3]);
        }
        if(s_2!=track[base+4])
        {
            i(track[base+4]);
        }
    }

    /** Starts a scripted walk to x (pixels). */
    public void moveTo(int targetX)
    {
        moveTargetX=targetX;
    }

    /** Move step of a scripted walk; when it arrives the walk is counted off r.m_2. */
    public void V()
    {
        int speed=Math.max(1, word(19));
        int distance=moveTargetX-(j_2>>8);
        if(Math.abs(distance)<=speed)
        {
            j_2=moveTargetX<<8;
            A=false;
            r.m_2--;
            h(0);
            return;
        }
        i(distance<0?1:0);
        if(q!=1)
        {
            h(1);
        }
        j_2+=(distance<0?-speed:speed)<<8;
    }

    /** Action step: when the action has played to its end it is counted off r.n_2. */
    public void W()
    {
        if(this==MainCanvas.scriptActor)
        {
            return;
        }
        if(d_2!=null)
        {
            d_2.e();
        }
        if((y&DISABLED)!=0 || d_2==null || d_2.b(4))
        {
            D=false;
            r.n_2--;
            if((y&DISABLED)==0)
            {
                h(0);
            }
        }
    }

    /** Moves by the speed, pulled down by gravity. */
    public void w()
    {
        if((y&DISABLED)!=0 || inScene())
        {
            return;
        }
        if((y&GRAVITY)!=0)
        {
            vy=Math.min(vy+0x80, 0x800);
        }
        j_2+=vx;
        k+=vy;
    }

    /** Collides with the solid tiles and settles on the ground, inside the map. */
    public void b()
    {
        if((y&DISABLED)!=0 || inScene() || u.a==null)
        {
            return;
        }
        al map=u.a.map;
        int half=bodyWidth()/2;
        int px=j_2>>8;
        int py=k>>8;
        if(vx!=0)
        {
            int side=(vx>0)?px+half:px-half;
            if(map.solidAt(side, py-4) || map.solidAt(side, py-bodyHeight()+4))
            {
                j_2-=vx;
                px=j_2>>8;
            }
        }
        j_2=Math.max(half, Math.min(px, u.a.a_2-half))<<8|(j_2&0xff);
        if(vy>=0 && map.solidAt(px, py))
        {
            k=(py/map.tileSize*map.tileSize)<<8;
            vy=0;
            onGround=true;
        }
        else
        {
            if(vy<0 && map.solidAt(px, py-bodyHeight()))
            {
                vy=0;
            }
            onGround=map.solidAt(px, py+1);
        }
    }

    /** The camera follows this actor. */
    public void u()
    {
        x.a=j_2>>8;
        x.b=(k>>8)-bodyHeight()/2;
    }

    /** Attribute attr (a record word or a live field); with bit 0x4000 the variable K[attr&0xfff]. */
    public int g(int attr)
    {
        if((attr&0x4000)!=0)
        {
            return K[attr&0xfff];
        }
        switch(attr)
        {
            case 2:
                return y;
            case 3:
                return q;
            case 7:
                return s_2;
            case 8:
                return j_2>>8;
            case 9:
                return k>>8;
        }
        return word(attr);
    }

    /** Sets the action. */
    public void h(int action)
    {
        q=action;
        if(d_2!=null)
        {
            d_2.d(action);
        }
    }

    /** Sets the direction: 0 right, 1 left. */
    public void i(int direction)
    {
        s_2=direction;
        if(d_2!=null)
        {
            d_2.h=(direction==1)?-1:1;
        }
    }

    /** Performs an action (a dialog sign of kind 1). */
    public void l(int action)
    {
        h(action);
    }

    /** Back to normal after a scene. */
    public void A()
    {
        O=-1;
        P=0;
        vx=0;
        vy=0;
    }

    /** Sets the action (again when restart) and the direction (a negative one keeps it). */
    public void b(int action, int direction, boolean restart)
    {
        if(restart || q!=action)
        {
            h(action);
        }
        if(direction>=0)
        {
            i(direction);
        }
    }

    /** Sets flag bits. */
    public void d(int bits)
    {
        y|=bits;
    }

    /** The body box (left, top, right, bottom px), widened by margin pixels. */
    public short[] bodyBox(int margin)
    {
        int half=bodyWidth()/2+margin;
        return new short[] {(short)((j_2>>8)-half), (short)((k>>8)-bodyHeight()-margin), (short)((j_2>>8)+half), (short)((k>>8)+margin)};
    }

    /** True when this actor's body, widened by margin pixels, overlaps that of other. */
    public boolean touches(aq other, int margin)
    {
        return n.a(bodyBox(margin), other.bodyBox(0));
    }

    /** Writes attribute attr of definition id. */
    public static void a(int id, short attr, int value)
    {
        if(id>=0)
        {
            ar.x[ar.y[id]+attr]=(short)value;
        }
    }

    private static final byte[][] KEPT={{2, 8, 9, 7, 3}, null};

    /** Attributes (and variables) of a persistent actor kept across maps. */
    public static byte[][] T()
    {
        return KEPT;
    }
}
