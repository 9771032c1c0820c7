import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A copy whose MIDlet-Vendor was changed fails the check, and the race clock does not run.
 */
public class TamperedTest {

   @Test
   public void anotherVendorStopsTheRaceClock() {
      Phone.start("src/test/resources/tampered.jad");
      assertTrue(GameCanvas.verifyChecksum16());
      Phone.choose(0);
      Phone.press(Canvas.KEY_NUM5);
      Phone.choose(3);
      Phone.waitFor(() -> Phone.canvas.sprint.state == 22);
      Phone.sleep(1000);
      assertEquals(0, Phone.canvas.sprint.seconds);
      assertEquals(0, Phone.canvas.sprint.hundredths);
   }
}
