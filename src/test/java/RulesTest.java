/*
 * Each test builds a scene of its own beside the running game, forces it into the state wanted and
 * steps update and paint by hand to check one rule. RaceScene.phase is static, so a race built
 * here shares it with any race the game runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the events rest on, stepped frame by frame on scenes of their own, in the phone.
 */
public class RulesTest {

   /**
    * One off-screen 240 x 320 graphics takes every paint, so nothing reaches the display.
    */
   private static Graphics screen;

   @BeforeClass
   public static void start() {
      Phone.start(Phone.SHIPPED);
      screen = Image.createImage(240, 320).getGraphics();
   }

   @Test
   public void animationCountsOnThroughItsIdsAndEndsEachLoopOnce() {
      Sprite hammer = new Sprite();
      hammer.frames = new int[]{16, 17, 21};
      GameCanvas.preloadImages(hammer.frames);
      // Animation 4 is the throw, the only one of id 21: 6 frames after id 16's one and id 17's three.
      GameCanvas.setAnimIndex(hammer, 4);
      // After the sixth draw frame reaches 6, the length of the animation, so animDone is set and
      // frame resets to 0; the seventh draw clears animDone again.
      for (int frame = 1; frame <= 7; frame++) {
         GameCanvas.drawAnim(screen, hammer, 0, 0);
         assertEquals("frame " + frame, frame == 6, hammer.animDone);
      }
   }

   @Test
   public void hammerWrongKeyOnEitherSideCostsPowerAndShowsTheMiss() {
      GameScreen hammer = new GameScreen();
      hammer.init(0);
      // State 22 and targetActive are set by hand so onKey judges the key without stepping the
      // scene.
      hammer.state = 22;
      hammer.targetActive = true;
      hammer.hammerSprite.power = 15;
      // Each key is wrong for its lane, going by Phone.LANE_KEYS; each miss takes one power, 15 to
      // 14, 13 and 12, and shows hitSprite animation 8.
      int[][] wrongKeys = {{1, Canvas.KEY_NUM3}, {2, Canvas.KEY_NUM6}, {3, Canvas.KEY_NUM1}};
      for (int i = 0; i < wrongKeys.length; i++) {
         hammer.lane = wrongKeys[i][0];
         hammer.hitActive = false;
         hammer.onKey(wrongKeys[i][1]);
         hammer.clearKeys();
         assertTrue(hammer.hitActive);
         assertEquals(8, hammer.hitSprite.state);
         assertEquals(14 - i, hammer.hammerSprite.power);
      }
   }

   @Test
   public void javelinThrowPastTheLineIsNotTaken() {
      GameScreen2 javelin = new GameScreen2();
      javelin.loadLevel(0);
      javelin.state = 22;
      GameCanvas.setAnimIndex(javelin.mainActor, 1);
      // Speed 19 and x five px short of firstTileWidth give two updates before KEY_NUM5; the throw
      // is then refused, with stopped set and animation 1 kept.
      javelin.mainActor.speed = 19;
      javelin.mainActor.x = javelin.firstTileWidth - 5;
      javelin.update();
      javelin.update();
      javelin.handleKey(Canvas.KEY_NUM5);
      assertTrue(javelin.stopped);
      assertEquals(1, javelin.mainActor.state);
   }

   @Test
   public void swimmerKeyDuringTheCountdownIsAFalseStartAndTheRaceStartsAgain() {
      RaceScene race = new RaceScene();
      race.init(new int[]{1, 2, 0, 3});
      while (RaceScene.phase != 21) {
         race.update();
         race.paint(screen);
      }
      // The key is held until phase 21 ends; the release finds phase 23, and stepping on leads to
      // phase 20 with the player back at x 28.
      race.keyPressed(Canvas.KEY_NUM1);
      while (RaceScene.phase == 21) {
         race.update();
         race.paint(screen);
      }
      race.keyReleased();
      assertEquals(23, RaceScene.phase);
      while (RaceScene.phase == 23) {
         race.update();
         race.paint(screen);
      }
      assertEquals(20, RaceScene.phase);
      assertEquals(28, race.player.x);
   }

   @Test
   public void sprinterKeyDuringTheCountdownIsAFalseStartAndTheRaceStartsAgain() {
      RunnerScene sprint = new RunnerScene();
      sprint.load(new int[]{0, 1, 2}, new int[]{1, 2, 0, 3});
      // The same false start in the 100 m, on a three-piece track.
      while (sprint.state != 21) {
         sprint.update();
         sprint.render(screen);
      }
      sprint.onKey(Canvas.KEY_NUM1);
      while (sprint.state == 21) {
         sprint.update();
         sprint.render(screen);
      }
      sprint.resetKeys();
      assertEquals(23, sprint.state);
      while (sprint.state == 23) {
         sprint.update();
         sprint.render(screen);
      }
      assertEquals(20, sprint.state);
   }

   @Test
   public void racesLoadedAgainAfterTheirReleaseKeepTheirTrackLength() {
      RaceScene race = new RaceScene();
      race.init(new int[]{1, 2, 0, 3});
      // trackLength is read before releaseImages and again after a second init on the same scene;
      // both must agree.
      int swimLength = race.trackLength;
      race.releaseImages();
      race.init(new int[]{1, 2, 0, 3});
      assertEquals(swimLength, race.trackLength);
      RunnerScene sprint = new RunnerScene();
      sprint.load(new int[]{0, 1, 2}, new int[]{1, 2, 0, 3});
      int runLength = sprint.trackLength;
      sprint.release();
      sprint.load(new int[]{0, 1, 2}, new int[]{1, 2, 0, 3});
      assertEquals(runLength, sprint.trackLength);
   }
}
