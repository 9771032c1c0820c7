/*
 * Lays out a scrollable grid of image cells or text labels, optionally headed by wrapped text, and
 * draws it with the selected cell highlighted. The selection is a flat index, row * columns + col.
 * topRow and visibleRows choose which rows are drawn, and scrollOffset shifts them for the clipped
 * auto-scroll in animate. handleKey moves the selection with keypad or direction codes and reports
 * select keys to the static listener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGrid {

   /**
    * Shared by every grid; it receives the index when a select key is pressed.
    */
   public static GameCanvas listener;
   public int cellWidth;
   public int cellHeight;
   public int itemCount;
   /**
    * Pixel shift applied to every row's y while animate scrolls; it resets to 0 each time a whole
    * row has scrolled.
    */
   public int scrollOffset;
   /**
    * topRow is the first row drawn; totalRows is itemCount divided by columns, rounded up.
    */
   public int topRow;
   public int totalRows;
   /**
    * Flat index row * columns + col. It can point past the last item into an empty trailing cell,
    * which getSelectedIndex reports as -1.
    */
   public int selected;
   public int visibleRows;
   public int originX;
   public int originY;
   public int columns;
   public Image[] images;
   public String[] labels;
   public boolean visible;
   public boolean active;
   public int animTick;
   /**
    * Value 1 centres each label across the full grid width; other values keep it at the cell's
    * left.
    */
   public byte labelAlign;
   /**
    * The grid shown last; only this grid draws its selection highlight.
    */
   public static ItemGrid focused;
   public String[] wrappedText;
   public boolean clipped;
   /**
    * Read by handleKey: when set, left and right stop at row edges and the selection does not jump
    * between the first and last item.
    */
   public boolean wrapAround;
   public boolean pulse;
   /**
    * When set, showing the grid recentres it horizontally, overriding the x passed in.
    */
   public boolean autoLayout;
   public int scrollStep;
   public int borderInset;
   public int labelColor;
   /**
    * Optional per-row boxes. When itemXs is set, images are drawn and highlighted in these boxes,
    * indexed by row, instead of in computed cells, and the black cell backgrounds are skipped.
    */
   public int[] itemXs;
   public int[] itemYs;
   public int[] itemWidths;
   public int[] itemHeights;

   /**
    * Builds a label grid. layout forces cellWidth to 35, so the given width is applied after it
    * and before the text is wrapped to gridWidth() - 16. For example, width 60 in 2 columns wraps
    * at 128 - 16 = 112 pixels. A null labels array gives an empty grid.
    */
   public ItemGrid(String text, String[] labels, int x, int y, int rows, int columns, int cellWidth) {
      this.selected = -1;
      this.active = true;
      this.wrappedText = null;
      this.autoLayout = true;
      this.scrollStep = 1;
      this.borderInset = 2;
      this.labelColor = 0;
      this.labels = labels;
      int count;
      if(this.labels == null) {
         count = 0;
      } else {
         count = this.labels.length;
      }

      this.layout(count, x, y, rows, columns);
      this.cellWidth = cellWidth;
      if(text != null) {
         this.wrappedText = GameCanvas.wrapText(text, this.gridWidth() - 16, GameCanvas.font);
      }

      this.reset();
      this.show();
   }

   /**
    * Builds an image grid with the default 35 by 19 cells; images must be non-null because its
    * length is read.
    */
   public ItemGrid(Image[] images, int x, int y, int rows, int columns) {
      this.selected = -1;
      this.active = true;
      this.wrappedText = null;
      this.autoLayout = true;
      this.scrollStep = 1;
      this.borderInset = 2;
      this.labelColor = 0;
      this.images = images;
      this.layout(this.images.length, x, y, rows, columns);
      this.reset();
      this.show();
   }

   private void centerHorizontally() {
      this.originX = (GameCanvas.screenWidth - this.gridWidth()) / 2;
   }

   /**
    * Example: 3 columns of 35 give 105 + 8 = 113.
    */
   private int gridWidth() {
      return this.cellWidth * this.columns + 8;
   }

   /**
    * Each text line reserves 14 pixels; e.g. 2 lines and 4 visible rows of 19 give 28 + 76 + 16 =
    * 120.
    */
   private int gridHeight() {
      int textHeight = 0;
      if(this.wrappedText != null) {
         textHeight = this.wrappedText.length * 14;
      }

      return textHeight + this.cellHeight * this.visibleRows + 16;
   }

   /**
    * Rows round up: 7 items in 3 columns give 7 / 3 = 2, and since 6 < 7, totalRows becomes 3.
    * columns must be non-zero for the division.
    */
   private void layout(int count, int x, int y, int rows, int columns) {
      this.originX = x;
      this.originY = y;
      this.visibleRows = rows;
      this.columns = columns;
      this.cellWidth = 35;
      this.cellHeight = 19;
      this.itemCount = count;
      this.totalRows = count / this.columns;
      if(this.totalRows * this.columns < count) {
         ++this.totalRows;
      }

   }

   private void reset() {
      this.topRow = 0;
      this.selected = 0;
   }

   /**
    * Forwards only the index to the listener's onMenuSelect; with no listener set, the selection
    * goes nowhere.
    */
   private void notifyListener(int action, int index) {
      if(listener != null) {
         listener.onMenuSelect(this, index);
      }

   }

   public final void show() {
      focused = this;
      this.setVisible(true);
   }

   private void setVisible(boolean visible) {
      if(this.autoLayout) {
         this.centerHorizontally();
      }

      this.visible = visible;
   }

   /**
    * Draws nothing when hidden. Each paint adds 70 to animTick, wrapping past 10000, which drives
    * the pulsing highlight. Rows topRow through topRow + visibleRows - 1 are drawn; cells past the
    * image or label arrays are skipped by index checks, and the clip is reset to the full screen
    * at the end.
    */
   public final void paint(Graphics g) {
      if(this.visible) {
         this.animTick += 70;
         if(this.animTick > 10000) {
            this.animTick = 0;
         }

         byte offset = 0;
         int textHeight;
         if(this.wrappedText == null) {
            textHeight = 0;
         } else {
            // Text lines are drawn 13 pixels apart, but 14 per line plus 2 are reserved above the
            // cells.
            textHeight = this.wrappedText.length * 14 + 2;
         }

         if(this.wrappedText != null) {
            g.setColor(16777215);

            for(int line = 0; line < this.wrappedText.length; ++line) {
               g.drawString(this.wrappedText[line], this.originX + 8, this.originY + 5 + line * 13, Graphics.TOP | Graphics.LEFT);
            }
         }

         if(this.clipped) {
            g.setClip(this.originX + 3, this.originY + 3, this.gridWidth() - 6, this.gridHeight() - 6);
         }

         for(int row = this.topRow; row < this.topRow + this.visibleRows; ++row) {
            for(int col = 0; col < this.columns; ++col) {
               int cellX = this.originX + this.cellWidth * col + offset;
               int cellY = this.originY + this.cellHeight * (row - this.topRow) + 0;
               int index = row * this.columns + col;
               if(this.images != null && index < this.images.length) {
                  if(this.itemXs == null) {
                     g.setColor(0);
                     // Default cell: a black box shrunk by borderInset with the image centred in
                     // it. For the selected item of the focused grid, a rounded frame is drawn 1
                     // pixel up and left of the box.
                     g.fillRect(cellX + 5, cellY + textHeight - this.scrollOffset + 5, this.cellWidth - this.borderInset, this.cellHeight - this.borderInset);
                     if(this.images[index] != null) {
                        GameCanvas.drawImageDirect(g, this.images[index], cellX + 5 + (this.cellWidth - this.images[index].getWidth() - 1) / 2, cellY + textHeight - this.scrollOffset + 5 + (this.cellHeight - this.images[index].getHeight() - 1) / 2);
                     }

                     if(this.selected == index && focused == this) {
                        if(this.pulse) {
                           // Pulse uses the same value for red and green, giving a yellow that
                           // cycles with animTick.
                           g.setColor(this.animTick % 255, this.animTick % 255, 0);
                        } else {
                           g.setColor(65280);
                        }

                        g.drawRoundRect(cellX + 0 + 4, cellY + textHeight - this.scrollOffset + 4, this.cellWidth, this.cellHeight, 3, 3);
                     }
                  } else {
                     if(this.images[index] != null) {
                        GameCanvas.drawImageDirect(g, this.images[index], this.itemXs[row] + (this.itemWidths[row] - this.images[index].getWidth() - 1) / 2 + 1, this.itemYs[row] + (this.itemHeights[row] - this.images[index].getHeight()) / 2 + 1);
                     }

                     if(this.selected == index && focused == this) {
                        if(this.pulse) {
                           g.setColor(this.animTick % 255, this.animTick % 255, 0);
                           g.drawRoundRect(this.itemXs[row] - 1, this.itemYs[row] - 1, this.itemWidths[row] + 2, this.itemHeights[row] + 2, 3, 3);
                        } else {
                           g.setColor(65280);
                        }

                        g.drawRoundRect(this.itemXs[row], this.itemYs[row], this.itemWidths[row], this.itemHeights[row], 3, 3);
                     }
                  }
               }

               if(this.labels != null) {
                  int labelOffset = 0;
                  if(this.labelAlign == 1 && index < this.labels.length) {
                     // Centres over cellWidth * columns rather than one cell, then moves 5 pixels
                     // left; e.g. a 45-pixel label over 3 columns of 35 gives (105 - 45) / 2 - 5 =
                     // 25.
                     labelOffset = (this.cellWidth * this.columns - GameCanvas.stringWidth(this.labels[index], GameCanvas.font)) / 2 - 5;
                  }

                  g.setColor(this.labelColor);
                  if(this.labelAlign == 1 && index < this.labels.length) {
                     labelOffset = (this.cellWidth * this.columns - GameCanvas.stringWidth(this.labels[index], GameCanvas.font)) / 2 - 5;
                  }

                  if(index < this.labels.length) {
                     g.drawString(this.labels[index], cellX + offset + 9 + labelOffset, cellY + textHeight - this.scrollOffset + 5, Graphics.TOP | Graphics.LEFT);
                  }
               }
            }
         }

         g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      }

   }

   /**
    * Returns -1 for an empty grid or a selection past the last item; e.g. with 7 items, selected 8
    * gives -1.
    */
   public final int getSelectedIndex() {
      return this.itemCount > 0 && this.selected < this.itemCount?this.selected:-1;
   }

   public final void handleKey(int key) {
      if(this.active) {
         // Any key that GameCanvas.isSelectKey accepts reports the current index, which can be -1.
         if(GameCanvas.isSelectKey(key) && (this.getSelectedIndex() >= 0 || this.getSelectedIndex() < this.itemCount)) {
            this.notifyListener(0, this.getSelectedIndex());
         }

         // Codes -1 to -4 act like keys 2, 8, 4 and 6. Right and left step the flat index by one;
         // down and up move it by a whole row.
         switch(key) {
         case -4:
         case Canvas.KEY_NUM6:
            // Right is allowed up to the last cell of the last row, even an empty one. Example
            // with 3 columns and wrapAround set: from 2, the step to 3 lands on column 0 and is
            // undone. Without wrapAround, stepping past the last cell goes back to 0 and the top.
            if(this.columns > 1) {
               if(this.selected < this.totalRows * this.columns - 1) {
                  ++this.selected;
                  if(this.wrapAround && this.selected % this.columns == 0) {
                     --this.selected;
                     return;
                  }
               } else if(!this.wrapAround) {
                  this.selected = 0;
                  this.topRow = 0;
                  return;
               }
            }
            break;
         case -3:
         case Canvas.KEY_NUM4:
            if(this.columns > 1) {
               if(this.selected >= 1) {
                  --this.selected;
                  if(this.wrapAround && this.selected % this.columns == this.columns - 1) {
                     ++this.selected;
                     return;
                  }
               } else if(!this.wrapAround) {
                  // Left from index 0 without wrapAround goes to the last item and scrolls so the
                  // last rows show; e.g. 5 rows with 3 visible gives topRow 2.
                  this.selected = this.itemCount - 1;
                  this.topRow = Math.max(0, this.totalRows - this.visibleRows);
                  return;
               }
            }
            break;
         case -2:
         case Canvas.KEY_NUM8:
            if(this.totalRows > 1) {
               // Down scrolls first, and only while rows remain below the view and the selection
               // sits at or below its middle; e.g. with 4 visible rows, view row 2 triggers it.
               // The selection then drops a row unless it is already in the last one.
               if(this.totalRows - this.topRow > this.visibleRows && this.selected / this.columns - this.topRow >= this.visibleRows / 2) {
                  ++this.topRow;
               }

               if(this.selected < (this.totalRows - 1) * this.columns) {
                  this.selected += this.columns;
                  return;
               }

               if(!this.wrapAround) {
                  this.selected = 0;
                  this.topRow = 0;
                  return;
               }
            }
            break;
         case -1:
         case Canvas.KEY_NUM2:
            if(this.totalRows > 1) {
               // Up mirrors down: the view scrolls back while the selection sits at or above its
               // middle row, then the selection rises a row unless it is already in the first.
               if(this.topRow > 0 && this.selected / this.columns - this.topRow <= this.visibleRows / 2) {
                  --this.topRow;
               }

               if(this.selected >= this.columns) {
                  this.selected -= this.columns;
                  return;
               }

               if(!this.wrapAround) {
                  this.selected = this.itemCount - 1;
                  this.topRow = Math.max(0, this.totalRows - this.visibleRows);
                  return;
               }
            }
         }
      }

   }

   /**
    * When clipped, scrolls the view down by scrollStep pixels per call until the last rows are in
    * view. With step 1 and cell height 19, one row passes every 19 calls.
    */
   public final void animate() {
      if(this.clipped && this.topRow < this.totalRows - this.visibleRows) {
         this.scrollOffset += this.scrollStep;
         if(this.scrollOffset >= this.cellHeight) {
            this.scrollOffset = 0;
            ++this.topRow;
         }
      }

   }

   static {
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
   }
}
