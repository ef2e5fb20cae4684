package unnamed;

/**
 * A monster: walks toward the player when he is near and hurts him on contact in play (its attack
 * less his defence). At 0 HP it plays its end, gives EXP and money, counts for the accepted kill task and
 * leaves; a persistent one (flags 4 and 16) is marked dead (128) so it stays dead.
 */
public class Monster extends Actor
{
    /** Monsters are frozen. */
    public static boolean frozen;
    /** The player has struck a monster on this map: every monster chases him. Reset on map load. */
    public static boolean provoked;

    private static final int SIGHT=140;
    private int cooldown;

    public void update()
    {
        // Disabled monsters and monsters already marked dead (128) do nothing.
        if((stateFlags&DISABLED)!=0 || (stateFlags&128)!=0)
        {
            return;
        }
        super.update();
        // A dying monster stands still until its sprite reports status 4. With no sprite it leaves
        // at once.
        if(stats[0]<=0)
        {
            vx=0;
            if(sprite==null || sprite.hasStatus(4))
            {
                leave();
            }
            return;
        }
        Hero player=MainCanvas.player;
        int dx=(player.positionX-positionX)>>8;
        // Once provoked, every monster chases. Otherwise the player must be within 140 pixels
        // horizontally and 80 vertically.
        boolean near=provoked || (Math.abs(dx)<SIGHT && Math.abs((player.positionY-positionY)>>8)<80);
        // Action 4 is set by hurt; the monster halts until that action's sprite reaches status 4.
        if(currentAction==4 && sprite!=null && !sprite.hasStatus(4))
        {
            vx=0;
        }
        else if(near && player.stats[0]>0 && Math.abs(dx)>4)
        {
            setDirection(dx<0?1:0);
            // word(19) is a speed in pixels, shifted into fixed point.
            vx=(dx<0?-word(19):word(19))<<8;
            if(currentAction!=1)
            {
                setAction(1);
            }
        }
        else
        {
            vx=0;
            if(currentAction!=0)
            {
                setAction(0);
            }
        }
        // After a hit, 20 update calls pass before the next one.
        if(cooldown>0)
        {
            cooldown--;
        }
        else if(MainCanvas.state==4 && !Events.busy() && player.stats[0]>0 && touches(player, 0))
        {
            // At least 1 damage: attack 10 against defence 12 still deals 1.
            player.hurt(Math.max(1, stats[4]-player.stats[5]), this);
            cooldown=20;
        }
    }

    /** Frozen monsters stand still. */
    public void move()
    {
        if(frozen)
        {
            vx=0;
        }
        super.move();
    }

    /** Takes the player's blow: his attack less this defence, three times as much on a critical hit. */
    public void hurt(int attack, int critRate)
    {
        // Attack 15 against defence 5 deals 10, or 30 on a critical hit.
        int damage=Math.max(1, attack-stats[5]);
        // critRate is a percentage: 0 never crits and 100 or more always does.
        boolean critical=Util.randomInRange(0, 99)<critRate;
        if(critical)
        {
            damage*=3;
        }
        // HP is clamped at 0, so the equality test below sees the kill.
        stats[0]=Math.max(0, stats[0]-damage);
        provoked=true;
        FloatingText.add((critical?"暴击":"")+damage, positionX>>8, (positionY>>8)-bodyHeight(), critical?0xffff00:0xffffff);
        if(stats[0]==0)
        {
            setAction(5);
            reward();
        }
        else
        {
            setAction(4);
        }
    }

    /** EXP, money and the kill task. */
    private void reward()
    {
        Hero player=MainCanvas.player;
        player.gainExp(word(17));
        player.gainGold(word(18));
        Hero.monstersKilled++;
        int task=word(20);
        if(task>=0 && task<Task.allTasks.length && Task.allTasks[task]!=null && Task.allTasks[task].status==1)
        {
            MainCanvas.taskProgress[task]++;
            // The kill goal is the number parsed from the task description.
            if(MainCanvas.taskProgress[task]>=MainCanvas.parseNumber(Task.allTasks[task].description))
            {
                // 99 marks the task as done but not handed in.
                Task.allTasks[task].status=99;
            }
        }
    }

    /** After its end: a persistent one stays, marked dead; another leaves and comes back once out of view. */
    private void leave()
    {
        // The dead mark is set before the persistence check, so a persistent monster also stops
        // updating.
        stateFlags=(stateFlags|128)&~8;
        // Persistent monsters return here and keep their 128 mark.
        if(hasFlags(-2147483628))
        {
            return;
        }
        if(definitionId>=0)
        {
            // Bits 66 are OR'ed into word 2 of this actor's definition record.
            setDefinitionAttribute(definitionId, (short)2, GameData.actorRecords[GameData.actorRecordOffsets[definitionId]+2]|66);
        }
        // afterLeaving runs only when a slot was actually deactivated.
        if(MainCanvas.deactivateActor(slotIndex)!=null)
        {
            afterLeaving();
        }
    }
}
