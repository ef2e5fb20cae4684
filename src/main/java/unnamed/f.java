package unnamed;

/**
 * An NPC or object (talkers, doors, triggers). One with an event starts it when the player presses
 * fire beside it, or, for a trigger (record word 21 = 1), when he steps onto it.
 */
public class f extends aq
{
    private boolean touched;

    public void p()
    {
        if((y&DISABLED)!=0)
        {
            return;
        }
        super.p();
        int event=word(4);
        s player=MainCanvas.player;
        if(event<0 || MainCanvas.state!=4 || r.busy() || player.K[0]<=0)
        {
            return;
        }
        if(word(21)==1)
        {
            boolean touching=touches(player, 0);
            if(touching && !touched)
            {
                touched=true;
                r.start(event, this);
                return;
            }
            touched=touching;
        }
        else if(m.pressed(16384) && touches(player, 24))
        {
            m.a();
            r.start(event, this);
        }
    }
}
