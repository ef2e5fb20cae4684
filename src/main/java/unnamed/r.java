package unnamed;

import java.io.DataInputStream;

/**
 * Events. State 16 runs d() each frame: it executes the current event's commands until one hands
 * over to a state that comes back to 16, or the event ends.
 *
 * An event is a short[] of commands, each an opcode and its arguments:
 * 0 END | 1 DIALOG mode style portraitAction textIndex speakerId | 2 CHOICE choiceIndex
 * | 3 IFCHOICE choiceIndex value skip | 4 TASKS group | 5 PAN x y speed | 6 SCENE directorId
 * | 7 MOVE n (id x)*n | 8 ACTION n (id action)*n | 9 MAP map x y dir auto | 10 SETVAR var value
 * | 11 IFVAR var value skip | 12 TASK id status | 13 HUD group | 14 COUNTDOWN seconds (0 stops it)
 * | 15 FLASH frames | 16 SPAWN id dx dy | 18 IFTASK id status skip.
 * An IF command whose test fails skips the next `skip` shorts.
 */
public final class r
{
    /** Running: set while d() executes commands, cleared when state 16 is left. */
    public static boolean a;
    /** The current map's events. */
    public static short[][] b_2;
    /** c[0]: the current map's entry event, or -1. */
    public static short[] c;
    /** The current map's dialog texts and their signs (triples: index, kind, data). */
    public static String[] d;
    public static short[][] e_2;
    /** Variables and their kinds (kind 2 is reset on map entry). */
    public static int[] h;
    public static byte[] i;
    /** The actor whose event runs. */
    public static aq k;
    /** Actors still moving, and still playing an action, that the event waits for. */
    public static int m_2;
    public static int n_2;

    private static int event=-1;
    private static int pc;

    /**
     * Reads the variable kinds from section "vars" of res.bin: short n, then n bytes.
     */
    public static void a()
    {
        try
        {
            DataInputStream in=ar.openSection("/bin/res.bin", "vars");
            int count=in.readShort();
            h=new int[count];
            i=new byte[count];
            in.readFully(i);
            in.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads section "events"+map of map.bin: short entry event; short n, each event short len +
     * shorts; short n texts, each UTF text + short count + that many shorts (sign triples).
     */
    public static void a(int map)
    {
        event=-1;
        k=null;
        try
        {
            DataInputStream in=ar.openSection("/bin/map.bin", "events"+map);
            c=new short[] {in.readShort()};
            b_2=new short[in.readShort()][];
            for(int j=0; j<b_2.length; j++)
            {
                b_2[j]=ar.readShorts(in, in.readShort());
            }
            d=new String[in.readShort()];
            e_2=new short[d.length][];
            for(int j=0; j<d.length; j++)
            {
                d[j]=in.readUTF();
                e_2[j]=ar.readShorts(in, in.readShort());
            }
            in.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /** Actors are still moving. */
    public static boolean b()
    {
        return m_2>0;
    }

    /** Actors are still playing their actions. */
    public static boolean c()
    {
        return n_2>0;
    }

    /** The active actor of definition id (the speaker), or null. */
    public static aq b(short id)
    {
        if(id<0 || MainCanvas.actorSlot==null || id>=MainCanvas.actorSlot.length || MainCanvas.actorSlot[id]<0)
        {
            return null;
        }
        return MainCanvas.actors[MainCanvas.actorSlot[id]];
    }

    /** An event is under way (possibly waiting in another state). */
    public static boolean busy()
    {
        return event>=0;
    }

    /** Starts event id for actor who. */
    public static void start(int id, aq who)
    {
        event=id;
        pc=0;
        k=who;
        MainCanvas.setState(16);
    }

    /** Runs the current event (the map's entry event when none) until it hands over or ends. */
    public static void d()
    {
        if(k!=null)
        {
            k.V=false;
        }
        if(event<0)
        {
            if(c==null || c[0]<0)
            {
                end();
                return;
            }
            event=c[0];
            pc=0;
            k=MainCanvas.player;
        }
        a=true;
        while(a && MainCanvas.state==16)
        {
            execute(b_2[event]);
        }
    }

    private static void end()
    {
        event=-1;
        k=null;
        a=false;
        MainCanvas.setState(4);
    }

    private static void execute(short[] ev)
    {
        if(pc>=ev.length)
        {
            end();
            return;
        }
        int at=pc;
        switch(ev[at])
        {
            case 1:
                MainCanvas.dialogMode=ev[at+1];
                MainCanvas.dialogStyle=ev[at+2];
                MainCanvas.dialogTarget=ev[at+3];
                MainCanvas.dialogIndex=ev[at+4];
                MainCanvas.dialogId=ev[at+5];
                pc+=6;
                MainCanvas.setState(15);
                break;

            case 2:
                MainCanvas.taskIndex=(byte)ev[at+1];
                pc+=2;
                MainCanvas.setState(18);
                break;

            case 3:
                pc+=4;
                if(ar.J[ev[at+1]]!=ev[at+2])
                {
                    pc+=ev[at+3];
                }
                break;

            case 4:
                MainCanvas.taskSelect=ev[at+1];
                pc+=2;
                MainCanvas.setState(14);
                break;

            case 5:
                MainCanvas.targetX=ev[at+1]<<8;
                MainCanvas.targetY=ev[at+2]<<8;
                MainCanvas.moveSpeed=ev[at+3];
                pc+=4;
                MainCanvas.setState(17);
                break;

            case 6:
                pc+=2;
                MainCanvas.activeMapIndex=MainCanvas.findMapIndex(ev[at+1]);
                MainCanvas.sceneIndex=ev[at+1];
                MainCanvas.scriptIndex=-1;
                MainCanvas.scriptActor=MainCanvas.getOrActivateActor(ev[at+1]);
                if(MainCanvas.scriptActor.g(0x400f)==0)
                {
                    // A skippable scene plays in state 4; the event waits until its director stops.
                    MainCanvas.scriptActor.D=true;
                    n_2=1;
                    waitThere();
                }
                else
                {
                    MainCanvas.setState(19);
                }
                break;

            case 7:
                m_2=ev[at+1];
                for(int j=0; j<m_2; j++)
                {
                    aq actor=MainCanvas.getOrActivateActor(ev[at+2+j*2]);
                    actor.moveTo(ev[at+3+j*2]);
                    actor.A=true;
                }
                pc+=2+ev[at+1]*2;
                waitThere();
                break;

            case 8:
                n_2=ev[at+1];
                for(int j=0; j<n_2; j++)
                {
                    aq actor=MainCanvas.getOrActivateActor(ev[at+2+j*2]);
                    actor.b(ev[at+3+j*2], -1, true);
                    actor.D=true;
                }
                pc+=2+ev[at+1]*2;
                waitThere();
                break;

            case 9:
                pc+=6;
                event=-1;
                k=null;
                a=false;
                MainCanvas.player.K[37]=MainCanvas.player.q;
                MainCanvas.enterMapWithScript(ev[at+1], ev[at+2], ev[at+3], ev[at+4], ev[at+5]!=0);
                break;

            case 10:
                h[ev[at+1]]=ev[at+2];
                pc+=3;
                break;

            case 11:
                pc+=4;
                if(h[ev[at+1]]!=ev[at+2])
                {
                    pc+=ev[at+3];
                }
                break;

            case 12:
                af.a[ev[at+1]].b=ev[at+2];
                pc+=3;
                break;

            case 13:
                showGroupTask(ev[at+1]);
                pc+=2;
                break;

            case 14:
                MainCanvas.isFading=ev[at+1]>0;
                MainCanvas.skipFade=false;
                MainCanvas.frameCounter=ev[at+1]*1000;
                pc+=2;
                break;

            case 15:
                MainCanvas.shakeTimer=ev[at+1];
                pc+=2;
                break;

            case 16:
                spawn(ev[at+1], ev[at+2], ev[at+3]);
                pc+=4;
                break;

            case 18:
                pc+=4;
                if(af.a[ev[at+1]].b!=ev[at+2])
                {
                    pc+=ev[at+3];
                }
                break;

            default:
                end();
                break;
        }
    }

    /** Hands over to play while the event waits for its actors; updateActorsLogic comes back to 16. */
    private static void waitThere()
    {
        k.V=true;
        MainCanvas.setState(4);
    }

    /** The HUD shows the group's first accepted or done task, or none. */
    private static void showGroupTask(int group)
    {
        e tasks=e.b[group-1];
        b.p=-1;
        b.q=0;
        for(int j=0; j<tasks.e; j++)
        {
            int status=af.a[tasks.f[j]].b;
            if(status==1 || status==99)
            {
                b.p=tasks.f[j];
                return;
            }
        }
    }

    /** A copy of definition id beside it. */
    private static void spawn(int id, int dx, int dy)
    {
        MainCanvas.setAzFromActor(id);
        aq.spawnSource=id;
        aq source=b((short)id);
        aq copy=MainCanvas.activateActor(-1, true);
        if(copy!=null)
        {
            copy.a();
            if(source!=null)
            {
                copy.j_2=source.j_2;
                copy.k=source.k;
            }
            copy.j_2+=dx<<8;
            copy.k+=dy<<8;
        }
    }

    /** Hands in task taskId: its rewards (stats, money, EXP, items) are given and it is finished. */
    public static void c(int taskId)
    {
        af task=af.a[taskId];
        reward(task.h, task.i);
        reward(task.j, task.k);
        if(task.l!=-32768)
        {
            y.add(1, task.l, task.m);
        }
        if(task.n!=-32768)
        {
            y.add(0, task.n, task.o);
        }
        task.b=100;
        if(b.p==taskId)
        {
            b.p=-1;
        }
    }

    private static void reward(int stat, int amount)
    {
        s player=MainCanvas.player;
        switch(stat)
        {
            case -32768:
                break;
            case 14:
                player.w(amount);
                break;
            case 35:
                player.gainExp(amount);
                break;
            case 1:
            case 3:
                player.K[stat]+=amount;
                player.K[stat-1]+=amount;
                break;
            default:
                player.K[stat]+=amount;
                player.updateExpText();
                break;
        }
    }
}
