import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game. The GameCanvas that HammerMidlet.startApp makes runs the thread that sets the MIDlet up
 * and then drives the shown GameCanvas, HammerMidlet.canvas, at 10 frames a second. The shown
 * canvas holds the menus, the event being played and its result; the static members are what
 * every scene calls for images, animations and text.
 */
public class GameCanvas extends Canvas implements Runnable {

   private static final byte STATE_MENU = 10;
   private static final byte STATE_HELP = 20;
   private static final byte STATE_COUNTRY = 30;
   private static final byte STATE_EVENT = 40;
   private static final byte STATE_PLAYING = 50;
   private static final byte STATE_RESULT = 62;

   /** The 16-bit sum of the characters of the MIDlet-Vendor that the game ships. */
   private static final int VENDOR_SUM = 1629;

   /** The 100 m track: the start strip, the straight repeated, the finish strip. */
   private static final int[] TRACK_ORDER = new int[]{0, 1, 1, 1, 1, 1, 1, 2};

   private static final String HELP = "Pick your country, then an event. A prompt shows which key to press: 1 or 4 on the left, 3 or 6 on the right. "
         + "A right key speeds your athlete up, a wrong or missed one slows it down. "
         + "Hammer: the first key starts the swing, and each right key adds power. "
         + "Javelin: press 5 to throw just before the line. "
         + "In the races a key pressed before the start is a false start. "
         + "Three throws count for the field events, and your best one ranks you. Press 5 to go back.";

   public static int screenWidth;
   public static int screenHeight;
   public static Font font;
   /** The country chosen, 0 to 3; also the character of the player's athlete. */
   public static int country;
   public static boolean soundOn = true;

   private static Image[] animImages = new Image[32];
   private static int[] animFrameWidths = new int[32];
   private static int[][][] animFrames = new int[32][][];

   public HammerMidlet midlet;
   public byte state;
   public MusicPlayer music;
   public int eventIndex;
   public GameScreen hammer;
   public GameScreen2 javelin;
   public RaceScene swimming;
   public RunnerScene sprint;

   /**
    * The starter: startThread runs the game on the canvas that midlet.initialize makes.
    */
   public GameCanvas(HammerMidlet midlet) {
      this.midlet = midlet;
   }

   /**
    * The shown canvas, full screen, opening on the main menu with the title music.
    */
   public GameCanvas() {
      setFullScreenMode(true);
      screenWidth = getWidth();
      screenHeight = getHeight();
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      ItemGrid.listener = this;
      music = new MusicPlayer("/Sound/title.mid", "audio/midi");
      music.play();
      showMainMenu();
   }

   public final void startThread() {
      new Thread(this).start();
   }

   public void run() {
      midlet.initialize();
      midlet.showCanvas();
      // HammerMidlet.quit sets instance to null, which ends the loop.
      while (HammerMidlet.instance != null) {
         long start = System.currentTimeMillis();
         HammerMidlet.canvas.update();
         HammerMidlet.canvas.repaint();
         HammerMidlet.canvas.serviceRepaints();
         long wait = 100 - (System.currentTimeMillis() - start);
         if (wait > 0) {
            try {
               Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
         }
      }
   }

   /**
    * One frame. Frames, paints and keys are synchronized on the canvas, so a key never lands in
    * the middle of a step.
    */
   private synchronized void update() {
      if (state == STATE_HELP) {
         ItemGrid.focused.animate();
      } else if (state == STATE_PLAYING) {
         switch (eventIndex) {
            case 0:
               hammer.update();
               break;
            case 1:
               javelin.update();
               break;
            case 2:
               swimming.update();
               break;
            case 3:
               sprint.update();
               break;
         }
      }
   }

   protected synchronized void paint(Graphics g) {
      if (state == STATE_PLAYING) {
         switch (eventIndex) {
            case 0:
               hammer.paint(g);
               break;
            case 1:
               javelin.render(g);
               break;
            case 2:
               swimming.paint(g);
               break;
            case 3:
               sprint.render(g);
               break;
         }
         return;
      }
      ItemGrid grid = ItemGrid.focused;
      g.setColor(0x3070C0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setFont(font);
      // ItemGrid frames only the selected image, so the selected label gets a bar behind it.
      if (grid.images == null && !grid.clipped) {
         int textHeight = grid.wrappedText == null ? 0 : grid.wrappedText.length * 14 + 2;
         g.setColor(0xFFE060);
         g.fillRect(grid.originX + 4, grid.originY + 4 + textHeight + (grid.selected - grid.topRow) * grid.cellHeight, grid.cellWidth, grid.cellHeight);
      }
      grid.paint(g);
   }

   protected synchronized void keyPressed(int keyCode) {
      if (state != STATE_PLAYING) {
         ItemGrid.focused.handleKey(keyCode);
         return;
      }
      switch (eventIndex) {
         case 0:
            hammer.onKey(keyCode);
            break;
         case 1:
            javelin.handleKey(keyCode);
            break;
         case 2:
            swimming.keyPressed(keyCode);
            break;
         case 3:
            sprint.onKey(keyCode);
            break;
      }
   }

   protected synchronized void keyReleased(int keyCode) {
      if (state != STATE_PLAYING) {
         return;
      }
      switch (eventIndex) {
         case 0:
            hammer.clearKeys();
            break;
         case 1:
            javelin.clearKeys();
            break;
         case 2:
            swimming.keyReleased();
            break;
         case 3:
            sprint.resetKeys();
            break;
      }
   }

   /**
    * The choice made in the focused grid, which is the one of the current state.
    */
   public void onMenuSelect(ItemGrid grid, int index) {
      switch (state) {
         case STATE_MENU:
            if (index == 0) {
               showCountries();
            } else if (index == 1) {
               soundOn = !soundOn;
               if (soundOn) {
                  music.play();
               } else {
                  music.stop();
               }
               grid.labels[1] = soundLabel();
            } else if (index == 2) {
               state = STATE_HELP;
               new ItemGrid(null, wrapText(HELP, 180, font), 0, 40, 8, 1, 196).clipped = true;
            } else if (index == 3) {
               music.stop();
               HammerMidlet.quit();
            }
            break;
         case STATE_COUNTRY:
            country = index;
            showEvents();
            break;
         case STATE_EVENT:
            if (index == 4) {
               showMainMenu();
            } else {
               startEvent(index);
            }
            break;
         case STATE_HELP:
            showMainMenu();
            break;
         case STATE_RESULT:
            showEvents();
            break;
      }
   }

   private static String soundLabel() {
      return soundOn ? "Sound: on" : "Sound: off";
   }

   private void showMenu(byte menuState, String text, String[] labels) {
      state = menuState;
      new ItemGrid(text, labels, 0, 60, labels.length, 1, 140).labelAlign = 1;
   }

   private void showMainMenu() {
      showMenu(STATE_MENU, null, new String[]{"Start", soundLabel(), "Help", "Exit"});
   }

   private void showCountries() {
      Image[] flags = new Image[4];
      for (int i = 0; i < flags.length; i++) {
         flags[i] = loadImage("/Image/flag/Q0" + (i + 1) + ".png");
      }
      state = STATE_COUNTRY;
      new ItemGrid(flags, 0, 100, 1, 4);
   }

   private void showEvents() {
      showMenu(STATE_EVENT, null, new String[]{"Hammer", "Javelin", "Swimming", "100 m", "Menu"});
   }

   /**
    * Starts event 0 to 3 with a new scene. In the races the player's country swims or runs in lane
    * 2 and the other three countries in lanes 0, 1 and 3.
    */
   private void startEvent(int index) {
      int[] lineup = new int[4];
      int other = 0;
      for (int lane = 0; lane < 4; lane++) {
         if (other == country) {
            other++;
         }
         lineup[lane] = lane == 2 ? country : other++;
      }
      eventIndex = index;
      switch (index) {
         case 0:
            hammer = new GameScreen();
            hammer.init(country);
            break;
         case 1:
            javelin = new GameScreen2();
            javelin.loadLevel(country);
            break;
         case 2:
            swimming = new RaceScene();
            swimming.init(lineup);
            break;
         case 3:
            sprint = new RunnerScene();
            sprint.load(TRACK_ORDER, lineup);
            break;
      }
      state = STATE_PLAYING;
   }

   /**
    * Called by the event being played once it is over: shows the player's rank and result, then
    * releases the event's images.
    */
   public static void requestState62() {
      HammerMidlet.canvas.showResult();
   }

   private void showResult() {
      int rank;
      String result;
      switch (eventIndex) {
         case 0:
            rank = hammer.hammerSprite.rank;
            result = formatScore(hammer.maxScore);
            hammer.release();
            break;
         case 1:
            rank = javelin.mainActor.rank;
            result = formatScore(javelin.bestScore);
            javelin.release();
            break;
         case 2:
            rank = swimming.player.rank;
            result = formatTime(swimming.seconds, swimming.hundredths);
            swimming.releaseImages();
            break;
         default:
            rank = sprint.player.rank;
            result = formatTime(sprint.seconds, sprint.hundredths);
            sprint.release();
            break;
      }
      showMenu(STATE_RESULT, "Rank " + rank + " Result " + result, new String[]{"OK"});
   }

   /**
    * True when the running MIDlet's MIDlet-Vendor has another 16-bit sum than the vendor the game
    * ships; the scenes then stop their step.
    */
   public static boolean verifyChecksum16() {
      String vendor = HammerMidlet.instance.getAppProperty("MIDlet-Vendor");
      int sum = 0;
      for (int i = 0; vendor != null && i < vendor.length(); i++) {
         sum += vendor.charAt(i);
      }
      return (sum & 0xFFFF) != VENDOR_SUM;
   }

   public static boolean isSelectKey(int key) {
      return key == -5 || key == KEY_NUM5;
   }

   public static InputStream openResource(Class owner, String path) throws IOException {
      InputStream in = owner.getResourceAsStream(path);
      if (in == null) {
         throw new IOException(path);
      }
      return in;
   }

   /**
    * Returns null when the image cannot be read.
    */
   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * Loads each animation id once: /Image/anim/N.png, a strip of frames of one width, and
    * /Image/anim/N.txt, which gives that width and the number of animations, then a line for each
    * animation: its frame count and the strip's frames in the order they play.
    */
   public static void preloadImages(int[] ids) {
      for (int i = 0; i < ids.length; i++) {
         int id = ids[i];
         if (animImages[id] != null) {
            continue;
         }
         try {
            InputStream in = openResource(GameCanvas.class, "/Image/anim/" + id + ".txt");
            animFrameWidths[id] = readNumber(in);
            animFrames[id] = new int[readNumber(in)][];
            for (int n = 0; n < animFrames[id].length; n++) {
               animFrames[id][n] = new int[readNumber(in)];
               for (int f = 0; f < animFrames[id][n].length; f++) {
                  animFrames[id][n][f] = readNumber(in);
               }
            }
            in.close();
            animImages[id] = loadImage("/Image/anim/" + id + ".png");
         } catch (IOException e) {
         }
      }
   }

   private static int readNumber(InputStream in) throws IOException {
      int c;
      do {
         c = in.read();
         if (c < 0) {
            throw new IOException("end of data");
         }
      } while (c < '0' || c > '9');
      int value = 0;
      for (; c >= '0' && c <= '9'; c = in.read()) {
         value = value * 10 + c - '0';
      }
      return value;
   }

   /**
    * Starts animation n of the sprite from its first frame.
    */
   public static void setAnimIndex(Sprite sprite, int n) {
      sprite.state = n;
      sprite.frame = 0;
      sprite.animDone = false;
   }

   /**
    * Draws the sprite's current frame with its top-left at (x, y), then steps one frame. The
    * animation loops, and animDone is true from the step that ends a loop until the next step.
    */
   public static void drawAnim(Graphics g, Sprite sprite, int x, int y) {
      int n = sprite.state;
      int i = 0;
      while (n >= animFrames[sprite.frames[i]].length) {
         n -= animFrames[sprite.frames[i]].length;
         i++;
      }
      int id = sprite.frames[i];
      int[] frames = animFrames[id][n];
      drawClipped(g, animImages[id], x, y, frames[sprite.frame] * animFrameWidths[id], 0, animFrameWidths[id], animImages[id].getHeight());
      sprite.frame++;
      sprite.animDone = sprite.frame >= frames.length;
      if (sprite.animDone) {
         sprite.frame = 0;
      }
   }

   /**
    * Draws the w x h part of img that starts at (srcX, srcY), with its top-left at (x, y).
    */
   public static void drawClipped(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
      g.drawRegion(img, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public static void drawImageDirect(Graphics g, Image img, int x, int y) {
      g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws text with the glyphs of img, each width px wide: the digits 0 to 9, then '.'; gap px
    * stand between glyphs.
    */
   public static void drawDigits(Graphics g, Image img, String text, int x, int y, int width, int gap) {
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         int glyph = c == '.' ? 10 : c - '0';
         drawClipped(g, img, x + i * (width + gap), y, glyph * width, 0, width, img.getHeight());
      }
   }

   /**
    * A distance in hundredths, 7423 giving "74.23".
    */
   public static String formatScore(int score) {
      return formatTime(score / 100, score % 100);
   }

   /**
    * Seconds and hundredths, 12 and 30 giving "12.30".
    */
   public static String formatTime(int seconds, int hundredths) {
      return seconds + (hundredths < 10 ? ".0" : ".") + hundredths;
   }

   public static int stringWidth(String text, Font font) {
      return font.stringWidth(text);
   }

   /**
    * Breaks text at its spaces into lines no wider than width; a word wider than that stands on a
    * line of its own.
    */
   public static String[] wrapText(String text, int width, Font font) {
      Vector lines = new Vector();
      String line = "";
      int start = 0;
      while (start < text.length()) {
         int end = text.indexOf(' ', start);
         if (end < 0) {
            end = text.length();
         }
         String word = text.substring(start, end);
         if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
            lines.addElement(line);
            line = word;
         } else {
            line = line.length() > 0 ? line + " " + word : word;
         }
         start = end + 1;
      }
      if (line.length() > 0) {
         lines.addElement(line);
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
