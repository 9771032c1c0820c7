/*
 * Runs a hammer-throw game as a state machine. Three calls drive it each frame: update advances
 * timers and sprites, onKey takes key presses, and paint draws the current state. After init, a
 * round moves from idle to hammering, where keys that match the target's lane raise
 * hammerSprite.power. The swing's last pose turns power into score and opens the result screen.
 * paint itself moves the result screen on to the running animation, so the game stalls if paint is
 * not called. The end state either resets for the next round or, after three rounds, sets a rank
 * and calls GameCanvas.requestState62.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

   /**
    * The values that state holds. A round passes through them in the order idle, hammering,
    * result, running animation, end.
    */
   private static final byte GAME_STATE_IDLE = 20;
   private static final byte GAME_STATE_HAMMERING = 22;
   private static final byte GAME_STATE_RUNNING_ANIM = 23;
   private static final byte GAME_STATE_END = 24;
   private static final byte GAME_STATE_RESULT = 25;

   public Image[] bgImages;
   public Image gameNumImage;
   public Image uiImage;
   public Image timeImage;
   public Image flagImage;
   public Image startImage;
   public Image[] flyImages;

   public Sprite hammerSprite;
   public Sprite targetSprite;
   public Sprite hitSprite;
   public Sprite runnerSprite;
   public Sprite hookSprite;

   /**
    * Flies spawned by the result screen in batches of six; each paint of that screen draws and
    * moves every stored one.
    */
   public Vector fallingItems;

   public byte state;
   /**
    * tick counts update calls in the idle and end states and is set to 0 when either of them
    * begins.
    */
   public int tick;
   /**
    * Target lane 0 to 3. Lanes 0 and 1 sit on the left at x 10 and answer keys 1 and 4; lanes 2
    * and 3 sit on the right at x 166 and answer keys 3 and 6.
    */
   public int lane;
   /**
    * Only the key 5 check reads hitLine, as the right edge of a 60 pixel window that the hammer's
    * x must fall in.
    */
   public int hitLine;
   /**
    * Set by a right-side or left-side lane key. The idle case of updateHammer and clearKeys clear
    * them, and while one is set the other side's keys are ignored.
    */
   public boolean hitRight;
   public boolean hitLeft;
   /**
    * targetActive gates both drawing the target and accepting lane keys. It turns on when the idle
    * wait ends and off in resetRound and on key 5.
    */
   public boolean targetActive;
   /**
    * Shows the miss marker; it is set by a key on the wrong lane and cleared once the marker's
    * animation is done.
    */
   public boolean hitActive;

   /**
    * Grows by 38 per update during the running animation. The runner is drawn offset by it, while
    * the hook keeps the world x it had when spawned.
    */
   public int scrollX;
   /**
    * score is power / 2 * 1000 plus randomOffset, maxScore is the best over all rounds, and
    * displayNumber is the thousands of score. randomOffset (0 to 999) also shifts the labels drawn
    * in the running animation.
    */
   public int score;
   public int maxScore;
   public int displayNumber;
   public int randomOffset;

   public boolean showTime;
   public boolean showHint;
   /**
    * frame rises by 5 per paint of the result screen and sets its band heights, when flies spawn
    * and when the screen ends; resetRound zeroes it.
    */
   public int frame;
   /**
    * Rounds finished so far. It picks the round label row, and reaching 3 ends the game.
    */
   public int roundCount;
   public Random random = new Random();

   /**
    * Screen position of one fly on the result screen, changed in place by paint.
    */
   static class Falling {
      public int x;
      public int y;
   }

   /**
    * Sets only counters and the fly list; images and sprites stay null until init runs.
    */
   public GameScreen() {
      roundCount = 0;
      tick = 0;
      hitLine = 0;
      fallingItems = new Vector();
   }

   /**
    * character 0 to 3 picks the middle frame of the swing; any other value keeps the Sprite's own
    * default frames.
    */
   private static Sprite createHammer(int character) {
      Sprite hammer = new Sprite();
      int[] frames;

      switch (character) {
         case 0:
            frames = new int[]{16, 17, 21};
            break;
         case 1:
            frames = new int[]{16, 18, 21};
            break;
         case 2:
            frames = new int[]{16, 19, 21};
            break;
         case 3:
            frames = new int[]{16, 20, 21};
            break;
         default:
            frames = hammer.frames;
            break;
      }

      hammer.frames = frames;
      GameCanvas.preloadImages(hammer.frames);
      return hammer;
   }

   private static void setSpriteState(Sprite sprite, int state) {
      GameCanvas.setAnimIndex(sprite, state);
   }

   /**
    * Loads every image and builds the sprites, then zeroes scores and rounds and calls resetRound,
    * which leaves the game idle. It must run before update or paint. The target and the miss
    * marker share frames 6 and 7, and both sit at y 50.
    */
   public final void init(int character) {
      bgImages = new Image[2];
      for (int i = 0; i < bgImages.length; i++) {
         bgImages[i] = GameCanvas.loadImage("/Image/hammer/bg" + i + ".png");
      }

      gameNumImage = GameCanvas.loadImage("/Image/hammer/gameNumText.png");
      startImage = GameCanvas.loadImage("/Image/startText.png");
      uiImage = GameCanvas.loadImage("/Image/hammer/ui.png");
      // The suffix is country + 1, so country 0 loads Q01.png.
      flagImage = GameCanvas.loadImage("/Image/flag/Q0" + (GameCanvas.country + 1) + ".png");
      timeImage = GameCanvas.loadImage("/Image/time.png");

      flyImages = new Image[2];
      flyImages[0] = GameCanvas.loadImage("/Image/hammer/fly0.png");
      flyImages[1] = GameCanvas.loadImage("/Image/hammer/fly1.png");

      hammerSprite = createHammer(character);

      runnerSprite = new Sprite();
      runnerSprite.frames = new int[]{22, 23};
      GameCanvas.preloadImages(runnerSprite.frames);
      runnerSprite.y = GameCanvas.screenHeight / 2;
      runnerSprite.x = GameCanvas.screenWidth / 2;

      hookSprite = new Sprite();
      hookSprite.frames = new int[]{30, 31};
      GameCanvas.preloadImages(hookSprite.frames);

      targetSprite = new Sprite();
      targetSprite.frames = new int[]{6, 7};
      GameCanvas.preloadImages(targetSprite.frames);
      targetSprite.y = 50;

      targetActive = false;
      score = 0;
      maxScore = 0;

      hitSprite = new Sprite();
      hitSprite.frames = new int[]{6, 7};
      GameCanvas.preloadImages(hitSprite.frames);
      hitSprite.y = 50;

      roundCount = 0;
      resetRound();
   }

   /**
    * Returns the round to its start: timers, flags, scroll and frame are cleared, the hammer is
    * centred 30 pixels below mid-screen in pose 0, the runner is in pose 0 and the state is idle.
    * Scores and roundCount are kept so they span rounds.
    */
   private void resetRound() {
      tick = 0;
      hitActive = false;
      targetActive = false;
      showTime = false;
      showHint = false;
      hookSprite.active = false;
      scrollX = 0;
      frame = 0;
      hammerSprite.x = GameCanvas.screenWidth / 2;
      hammerSprite.y = GameCanvas.screenHeight / 2 + 30;
      setSpriteState(hammerSprite, 0);
      setSpriteState(runnerSprite, 0);
      state = GAME_STATE_IDLE;
   }

   /**
    * Drops the image and sprite references; init must run again before update or paint, which read
    * them.
    */
   public final void release() {
      bgImages = null;
      startImage = null;
      gameNumImage = null;
      uiImage = null;
      timeImage = null;
      flagImage = null;
      flyImages = null;
      hammerSprite = null;
      targetSprite = null;
      hitSprite = null;
      runnerSprite = null;
   }

   /**
    * Steps the swing one pose at a time. Pose 0 waits for a side key during hammering, poses 1 to
    * 3 move on when their animation is done, and the end of pose 4 scores the throw. Power is
    * reset to 10 when the swing begins, so only presses after that count.
    */
   private void updateHammer() {
      switch (hammerSprite.state) {
         case 0:
            if (state == GAME_STATE_HAMMERING && (hitLeft || hitRight)) {
               hammerSprite.power = 10;
               setSpriteState(hammerSprite, 1);
               hitLeft = false;
               hitRight = false;
            }
            break;
         case 1:
            if (hammerSprite.animDone) {
               setSpriteState(hammerSprite, 2);
            }
            break;
         case 2:
            if (hammerSprite.animDone) {
               setSpriteState(hammerSprite, 3);
            }
            break;
         case 3:
            if (hammerSprite.animDone) {
               setSpriteState(hammerSprite, 4);
            }
            break;
         case 4:
            if (hammerSprite.animDone) {
               // Example: power 17 gives 17 / 2 = 8, so score is 8000 plus 0 to 999. Power stays
               // between 10 and 19, so score is 5000 to 9999 and displayNumber is 5 to 9.
               randomOffset = Math.abs(random.nextInt() % 1000);
               score = hammerSprite.power / 2 * 1000 + randomOffset;
               if (maxScore < score) {
                  maxScore = score;
               }
               displayNumber = score / 1000;
               state = GAME_STATE_RESULT;
            }
            break;
      }
   }

   /**
    * Advances one tick of the current state. The result state has no case here because paint ends
    * it.
    */
   public final void update() {
      switch (state) {
         case GAME_STATE_IDLE:
            // Post-increment, so the wait ends on the 17th update, when tick is 16. A random lane
            // then gets the target with pose lane * 2 and x = lane / 2 * 156 + 10; e.g. lane 3
            // gives 1 * 156 + 10 = 166.
            if (tick++ > 15) {
               lane = Math.abs(random.nextInt()) % 4;
               setSpriteState(targetSprite, lane * 2);
               targetSprite.x = lane / 2 * 156 + 10;
               targetActive = true;
               state = GAME_STATE_HAMMERING;
            }
            break;

         case GAME_STATE_HAMMERING:
            updateHammer();

            // Even target poses are a lane waiting, and odd poses are the hit reaction set by
            // onKey. A finished waiting pose costs one power, never going below 10; a finished hit
            // pose moves the target to a new random lane.
            if (targetSprite.animDone) {
               switch (targetSprite.state) {
                  case 0:
                  case 2:
                  case 4:
                  case 6:
                     // Post-decrement clamp: 12 becomes 11, while 10 compares true and is set back
                     // to 10.
                     if (hammerSprite.power-- <= 10) {
                        hammerSprite.power = 10;
                     }
                     break;
                  case 1:
                  case 3:
                  case 5:
                  case 7:
                     lane = Math.abs(random.nextInt()) % 4;
                     setSpriteState(targetSprite, lane * 2);
                     targetSprite.x = lane / 2 * 156 + 10;
                     break;
               }
            }

            if (hitSprite.animDone && hitActive) {
               hitActive = false;
            }
            break;

         // The runner's pose 1 must finish before the hook appears at the runner's current world
         // x. The hook's poses 0 and then 1 must finish before the round ends, which shows the
         // score and counts the round.
         case GAME_STATE_RUNNING_ANIM:
            if (runnerSprite.animDone) {
               if (runnerSprite.state == 1) {
                  setSpriteState(runnerSprite, 2);
                  hookSprite.active = true;
                  hookSprite.x = scrollX + runnerSprite.x;
                  hookSprite.y = runnerSprite.y;
                  setSpriteState(hookSprite, 0);
               }
            }

            scrollX += 38;

            if (hookSprite.active && hookSprite.animDone) {
               if (hookSprite.state == 0) {
                  setSpriteState(hookSprite, 1);
               } else if (hookSprite.state == 1) {
                  showTime = true;
                  tick = 0;
                  state = GAME_STATE_END;
                  roundCount++;
               }
            }
            break;

         case GAME_STATE_END:
            // Waits 22 updates from tick 0. After the third round it ranks maxScore: above 9000 is
            // rank 1, above 8000 rank 2, above 7000 rank 3, and anything else rank 4. Example:
            // exactly 8000 gets rank 3.
            if (tick++ > 20) {
               if (roundCount > 2) {
                  if (maxScore > 9000) {
                     hammerSprite.rank = 1;
                  } else if (maxScore > 8000) {
                     hammerSprite.rank = 2;
                  } else if (maxScore > 7000) {
                     hammerSprite.rank = 3;
                  } else {
                     hammerSprite.rank = 4;
                  }
                  GameCanvas.requestState62();
               } else {
                  resetRound();
               }
            }
            break;
      }
   }

   /**
    * Input counts only while hammering with no hint shown. Keys 1 and 4 are the left side and keys 3
    * and 6 the right side. A press on one side is ignored while the other side's flag is still set.
    */
   public final void onKey(int key) {
      if (state != GAME_STATE_HAMMERING || showHint) {
         return;
      }

      switch (key) {
         case -5:
         case Canvas.KEY_NUM5:
            // Key 5 or code -5 jumps the hammer to pose 2 only when its x is at least hitLine - 60
            // and below hitLine, and it hides the target and the miss marker.
            if (hammerSprite.x < hitLine && hammerSprite.x >= hitLine - 60) {
               if (hammerSprite.state != 2) {
                  hitActive = false;
                  targetActive = false;
                  setSpriteState(hammerSprite, 2);
               }
            }
            break;

         case Canvas.KEY_NUM1:
            // State 1 is lane 0's hit pose, so repeated presses are ignored while it plays.
            if (!hitRight && targetSprite.state != 1) {
               if (!targetActive) {
                  return;
               }
               // Each lane key sets its side's flag even on a miss. On the matching lane, power
               // rises by one up to 19 and the target plays its hit pose. Otherwise the miss
               // marker shows on that side and power drops by one down to 10. Example: 18 becomes
               // 19, and 19 stays 19.
               hitLeft = true;
               if (lane == 0) {
                  if (hammerSprite.power++ >= 19) {
                     hammerSprite.power = 19;
                  }
                  setSpriteState(targetSprite, 1);
               } else if (lane != -1) {
                  hitSprite.x = 10;
                  hitActive = true;
                  if (hammerSprite.power-- <= 10) {
                     hammerSprite.power = 10;
                  }
                  setSpriteState(hitSprite, 8);
               }
            }
            break;

         case Canvas.KEY_NUM3:
            if (!hitLeft && targetSprite.state != 5) {
               if (!targetActive) {
                  return;
               }
               hitRight = true;
               if (lane == 2) {
                  if (hammerSprite.power++ >= 19) {
                     hammerSprite.power = 19;
                  }
                  setSpriteState(targetSprite, 5);
               } else if (lane != -1) {
                  if (hammerSprite.power-- <= 10) {
                     hammerSprite.power = 10;
                  }
                  hitSprite.x = 166;
                  hitActive = true;
                  setSpriteState(hitSprite, 8);
               }
            }
            break;

         case Canvas.KEY_NUM4:
            if (!hitRight && targetSprite.state != 3) {
               if (!targetActive) {
                  return;
               }
               hitLeft = true;
               if (lane == 1) {
                  if (hammerSprite.power++ >= 19) {
                     hammerSprite.power = 19;
                  }
                  setSpriteState(targetSprite, 3);
               } else if (lane != -1) {
                  hitSprite.x = 10;
                  hitActive = true;
                  if (hammerSprite.power-- <= 10) {
                     hammerSprite.power = 10;
                  }
                  setSpriteState(hitSprite, 8);
               }
            }
            break;

         case Canvas.KEY_NUM6:
            if (!hitLeft && targetSprite.state != 7) {
               if (!targetActive) {
                  return;
               }
               hitRight = true;
               if (lane == 3) {
                  if (hammerSprite.power++ >= 19) {
                     hammerSprite.power = 19;
                  }
                  setSpriteState(targetSprite, 7);
               } else if (lane != -1) {
                  if (hammerSprite.power-- <= 10) {
                     hammerSprite.power = 10;
                  }
                  hitSprite.x = 166;
                  hitActive = true;
                  setSpriteState(hitSprite, 8);
               }
            }
            break;
      }
   }

   /**
    * Draws the scene for the current state, then the bottom bar with the flag and, once a round
    * ends, the score. On the result screen it also advances frame, moves the flies and switches to
    * the running animation.
    */
   public final void paint(Graphics g) {
      int barY;

      switch (state) {
         case GAME_STATE_IDLE:
         case GAME_STATE_HAMMERING:
         case 26:
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(bgImages[0], 0, -48, Graphics.TOP | Graphics.LEFT);

            GameCanvas.drawAnim(g, hammerSprite, hammerSprite.x, hammerSprite.y);

            if (targetActive) {
               GameCanvas.drawAnim(g, targetSprite, targetSprite.x, targetSprite.y);
            }

            if (hitActive) {
               GameCanvas.drawAnim(g, hitSprite, hitSprite.x, hitSprite.y);
            }

            // The start label uses two 17-pixel rows of startImage and switches rows at tick 10.
            // The round label row starts at roundCount * 17, so round 0 reads from y 0.
            if (state == GAME_STATE_IDLE) {
               if (tick < 10) {
                  GameCanvas.drawClipped(g, startImage, (GameCanvas.screenWidth - startImage.getWidth()) / 2, 80, 0, 0, 49, 17);
               } else {
                  GameCanvas.drawClipped(g, startImage, (GameCanvas.screenWidth - startImage.getWidth()) / 2, 80, 0, 17, 49, 17);
               }
               GameCanvas.drawClipped(g, gameNumImage, (GameCanvas.screenWidth - gameNumImage.getWidth()) / 2, 60, 0, roundCount * 17, 49, 17);
            }
            break;
            
         case GAME_STATE_RUNNING_ANIM:
         case GAME_STATE_END:
            g.drawImage(bgImages[1], 0, -48, Graphics.TOP | Graphics.LEFT);
            
            for (int i = 0; i < 2; i++) {
               // Draws displayNumber and the next value, each with a 0 appended, 100 pixels apart
               // and shifted left by the hundreds of randomOffset times 10. Example: score 8437
               // gives "80" at x 55 and "90" at x 155.
               GameCanvas.drawDigits(g, timeImage, String.valueOf(displayNumber + i) + "0", 95 + i * 100 - randomOffset / 100 * 10, 30, 9, 0);
            }

            if (hookSprite.active) {
               GameCanvas.drawAnim(g, hookSprite, hookSprite.x, hookSprite.y);
            }

            GameCanvas.drawAnim(g, runnerSprite, runnerSprite.x + scrollX, runnerSprite.y);
            break;
            
         // frame rises by 5 per paint: the second band is frame pixels tall, and a third band
         // starts once frame passes 100.
         case GAME_STATE_RESULT:
            g.setColor(0x30B3FE);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0x2BB0FB);
            g.fillRect(0, 0, GameCanvas.screenWidth, frame);

            if (frame > 100) {
               g.setColor(0x20A8F5);
               g.fillRect(0, 0, GameCanvas.screenWidth, frame - 100);
            }

            GameCanvas.drawAnim(g, runnerSprite, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);

            // With a step of 5, frame is a multiple of 30 on every sixth paint, starting at frame
            // 0. Each time, six flies start at the right edge with y = i * -20, 0 or i * 20, as
            // nextInt() % 2 is -1, 0 or 1.
            if (frame % 30 == 0) {
               for (int i = 0; i < 6; i++) {
                  Falling fly = new Falling();
                  fly.x = GameCanvas.screenWidth;
                  fly.y = i * (random.nextInt() % 2 * 20);
                  fallingItems.addElement(fly);
               }
            }

            for (int i = 0; i < fallingItems.size(); i++) {
               Falling fly = (Falling) fallingItems.elementAt(i);
               g.drawImage(flyImages[1], fly.x, fly.y, Graphics.TOP | Graphics.LEFT);
               fly.x -= 30;
               fly.y += 15;
            }

            // frame first passes 180 on the 38th paint, when it is 185. The runner then moves
            // off-screen left in pose 1, and the running animation begins.
            if (frame > 180) {
               runnerSprite.y = GameCanvas.screenHeight / 2 + 30;
               runnerSprite.x = -150;
               setSpriteState(runnerSprite, 1);
               state = GAME_STATE_RUNNING_ANIM;
            }
            frame += 5;
            break;
      }

      // The hint is the third 17-pixel row of startImage and draws over any state.
      if (showHint) {
         GameCanvas.drawClipped(g, startImage, (GameCanvas.screenWidth - startImage.getWidth()) / 2, 60, 0, 34, 49, 17);
      }

      barY = GameCanvas.screenHeight - uiImage.getHeight();
      g.drawImage(uiImage, 0, barY, Graphics.TOP | Graphics.LEFT);
      g.drawImage(flagImage, 14, barY + 17, Graphics.TOP | Graphics.LEFT);
      
      if (showTime) {
         GameCanvas.drawDigits(g, timeImage, GameCanvas.formatScore(score), 107, barY + 13, 9, 0);
      }
   }

   /**
    * Clears both side flags so the opposite side's keys are accepted again; updateHammer also
    * clears them when the swing starts.
    */
   public final void clearKeys() {
      hitRight = false;
      hitLeft = false;
   }
}
