/*
 * Listens to the emulator's messages before the game starts, then picks title entry 2, the
 * more-games entry. It checks that the app stops and that a message text contains the address held
 * in ah.e.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The SDK's more-games entry asks the platform for its address and the app closes. */
public class MoreGamesTest
{
    @Test
    public void moreGamesRequestsTheStandInAddressAndCloses() throws Exception
    {
        final Vector messages=new Vector();
        // The listener is added before Game.start so that no message is missed.
        Message.addListener((level, title, text, error) -> messages.addElement(text));
        Game.start();
        Game.tap(Game.BACK);
        Game.waitFor("the title menu", 2);
        Game.run(() -> MainCanvas.menuIndex=2);
        Game.tap(Game.FIRE);
        // The half-second sleep lets the platform request and the app's shutdown finish before the
        // checks.
        Thread.sleep(500);
        assertFalse(MainCanvas.appRunning);
        assertTrue(messages.toString(), messages.toString().contains(ah.e));
    }
}
