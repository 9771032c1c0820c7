/*
 * Choosing Exit, item 3 of the main menu, must clear HammerMidlet.instance, ending the frame loop,
 * and stop the title music.
 */
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class ExitTest {

   @Test
   public void exitQuitsTheMidletAndItsMusic() {
      Phone.start(Phone.SHIPPED);
      Phone.choose(3);
      assertNull(HammerMidlet.instance);
      assertNotEquals(Player.STARTED, Phone.canvas.music.player.getState());
   }
}
