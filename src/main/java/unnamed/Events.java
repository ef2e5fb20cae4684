package unnamed;

import java.io.DataInputStream;

/**
 * Events. State 16 runs runCurrentEvent() each frame: it executes the current event's commands until one hands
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
public final class Events
{
    /** Running: set while runCurrentEvent() executes commands, cleared when state 16 is left. */
    public static boolean running;
    /** The current map's events. */
    public static short[][] mapEvents;
    /** entryEvent[0]: the current map's entry event, or -1. */
    public static short[] entryEvent;
    /** The current map's dialog texts and their signs (triples: index, kind, data). */
    public static String[] dialogTexts;
    public static short[][] dialogSigns;
    /** Variables and their kinds (kind 2 is reset on map entry). */
    public static int[] variables;
    public static byte[] variableKinds;
    /** The actor whose event runs. */
    public static Actor eventActor;
    /** Actors still moving, and still playing an action, that the event waits for. */
    public static int movingActorCount;
    public static int actingActorCount;

    private static int event=-1;
    private static int pc;

    /**
     * Reads the variable kinds from section "vars" of res.bin: short n, then n bytes.
     */
    public static void loadVariableKinds()
    {
        try
        {
            DataInputStream in=GameData.openSection("/bin/res.bin", "vars");
            // All variables start at 0; on a read error the arrays keep their earlier values.
            int count=in.readShort();
            variables=new int[count];
            variableKinds=new byte[count];
            in.readFully(variableKinds);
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
    public static void loadMapEvents(int map)
    {
        // The running event and its actor are dropped before the new map's events are read.
        event=-1;
        eventActor=null;
        try
        {
            DataInputStream in=GameData.openSection("/bin/map.bin", "events"+map);
            entryEvent=new short[] {in.readShort()};
            mapEvents=new short[in.readShort()][];
            for(int j=0; j<mapEvents.length; j++)
            {
                // Each event is prefixed by its length in shorts.
                mapEvents[j]=GameData.readShorts(in, in.readShort());
            }
            dialogTexts=new String[in.readShort()];
            dialogSigns=new short[dialogTexts.length][];
            for(int j=0; j<dialogTexts.length; j++)
            {
                dialogTexts[j]=in.readUTF();
                dialogSigns[j]=GameData.readShorts(in, in.readShort());
            }
            in.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /** Actors are still moving. */
    public static boolean areActorsMoving()
    {
        return movingActorCount>0;
    }

    /** Actors are still playing their actions. */
    public static boolean areActorsActing()
    {
        return actingActorCount>0;
    }

    /** The active actor of definition id (the speaker), or null. */
    public static Actor findActiveActor(short id)
    {
        // actorSlot maps a definition id to its slot in actors, negative when not active.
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
    public static void start(int id, Actor who)
    {
        event=id;
        pc=0;
        eventActor=who;
        MainCanvas.setState(16);
    }

    /** Runs the current event (the map's entry event when none) until it hands over or ends. */
    public static void runCurrentEvent()
    {
        // The actor's wait ends as soon as the event resumes.
        if(eventActor!=null)
        {
            eventActor.eventWaiting=false;
        }
        // With no current event, the entry event runs with the player as its actor; without one,
        // play resumes in state 4.
        if(event<0)
        {
            if(entryEvent==null || entryEvent[0]<0)
            {
                end();
                return;
            }
            event=entryEvent[0];
            pc=0;
            eventActor=MainCanvas.player;
        }
        running=true;
        // Commands that don't hand over (SETVAR, IF...) run on in the same frame until one leaves
        // state 16 or the event ends.
        while(running && MainCanvas.state==16)
        {
            execute(mapEvents[event]);
        }
    }

    private static void end()
    {
        event=-1;
        eventActor=null;
        running=false;
        MainCanvas.setState(4);
    }

    private static void execute(short[] ev)
    {
        // Running off the end ends the event, as do opcode 0 and unknown opcodes via default.
        if(pc>=ev.length)
        {
            end();
            return;
        }
        // pc always moves past a command before it hands over, so it is not run again when state
        // 16 returns.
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
                // pc first passes the 4 shorts of the IF, then adds skip: skip 3 jumps over the
                // next 3 shorts.
                pc+=4;
                if(GameData.chosenIndices[ev[at+1]]!=ev[at+2])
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
                if(MainCanvas.scriptActor.getAttribute(0x400f)==0)
                {
                    // A skippable scene plays in state 4; the event waits until its director stops.
                    MainCanvas.scriptActor.scriptActing=true;
                    // The event waits for the director alone.
                    actingActorCount=1;
                    waitThere();
                }
                else
                {
                    MainCanvas.setState(19);
                }
                break;

            case 7:
                // The count is set before the walks start; each arrival counts one off in
                // moveStep.
                movingActorCount=ev[at+1];
                for(int j=0; j<movingActorCount; j++)
                {
                    Actor actor=MainCanvas.getOrActivateActor(ev[at+2+j*2]);
                    actor.moveTo(ev[at+3+j*2]);
                    actor.scriptMoving=true;
                }
                // Two shorts plus two per pair: n 2 takes 6 shorts.
                pc+=2+ev[at+1]*2;
                waitThere();
                break;

            case 8:
                actingActorCount=ev[at+1];
                for(int j=0; j<actingActorCount; j++)
                {
                    Actor actor=MainCanvas.getOrActivateActor(ev[at+2+j*2]);
                    // Direction -1 keeps the facing; restart replays even an action already
                    // playing.
                    actor.setActionAndDirection(ev[at+3+j*2], -1, true);
                    actor.scriptActing=true;
                }
                pc+=2+ev[at+1]*2;
                waitThere();
                break;

            case 9:
                // With event -1, the next run of state 16 starts from the map's entry event
                // instead of this one.
                pc+=6;
                event=-1;
                eventActor=null;
                running=false;
                MainCanvas.player.stats[37]=MainCanvas.player.currentAction;
                MainCanvas.enterMapWithScript(ev[at+1], ev[at+2], ev[at+3], ev[at+4], ev[at+5]!=0);
                break;

            case 10:
                variables[ev[at+1]]=ev[at+2];
                pc+=3;
                break;

            case 11:
                pc+=4;
                if(variables[ev[at+1]]!=ev[at+2])
                {
                    pc+=ev[at+3];
                }
                break;

            case 12:
                Task.allTasks[ev[at+1]].status=ev[at+2];
                pc+=3;
                break;

            case 13:
                showGroupTask(ev[at+1]);
                pc+=2;
                break;

            case 14:
                // Seconds to milliseconds: 5 gives 5000, and 0 stops the countdown.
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
                if(Task.allTasks[ev[at+1]].status!=ev[at+2])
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
        eventActor.eventWaiting=true;
        MainCanvas.setState(4);
    }

    /** The HUD shows the group's first accepted or done task, or none. */
    private static void showGroupTask(int group)
    {
        // Groups are numbered from 1.
        TaskGroup tasks=TaskGroup.allGroups[group-1];
        GameMenu.hudTaskId=-1;
        GameMenu.hudTaskGoal=0;
        for(int j=0; j<tasks.taskCount; j++)
        {
            int status=Task.allTasks[tasks.taskIds[j]].status;
            // Only statuses 1 and 99 are shown; with neither, the HUD shows no task.
            if(status==1 || status==99)
            {
                GameMenu.hudTaskId=tasks.taskIds[j];
                return;
            }
        }
    }

    /** A copy of definition id beside it. */
    private static void spawn(int id, int dx, int dy)
    {
        MainCanvas.setAzFromActor(id);
        // Must be set before activateActor(-1, ...), since the copy is built from it.
        Actor.spawnSource=id;
        Actor source=findActiveActor((short)id);
        Actor copy=MainCanvas.activateActor(-1, true);
        if(copy!=null)
        {
            copy.afterActivation();
            if(source!=null)
            {
                copy.positionX=source.positionX;
                copy.positionY=source.positionY;
            }
            // The offset is from the source's position, or from the record's own position when the
            // source isn't active.
            copy.positionX+=dx<<8;
            copy.positionY+=dy<<8;
        }
    }

    /** Hands in task taskId: its rewards (stats, money, EXP, items) are given and it is finished. */
    public static void handInTask(int taskId)
    {
        Task task=Task.allTasks[taskId];
        reward(task.firstRewardStat, task.firstRewardAmount);
        reward(task.secondRewardStat, task.secondRewardAmount);
        // -32768 marks no reward.
        if(task.rewardConsumableId!=-32768)
        {
            Items.add(1, task.rewardConsumableId, task.rewardConsumableCount);
        }
        if(task.rewardTaskItemId!=-32768)
        {
            Items.add(0, task.rewardTaskItemId, task.rewardTaskItemCount);
        }
        // Status 100 marks the task finished; it also leaves the HUD if shown there.
        task.status=100;
        if(GameMenu.hudTaskId==taskId)
        {
            GameMenu.hudTaskId=-1;
        }
    }

    private static void reward(int stat, int amount)
    {
        Hero player=MainCanvas.player;
        switch(stat)
        {
            case -32768:
                break;
            case 14:
                player.gainGold(amount);
                break;
            case 35:
                player.gainExp(amount);
                break;
            // Stat 1 raises 0 with it and stat 3 raises 2, so each pair grows together.
            case 1:
            case 3:
                player.stats[stat]+=amount;
                player.stats[stat-1]+=amount;
                break;
            default:
                player.stats[stat]+=amount;
                // Only this path refreshes the text.
                player.updateExpText();
                break;
        }
    }
}
