package unnamed;

/**
 * A monster: walks toward the player when he is near and hurts him on contact in play (its attack
 * less his defence). At 0 HP it plays its end, gives EXP and money, counts for the accepted kill task and
 * leaves; a persistent one (flags 4 and 16) is marked dead (128) so it stays dead.
 */
public class ag extends aq
{
    /** Monsters are frozen. */
    public static boolean b;
    /** The player has struck a monster on this map: every monster chases him. Reset on map load. */
    public static boolean bz;

    private static final int SIGHT=140;
    private int cooldown;

    public void p()
    {
        if((y&DISABLED)!=0 || (y&128)!=0)
        {
            return;
        }
        super.p();
        if(K[0]<=0)
        {
            vx=0;
            if(d_2==null || d_2.b(4))
            {
                leave();
            }
            return;
        }
        s player=MainCanvas.player;
        int dx=(player.j_2-j_2)>>8;
        boolean near=bz || (Math.abs(dx)<SIGHT && Math.abs((player.k-k)>>8)<80);
        if(q==4 && d_2!=null && !d_2.b(4))
        {
            vx=0;
        }
        else if(near && player.K[0]>0 && Math.abs(dx)>4)
        {
            i(dx<0?1:0);
            vx=(dx<0?-word(19):word(19))<<8;
            if(q!=1)
            {
                h(1);
            }
        }
        else
        {
            vx=0;
            if(q!=0)
            {
                h(0);
            }
        }
        if(cooldown>0)
        {
            cooldown--;
        }
        else if(MainCanvas.state==4 && !r.busy() && player.K[0]>0 && touches(player, 0))
        {
            player.hurt(Math.max(1, K[4]-player.K[5]), this);
            cooldown=20;
        }
    }

    /** Frozen monsters stand still. */
    public void w()
    {
        if(b)
        {
            vx=0;
        }
        super.w();
    }

    /** Takes the player's blow: his attack less this defence, three times as much on a critical hit. */
    public void hurt(int attack, int critRate)
    {
        int damage=Math.max(1, attack-K[5]);
        boolean critical=n.a(0, 99)<critRate;
        if(critical)
        {
            damage*=3;
        }
        K[0]=Math.max(0, K[0]-damage);
        bz=true;
        ac.add((critical?"暴击":"")+damage, j_2>>8, (k>>8)-bodyHeight(), critical?0xffff00:0xffffff);
        if(K[0]==0)
        {
            h(5);
            reward();
        }
        else
        {
            h(4);
        }
    }

    /** EXP, money and the kill task. */
    private void reward()
    {
        s player=MainCanvas.player;
        player.gainExp(word(17));
        player.w(word(18));
        s.bA++;
        int task=word(20);
        if(task>=0 && task<af.a.length && af.a[task]!=null && af.a[task].b==1)
        {
            MainCanvas.taskProgress[task]++;
            if(MainCanvas.taskProgress[task]>=MainCanvas.parseNumber(af.a[task].e))
            {
                af.a[task].b=99;
            }
        }
    }

    /** After its end: a persistent one stays, marked dead; another leaves and comes back once out of view. */
    private void leave()
    {
        y=(y|128)&~8;
        if(a(-2147483628))
        {
            return;
        }
        if(f>=0)
        {
            a(f, (short)2, ar.x[ar.y[f]+2]|66);
        }
        if(MainCanvas.deactivateActor(e)!=null)
        {
            m();
        }
    }
}
