/*
 * Walks the main menu, the sound toggle, help, the country grid and the event menu through the
 * running MIDlet. Then it builds grids by hand to check how keys wrap a selection. Phone.choose
 * presses 8 until the wanted item is selected, so these tests rest on the order of the menu items.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menus through the real MIDlet and canvas. Each test starts and ends on the main menu.
 */
public class MenuTest {

   @BeforeClass
   public static void start() {
      Phone.start(Phone.SHIPPED);
   }

   @Test
   public void startShowsTheMainMenuWithTheMusicOn() {
      // 10 is STATE_MENU, set by showMainMenu in the constructor of the shown canvas.
      assertEquals(10, Phone.canvas.state);
      assertArrayEquals(new String[]{"Start", "Sound: on", "Help", "Exit"}, ItemGrid.focused.labels);
      assertEquals(Player.STARTED, Phone.canvas.music.player.getState());
   }

   @Test
   public void soundTurnsTheMusicOffAndOn() {
      Phone.choose(1);
      assertFalse(GameCanvas.soundOn);
      assertEquals("Sound: off", ItemGrid.focused.labels[1]);
      assertNotEquals(Player.STARTED, Phone.canvas.music.player.getState());
      Phone.choose(1);
      assertTrue(GameCanvas.soundOn);
      assertEquals(Player.STARTED, Phone.canvas.music.player.getState());
   }

   @Test
   public void helpScrollsUntilSelectGoesBack() {
      Phone.choose(2);
      ItemGrid help = ItemGrid.focused;
      assertTrue(help.clipped);
      // No key scrolls help: in STATE_HELP each frame animates the focused grid, so topRow grows
      // alone.
      Phone.waitFor(() -> help.topRow > 0);
      Phone.press(Canvas.KEY_NUM5);
      assertEquals(10, Phone.canvas.state);
   }

   @Test
   public void theCountryPickedIsThePlayersOnTheEventMenu() {
      Phone.choose(0);
      assertEquals(4, ItemGrid.focused.images.length);
      // Each KEY_NUM6 moves one flag on, so two presses and 5 pick country 2.
      Phone.press(Canvas.KEY_NUM6);
      Phone.press(Canvas.KEY_NUM6);
      Phone.press(Canvas.KEY_NUM5);
      assertEquals(2, GameCanvas.country);
      assertArrayEquals(new String[]{"Hammer", "Javelin", "Swimming", "100 m", "Menu"}, ItemGrid.focused.labels);
      Phone.choose(4);
      assertEquals(10, Phone.canvas.state);
   }

   @Test
   public void gridsWithRowsToSpareWrapToTheirLastItemAndStillPaint() {
      Graphics screen = Image.createImage(240, 320).getGraphics();
      Image[] flags = new Image[4];
      for (int i = 0; i < flags.length; i++) {
         flags[i] = Image.createImage(8, 8);
      }
      // The canvas paints the focused grid under its own lock, so these grids are never shown.
      synchronized (Phone.canvas) {
         // Each new ItemGrid becomes ItemGrid.focused, so the menu is kept here to be shown again
         // in finally.
         ItemGrid menu = ItemGrid.focused;
         try {
            ItemGrid grid = new ItemGrid(flags, 0, 0, 3, 2);
            // KEY_NUM2 on item 0 wraps to the last flag, index 3, and topRow stays 0 because rows
            // are to spare.
            Phone.canvas.keyPressed(Canvas.KEY_NUM2);
            assertEquals(3, grid.selected);
            assertEquals(0, grid.topRow);
            grid.paint(screen);
            grid = new ItemGrid(new Image[]{flags[0], flags[1]}, 0, 0, 2, 2);
            // With two images, KEY_NUM4 wraps back from 0 to index 1.
            Phone.canvas.keyPressed(Canvas.KEY_NUM4);
            assertEquals(1, grid.selected);
            assertEquals(0, grid.topRow);
            grid.paint(screen);
            // A text grid with fewer labels than cells must paint as well.
            new ItemGrid(null, new String[]{"Hammer", "Javelin", "Menu"}, 0, 0, 2, 2, 60).labelAlign = 1;
            ItemGrid.focused.paint(screen);
         } finally {
            // show refocuses the main menu for later tests and for the frame loop.
            menu.show();
         }
      }
   }
}
