/*
 * Plays the hammer and the javelin as the first country, pressing keys for the player from what
 * each scene shows, and checks the result text against THROWN.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hammer and the javelin played with the keys to their results, as the first country.
 */
public class FieldEventsTest {

   /** A counted throw scores 5000 or more, shown as 50.00 or more. */
   private static final String THROWN = "Rank [1-4] Result [5-9][0-9]\\.[0-9][0-9]";

   @BeforeClass
   public static void start() {
      Phone.start(Phone.SHIPPED);
      // Start is item 0; the first KEY_NUM5 then takes the flag selected first, so
      // GameCanvas.country is 0.
      Phone.choose(0);
      Phone.press(Canvas.KEY_NUM5);
   }

   @Test
   public void hammerSwingsThreeTimesToARankAndDistance() {
      String result = Phone.play(0, () -> {
         GameScreen hammer = Phone.canvas.hammer;
         // A key is sent only in state 22 and only while the target's animation is even, always
         // the key of the prompted lane; 0 means no press.
         return hammer.state == 22 && hammer.targetSprite.state % 2 == 0 ? Phone.LANE_KEYS[hammer.lane] : 0;
      });
      assertTrue(result, result.matches(THROWN));
   }

   @Test
   public void javelinRunsAndThrowsThreeTimesToARankAndDistance() {
      String result = Phone.play(1, () -> {
         GameScreen2 javelin = Phone.canvas.javelin;
         if (javelin.state != 22 || !javelin.handActive) {
            return 0;
         }
         // Near the line, 60 px short of firstTileWidth or closer, KEY_NUM5 throws while the
         // thrower is in animation 1.
         if (javelin.mainActor.state == 1 && javelin.mainActor.x >= javelin.firstTileWidth - 60) {
            return Canvas.KEY_NUM5;
         }
         return javelin.handActor.state % 2 == 0 ? Phone.LANE_KEYS[javelin.choice] : 0;
      });
      assertTrue(result, result.matches(THROWN));
   }
}
