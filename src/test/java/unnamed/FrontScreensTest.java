package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 2: the front screens, from the program's start in MicroEmulator. */
public class FrontScreensTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.start();
    }

    @Test
    public void splashThenSoundQuestionThenTitleMenu() throws Exception
    {
        assertEquals(22, MainCanvas.state);
        Game.tap(Game.FIRE);
        Game.waitFor("the title menu", 2);
        assertTrue(w.a);
    }
}
