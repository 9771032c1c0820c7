import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Assert;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator's headless phone and works its keys as a player
 * does. A MIDlet starts once in a JVM, so each test class starts it once.
 */
final class Phone {

   static final String SHIPPED = "src/main/manifest/MIDlet.mf";
   /** The key that answers a prompt in lane 0, 1, 2 and 3. */
   static final int[] LANE_KEYS = {Canvas.KEY_NUM1, Canvas.KEY_NUM4, Canvas.KEY_NUM3, Canvas.KEY_NUM6};

   static GameCanvas canvas;

   /** Starts the game with the MIDlet attributes of the given descriptor. */
   static void start(String descriptor) {
      Headless.main(new String[]{"--rms", "memory", "--resizableDevice", "240", "320", "--appclassloader", "system", "--propertiesjad", descriptor, "HammerMidlet"});
      waitFor(() -> HammerMidlet.canvas != null && HammerMidlet.canvas.isShown());
      canvas = HammerMidlet.canvas;
   }

   /** Holds the key a little over one frame. */
   static void press(int key) {
      canvas.keyPressed(key);
      sleep(120);
      canvas.keyReleased(key);
   }

   /** Moves down the focused menu to the item and selects it. */
   static void choose(int index) {
      while (ItemGrid.focused.selected != index) {
         press(Canvas.KEY_NUM8);
      }
      press(Canvas.KEY_NUM5);
   }

   static void waitFor(BooleanSupplier done) {
      long end = System.currentTimeMillis() + 180000;
      while (!done.getAsBoolean()) {
         Assert.assertTrue("timed out", System.currentTimeMillis() < end);
         sleep(20);
      }
   }

   /**
    * Picks the event on the event menu and plays it until its result shows: the player reads the
    * screen, under the canvas lock, and names the key to press, or 0. Returns the result's text
    * once OK has led back to the event menu.
    */
   static String play(int event, IntSupplier player) {
      choose(event);
      waitFor(() -> {
         int key;
         synchronized (canvas) {
            if (canvas.state == 62) {
               return true;
            }
            key = player.getAsInt();
         }
         if (key != 0) {
            press(key);
         }
         return false;
      });
      String result = String.join(" ", ItemGrid.focused.wrappedText);
      press(Canvas.KEY_NUM5);
      Assert.assertEquals("back on the event menu", 40, canvas.state);
      return result;
   }

   static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }
}
