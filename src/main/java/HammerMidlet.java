/*
 * Starts the game as a MIDlet: the first startApp builds a GameCanvas around this MIDlet and
 * starts its thread, and later calls only show the canvas again. setupDisplay, reached through
 * initialize, fills the static instance, canvas and display that showCanvas and quit read.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HammerMidlet extends MIDlet {
   public static int startCount = 0;
   public static HammerMidlet instance;
   public static GameCanvas canvas;
   public static Display display;

   public void startApp() {
      if(startCount == 0) {
         GameCanvas gameCanvas = new GameCanvas(this);
         gameCanvas.startThread();
         ++startCount;
      } else {
         this.showCanvas();
      }

   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   /**
    * Needs instance set by setupDisplay; it ends the MIDlet and then clears that reference.
    */
   public static void quit() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }

   public void setupDisplay() {
      instance = this;
      canvas = new GameCanvas();
      display = Display.getDisplay(this);
   }

   public void showCanvas() {
      display.setCurrent(canvas);
   }

   public void initialize() {
      this.setupDisplay();
   }

   public void resumeCanvas() {
      this.showCanvas();
   }
}
