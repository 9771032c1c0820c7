/*
 * Plays the swimming race and the 100 m as the last country. The key chooser presses 1 while the
 * player is in animation 1, then answers each prompt with its lane key, and the test checks the
 * timed result text.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The swimming race and the 100 m played with the keys to their results, as the last country.
 */
public class RacesTest {

   private static final String TIMED = "Rank [1-4] Result [0-9]+\\.[0-9][0-9]";

   @BeforeClass
   public static void start() {
      Phone.start(Phone.SHIPPED);
      Phone.choose(0);
      // KEY_NUM4 wraps the flag selection from 0 to the last flag, so the player is country 3 and
      // takes lane 2.
      Phone.press(Canvas.KEY_NUM4);
      Phone.press(Canvas.KEY_NUM5);
   }

   @Test
   public void swimmingRaceEndsInARankAndTime() {
      String result = Phone.play(2, () -> {
         RaceScene swimming = Phone.canvas.swimming;
         if (RaceScene.phase != 22) {
            return 0;
         }
         if (swimming.player.state == 1) {
            return Canvas.KEY_NUM1;
         }
         // Prompts are answered only while the helper is shown and its animation is even.
         return swimming.showHelper1 && swimming.helper1.state % 2 == 0 ? Phone.LANE_KEYS[swimming.chosenLane] : 0;
      });
      assertTrue(result, result.matches(TIMED));
   }

   @Test
   public void sprintEndsInARankAndTime() {
      String result = Phone.play(3, () -> {
         RunnerScene sprint = Phone.canvas.sprint;
         if (sprint.state != 22) {
            return 0;
         }
         if (sprint.player.state == 1) {
            return Canvas.KEY_NUM1;
         }
         return sprint.projectileActive && sprint.projectile.state % 2 == 0 ? Phone.LANE_KEYS[sprint.choice] : 0;
      });
      assertTrue(result, result.matches(TIMED));
   }
}
