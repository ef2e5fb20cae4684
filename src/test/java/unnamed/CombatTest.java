/*
 * Runs combat tests in name order on one game shared by the whole class, so each test begins where
 * the last one left the world: the wolf (definition 3) is wounded, then killed, the wolf king
 * (definition 4) is killed next, and later tests rely on that. Each test changes state inside
 * Game.run, advances frames or taps keys, and then checks the hero's stats array, the actors and
 * the tasks. Monster.frozen is switched on and off around each step so that monster movement
 * cannot change the numbers under test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Monsters, combat, progression and potions, from a new game on map 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest
{
    /**
     * Set once in startGame and used by every test. Its stats array holds hp at 0, max hp at 1, mp
     * at 2, attack at 4, defence at 5, the critical setting at 6, the exp goal at 11, the level at
     * 19 and exp at 35, as the tests below read them.
     */
    static Hero hero;

    /**
     * A single new game serves every test, so the tests are not independent and depend on the name
     * order fixed above.
     */
    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.newGame();
        hero=MainCanvas.player;
    }

    /**
     * actorSlot maps a definition to its slot in MainCanvas.actors, and a negative slot means the
     * actor is not present, so the result is null.
     */
    static Actor actor(int definition)
    {
        int slot=MainCanvas.actorSlot[definition];
        return slot<0?null:MainCanvas.actors[slot];
    }

    /** Faces right, strikes once and waits for the blow to land. */
    static void strikeRight() throws Exception
    {
        // Direction 0 is right, and test b uses direction 1 for a blow behind the hero.
        Game.run(() -> hero.setDirection(0));
        Game.tap(Game.FIRE);
        Game.frames(6);
    }

    @Test
    public void a_monsterWalksTowardThePlayerAndHurtsHimOnContact() throws Exception
    {
        Game.run(() -> {
            // While frozen, the wolf must hold its position; the 30 frames give the hero time to
            // settle at x 470 first.
            Monster.frozen=true;
            hero.placeAt(470, 288);
        });
        Game.frames(30);
        Actor wolf=actor(3);
        int frozenAt=wolf.positionX;
        Game.frames(5);
        assertEquals("frozen monsters stay", frozenAt, wolf.positionX);
        int hp=hero.stats[0];
        Game.run(() -> Monster.frozen=false);
        // Waits up to 60 frames, one at a time, for the first change in hp, so exactly one hit is
        // measured.
        for(int i=0; i<60 && hero.stats[0]==hp; i++)
        {
            Game.frames(1);
        }
        assertTrue("the wolf came closer", wolf.positionX<frozenAt);
        // Damage is attack minus defence with a floor of 1: an attack of 12 against a defence of 5
        // takes 7 hp, and an attack of 4 against a defence of 6 still takes 1.
        assertEquals("its attack less his defence", hp-Math.max(1, wolf.stats[4]-hero.stats[5]), hero.stats[0]);
        assertTrue(hero.blinkFrames>0);
        // Freezes the wolf again so that test aa can run next to it without it moving.
        Game.run(() -> Monster.frozen=true);
    }

    /**
     * Sorted between a and b, because "a_" comes before "aa". The wolf king stands on the hero
     * during the elder's dialog (state 15).
     */
    @Test
    public void aa_monsterDoesNotHurtThePlayerWhileAnEventHoldsHim() throws Exception
    {
        Actor king=actor(4);
        Game.run(() -> hero.placeAt(215, 288));
        Game.frames(10);
        Game.tap(Game.FIRE);
        Game.waitFor("the elder's dialog", 15);
        int hp=hero.stats[0];
        Game.run(() -> {
            king.positionX=hero.positionX;
            // Clears the blink left by test a, so any unchanged hp shows that the event held the
            // monster off and not that the hero was blinking.
            hero.blinkFrames=0;
        });
        Game.frames(30);
        assertEquals(hp, hero.stats[0]);
        // Positions are fixed point with 8 fraction bits, so 760<<8 is pixel 760.
        Game.run(() -> king.positionX=760<<8);
        // Pages the dialogs with fire until the elder's choice (state 18) opens, for at most 8
        // rounds.
        for(int i=0; i<8 && MainCanvas.state!=18; i++)
        {
            Game.frames(4);
            Game.tap(Game.FIRE);
        }
        Game.frames(4);
        // UP wraps the choice to its last entry, which leaves the talk, so the game returns to
        // play.
        Game.tap(Game.UP);
        Game.tap(Game.FIRE);
        Game.run(() -> hero.placeAt(470, 288));
        Game.frames(30);
    }

    @Test
    public void b_strikeHitsTheMonsterInFrontAndACriticalHitsThreeTimesHarder() throws Exception
    {
        Actor wolf=actor(3);
        Game.run(() -> {
            // placeAt takes pixels, so positionX>>8 converts the wolf's position; the hero stands
            // 30 pixels to its left.
            hero.placeAt((wolf.positionX>>8)-30, 288);
            hero.stats[6]=0;
            // 500 hp keeps both strikes below a kill, so the damage can be read off the hp.
            wolf.stats[0]=wolf.stats[1]=500;
            FloatingText.effects.removeAllElements();
        });
        Game.frames(10);
        strikeRight();
        int damage=Math.max(1, hero.stats[4]-wolf.stats[5]);
        assertEquals(500-damage, wolf.stats[0]);
        assertEquals("the damage floats up", 1, FloatingText.effects.size());
        Game.run(() -> hero.stats[6]=100);
        Game.frames(10);
        strikeRight();
        // The critical strike does three times the normal damage, so 4 × damage has been lost in
        // total: with a damage of 7, 500 falls to 493 and then to 472.
        assertEquals(500-damage*4, wolf.stats[0]);
        Game.run(() -> hero.setDirection(1));
        Game.frames(10);
        Game.tap(Game.FIRE);
        Game.frames(6);
        // Facing left (direction 1) with the wolf on the right, the strike must leave its hp
        // unchanged.
        assertEquals("a blow behind him misses", 500-damage*4, wolf.stats[0]);
        Game.run(() -> hero.stats[6]=0);
    }

    @Test
    public void c_killGivesExpAndMoneyCountsTheTaskAndTheMonsterLeaves() throws Exception
    {
        Actor wolf=actor(3);
        int exp=hero.stats[35];
        int level=hero.stats[19];
        int money=hero.gold;
        Game.run(() -> {
            // Task 4 is accepted (status 1) with its counter at 2, so this kill brings it to 3 and
            // finishes it (status 99).
            Task.allTasks[4].status=1;
            MainCanvas.taskProgress[4]=2;
            // With 1 hp, the wolf dies to any strike, which gives its 15 gold and 30 exp; it is
            // unfrozen so that it can be removed.
            wolf.stats[0]=1;
            Monster.frozen=false;
        });
        Game.frames(10);
        strikeRight();
        assertEquals(money+15, hero.gold);
        assertEquals("the wolf's EXP", exp+30, hero.stats[35]);
        assertEquals(level, hero.stats[19]);
        assertEquals(3, MainCanvas.taskProgress[4]);
        assertEquals("the kill task is done", 99, Task.allTasks[4].status);
        Game.frames(20);
        // The slot becomes negative once the dead wolf is removed, and it stays negative five
        // frames later while still in view.
        assertTrue("the dead wolf left", MainCanvas.actorSlot[3]<0);
        Game.frames(5);
        assertTrue("and does not come back while in view", MainCanvas.actorSlot[3]<0);
    }

    @Test
    public void d_persistentMonsterIsMarkedDeadAndStays() throws Exception
    {
        Actor king=actor(4);
        Game.run(() -> {
            Monster.frozen=true;
            hero.placeAt((king.positionX>>8)-30, 288);
            // The king dies on one strike but, unlike the wolf, keeps its slot and is marked
            // through its flags.
            king.stats[0]=1;
        });
        Game.frames(10);
        strikeRight();
        Game.run(() -> Monster.frozen=false);
        Game.frames(20);
        assertSame("it keeps its slot", king, actor(4));
        // This mask includes bit 128, the dead bit that EventsTest checks in stateFlags.
        assertTrue(king.hasFlags(-2147483520));
        assertFalse("not drawn", king.hasFlags(8));
    }

    @Test
    public void e_levelRisesWhenExpReachesTheNextGoal() throws Exception
    {
        int level=hero.stats[19];
        int maxHp=hero.stats[1];
        int goal=hero.stats[11];
        // Adds just enough exp to reach the goal plus 7, so 7 carries over: with a goal of 100, a
        // rise of 100 with 150 in rows[0][4] makes the new goal 150 and the text "7/150".
        Game.run(() -> hero.gainExp(goal-hero.stats[35]+7));
        assertEquals(level+1, hero.stats[19]);
        // Row 0 of HeroTables gives the max-hp gain at column 0 and the goal growth in percent at
        // column 4, and the level-up refills hp to the new maximum.
        assertEquals(maxHp+HeroTables.rows[0][0], hero.stats[1]);
        assertEquals(hero.stats[1], hero.stats[0]);
        assertEquals(goal*HeroTables.rows[0][4]/100, hero.stats[11]);
        assertEquals(7, hero.stats[35]);
        assertEquals("7/"+hero.stats[11], hero.expText);
    }

    @Test
    public void f_potionKeysUseTheSmallestPotionOwned() throws Exception
    {
        Game.run(() -> hero.messages.removeAllElements());
        // '*' is held for 10 frames at full hp, yet only one "血已满" message may appear.
        Game.press('*');
        Game.frames(10);
        Game.release('*');
        assertEquals("a held key: one message", 1, hero.messages.size());
        assertEquals("血已满", hero.messages.lastElement());
        Game.run(() -> {
            // One larger potion (4097) is added and hp is lowered, so the key has to choose
            // between two kinds.
            unnamed.Items.add(1, 4097, 1);
            hero.stats[0]=10;
        });
        int small=unnamed.Items.count(1, 4096);
        // Holding key bit 1024 for one frame uses potion 4096 only, the smallest kind owned, and
        // restores its value in hp.
        Game.holdOneFrame(1024);
        assertEquals(small-1, unnamed.Items.count(1, 4096));
        assertEquals(1, unnamed.Items.count(1, 4097));
        assertEquals(10+Item.find((short)1, 4096).value, hero.stats[0]);
        Game.run(() -> {
            // Adding -99 empties both hp potions, so the same key now only gives the "药品不足"
            // message.
            unnamed.Items.add(1, 4096, -99);
            unnamed.Items.add(1, 4097, -99);
            hero.stats[0]=10;
        });
        Game.holdOneFrame(1024);
        assertEquals("药品不足", hero.messages.lastElement());
        Game.run(() -> hero.stats[2]=0);
        // Key bit 2048 uses the mp potion 4100 and sets mp from 0 to its value; once that potion
        // is gone, the same key gives a message instead.
        Game.holdOneFrame(2048);
        assertEquals(Item.find((short)1, 4100).value, hero.stats[2]);
        Game.run(() -> unnamed.Items.add(1, 4100, -99));
        Game.holdOneFrame(2048);
        assertEquals("没有魔法药剂了", hero.messages.lastElement());
    }

    @Test
    public void g_npcStandsAndAnimates() throws Exception
    {
        // Standing away from the elder lets his stand action (0) finish; sprite status 4 marks
        // that it has played through.
        Game.run(() -> hero.placeAt(200, 288));
        Game.frames(30);
        Actor elder=actor(1);
        assertTrue(elder instanceof Npc);
        assertEquals(0, elder.currentAction);
        assertTrue("its stand action has played through", elder.sprite.hasStatus(4));
    }
}
