package unnamed;

/**
 * An NPC or object (talkers, doors, triggers). One with an event starts it when the player presses
 * fire beside it, or, for a trigger (record word 21 = 1), when he steps onto it.
 */
public class Npc extends Actor
{
    private boolean touched;

    public void update()
    {
        if((stateFlags&DISABLED)!=0)
        {
            return;
        }
        super.update();
        int event=word(4);
        Hero player=MainCanvas.player;
        if(event<0 || MainCanvas.state!=4 || Events.busy() || player.stats[0]<=0)
        {
            return;
        }
        if(word(21)==1)
        {
            boolean touching=touches(player, 0);
            // A trigger fires only on the step from not touching to touching, so standing on it
            // does not restart the event.
            if(touching && !touched)
            {
                touched=true;
                Events.start(event, this);
                return;
            }
            // Leaving the trigger re-arms it.
            touched=touching;
        }
        else if(Keys.pressed(16384) && touches(player, 24))
        {
            Keys.clearPending();
            Events.start(event, this);
        }
    }
}
