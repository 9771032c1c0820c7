/**
 * One figure of a scene: its place, its animation and the values its scene keeps on it. GameCanvas
 * starts and steps the animation; the fields below the animation ones each belong to one scene.
 */
public final class Sprite {

   public int x;
   public int y;

   /**
    * Animation ids. Animation n counts on through the animations of frames[0], then frames[1],
    * then frames[2].
    */
   public int[] frames;
   /** The animation being played. */
   public int state;
   /** The next frame of that animation to draw. */
   public int frame;
   /** True from the frame that ends a loop of the animation until the next step. */
   public boolean animDone;

   /** The place at the end of an event, 1 to 4; -1 while there is none yet. */
   public int rank = -1;
   public int speed;

   // GameScreen
   public int power;
   public boolean active;

   // RaceScene
   public int lane;
   public int sprintChance;
   public int trackX;
   public int startDelay;
   public int viewX;

   // RunnerScene
   public int screenX;
   public int laneY;
   public int progress;
   public int timer;
   public int chance;
   public int offset;
}
