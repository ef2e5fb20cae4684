package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 4: monsters, combat, progression and potions, from a new game on map 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest
{
    static s hero;

    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.newGame();
        hero=MainCanvas.player;
    }

    static aq actor(int definition)
    {
        int slot=MainCanvas.actorSlot[definition];
        return slot<0?null:MainCanvas.actors[slot];
    }

    /** Faces right, strikes once and waits for the blow to land. */
    static void strikeRight() throws Exception
    {
        Game.run(() -> hero.i(0));
        Game.tap(Game.FIRE);
        Game.frames(6);
    }

    @Test
    public void a_monsterWalksTowardThePlayerAndHurtsHimOnContact() throws Exception
    {
        Game.run(() -> {
            ag.b=true;
            hero.a(470, 288);
        });
        Game.frames(30);
        aq wolf=actor(3);
        int frozenAt=wolf.j_2;
        Game.frames(5);
        assertEquals("frozen monsters stay", frozenAt, wolf.j_2);
        int hp=hero.K[0];
        Game.run(() -> ag.b=false);
        for(int i=0; i<60 && hero.K[0]==hp; i++)
        {
            Game.frames(1);
        }
        assertTrue("the wolf came closer", wolf.j_2<frozenAt);
        assertEquals("its attack less his defence", hp-Math.max(1, wolf.K[4]-hero.K[5]), hero.K[0]);
        assertTrue(hero.bF>0);
        Game.run(() -> ag.b=true);
    }

    @Test
    public void aa_monsterDoesNotHurtThePlayerWhileAnEventHoldsHim() throws Exception
    {
        aq king=actor(4);
        Game.run(() -> hero.a(215, 288));
        Game.frames(10);
        Game.tap(Game.FIRE);
        Game.waitFor("the elder's dialog", 15);
        int hp=hero.K[0];
        Game.run(() -> {
            king.j_2=hero.j_2;
            hero.bF=0;
        });
        Game.frames(30);
        assertEquals(hp, hero.K[0]);
        Game.run(() -> king.j_2=760<<8);
        for(int i=0; i<8 && MainCanvas.state!=18; i++)
        {
            Game.frames(4);
            Game.tap(Game.FIRE);
        }
        Game.frames(4);
        Game.tap(Game.UP);
        Game.tap(Game.FIRE);
        Game.run(() -> hero.a(470, 288));
        Game.frames(30);
    }

    @Test
    public void b_strikeHitsTheMonsterInFrontAndACriticalHitsThreeTimesHarder() throws Exception
    {
        aq wolf=actor(3);
        Game.run(() -> {
            hero.a((wolf.j_2>>8)-30, 288);
            hero.K[6]=0;
            wolf.K[0]=wolf.K[1]=500;
            ac.a.removeAllElements();
        });
        Game.frames(10);
        strikeRight();
        int damage=Math.max(1, hero.K[4]-wolf.K[5]);
        assertEquals(500-damage, wolf.K[0]);
        assertEquals("the damage floats up", 1, ac.a.size());
        Game.run(() -> hero.K[6]=100);
        Game.frames(10);
        strikeRight();
        assertEquals(500-damage*4, wolf.K[0]);
        Game.run(() -> hero.i(1));
        Game.frames(10);
        Game.tap(Game.FIRE);
        Game.frames(6);
        assertEquals("a blow behind him misses", 500-damage*4, wolf.K[0]);
        Game.run(() -> hero.K[6]=0);
    }

    @Test
    public void c_killGivesExpAndMoneyCountsTheTaskAndTheMonsterLeaves() throws Exception
    {
        aq wolf=actor(3);
        int exp=hero.K[35];
        int level=hero.K[19];
        int money=hero.bv;
        Game.run(() -> {
            af.a[4].b=1;
            MainCanvas.taskProgress[4]=2;
            wolf.K[0]=1;
            ag.b=false;
        });
        Game.frames(10);
        strikeRight();
        assertEquals(money+15, hero.bv);
        assertEquals("the wolf's EXP", exp+30, hero.K[35]);
        assertEquals(level, hero.K[19]);
        assertEquals(3, MainCanvas.taskProgress[4]);
        assertEquals("the kill task is done", 99, af.a[4].b);
        Game.frames(20);
        assertTrue("the dead wolf left", MainCanvas.actorSlot[3]<0);
        Game.frames(5);
        assertTrue("and does not come back while in view", MainCanvas.actorSlot[3]<0);
    }

    @Test
    public void d_persistentMonsterIsMarkedDeadAndStays() throws Exception
    {
        aq king=actor(4);
        Game.run(() -> {
            ag.b=true;
            hero.a((king.j_2>>8)-30, 288);
            king.K[0]=1;
        });
        Game.frames(10);
        strikeRight();
        Game.run(() -> ag.b=false);
        Game.frames(20);
        assertSame("it keeps its slot", king, actor(4));
        assertTrue(king.a(-2147483520));
        assertFalse("not drawn", king.a(8));
    }

    @Test
    public void e_levelRisesWhenExpReachesTheNextGoal() throws Exception
    {
        int level=hero.K[19];
        int maxHp=hero.K[1];
        int goal=hero.K[11];
        Game.run(() -> hero.gainExp(goal-hero.K[35]+7));
        assertEquals(level+1, hero.K[19]);
        assertEquals(maxHp+z.A[0][0], hero.K[1]);
        assertEquals(hero.K[1], hero.K[0]);
        assertEquals(goal*z.A[0][4]/100, hero.K[11]);
        assertEquals(7, hero.K[35]);
        assertEquals("7/"+hero.K[11], hero.aW);
    }

    @Test
    public void f_potionKeysUseTheSmallestPotionOwned() throws Exception
    {
        Game.run(() -> hero.aN.removeAllElements());
        Game.press('*');
        Game.frames(10);
        Game.release('*');
        assertEquals("a held key: one message", 1, hero.aN.size());
        assertEquals("血已满", hero.aN.lastElement());
        Game.run(() -> {
            unnamed.y.add(1, 4097, 1);
            hero.K[0]=10;
        });
        int small=unnamed.y.count(1, 4096);
        Game.holdOneFrame(1024);
        assertEquals(small-1, unnamed.y.count(1, 4096));
        assertEquals(1, unnamed.y.count(1, 4097));
        assertEquals(10+v.a((short)1, 4096).value, hero.K[0]);
        Game.run(() -> {
            unnamed.y.add(1, 4096, -99);
            unnamed.y.add(1, 4097, -99);
            hero.K[0]=10;
        });
        Game.holdOneFrame(1024);
        assertEquals("药品不足", hero.aN.lastElement());
        Game.run(() -> hero.K[2]=0);
        Game.holdOneFrame(2048);
        assertEquals(v.a((short)1, 4100).value, hero.K[2]);
        Game.run(() -> unnamed.y.add(1, 4100, -99));
        Game.holdOneFrame(2048);
        assertEquals("没有魔法药剂了", hero.aN.lastElement());
    }

    @Test
    public void g_npcStandsAndAnimates() throws Exception
    {
        Game.run(() -> hero.a(200, 288));
        Game.frames(30);
        aq elder=actor(1);
        assertTrue(elder instanceof f);
        assertEquals(0, elder.q);
        assertTrue("its stand action has played through", elder.d_2.b(4));
    }
}
