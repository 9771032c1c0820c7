/*
 * Runs a four-lane swimming race in which racers[2] is the player and the other three lanes are
 * computer swimmers, all driven by a phase value and per-sprite animation states. Each frame,
 * update() moves the computer racers, then the player, then advances the phase, and paint() draws
 * the scrolled pool from the same fields. The player's speed comes from keyPressed(): the key must
 * match the lane where helper1 appears, and keyReleased() clears the lock that the key press set.
 * init() has to run before update(), paint() or any key handler, because it creates the images and
 * sprites and ends by calling resetRace(). Racers take finishing ranks from nextOrder, and once
 * all four reach state 12 the race goes to phase 25 and hands control back through
 * GameCanvas.requestState62().
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceScene {

      /*
      動畫的播放階段
      20:等待
      21:各角色就位, 顯示開始文字
      22:遊戲運行中
      23:偷跑, 玩家離開畫面後重新開始
      25:比賽結束, 等待後離開
      */
      public static byte phase;
      
      //是否有按下右或左鍵
      public boolean rightLocked, leftLocked;
      
      // 幫手所在的位置, 0 1 為左, 2 3 為右
      public int chosenLane;
      
      // 捲軸所在位置
      public int scrollX;
      
      //所有選手的陣列
      public Sprite[] racers;
      
      //背景的圖
      public Image[] bgImages;
      
      //浮木的圖
      public Image[] buoyImages;
      
      //操作介面背景的圖
      public Image uiBgImage;
      
      //旗子的圖
      public Image flagImage;
      
      //倒數時的文字
      public Image startTextImage;
      
      //秒數的圖
      public Image timeImage;
      
      //幫手
      public Sprite helper1, helper2;
      
      //是否要顯示幫手
      public boolean showHelper1, showHelper2;
      
      //各區塊要顯示的背景圖的編號
      public int[] segmentPattern;
      
      //各段要顯示的浮木編號
      public int[] buoyPattern;
      
      /**
       * A single generator shared by every RaceScene, used for start delays, helper lanes and
       * computer sprint choices.
       */
      public static Random random = new Random();  

      //捲軸可捲動的長度
      public int trackLength;
      
      //遊戲中的timer
      public int timer;
      
      //比賽時間的秒數與小數
      public int seconds, hundredths;
      
      /**
       * The same object as racers[2], created in init(); updatePlayer() moves it and keyPressed()
       * changes its speed.
       */
      public Sprite player;
      
      //紀錄結束順序
      public int nextOrder;
      
      /**
       * 建構子
       */
      public RaceScene() 
      {
    	  //不同的區塊背景編號
    	  segmentPattern = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2};
    	  
    	  //浮木的圖片編號
    	  buoyPattern = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
      }
      
      /**
       * 重設整個比賽, 各角色回到起點並隨機設定起跑延遲
       */
      private void resetRace() {
             // When GameCanvas.verifyChecksum16() returns true, the reset is skipped and every
             // field keeps its previous value.
             if (GameCanvas.verifyChecksum16()) {
                   return;
             }
             for (int i = 0; i < 4; i++) {
                  // Starting positions step left and down by lane; for example lane 3 starts at x
                  // = 42 - 21 = 21 and y = 67 + 81 = 148.
                  racers[i].x = 42 - i * 7;
                  racers[i].y = 67 + i * 27;
                  racers[i].trackX = 0;
                  // The remainder of nextInt() by 10 lies in -9..9, so its absolute value plus 5
                  // gives a delay of 5 to 14 frames, which updateComputer() counts down in state
                  // 1.
                  racers[i].startDelay = Math.abs(random.nextInt() % 10) + 5;
           		  // Only the player uses viewX, through updateScroll(), so only lane 2 gets a
           		  // starting screen offset.
           		  if (i == 2)
           			  racers[2].viewX = 28;
           		  setAnim(racers[i], 0);          
             }
             nextOrder = 1;
             seconds = 0;
             showHelper2 = showHelper1 = false;
             hundredths = timer = scrollX = 0;
             // A value of -1 means no helper lane has been chosen yet, so a key press only sets
             // the lock flags and shows no helper.
             chosenLane = -1;           
             phase = 20;
      }
      
      /**
       * 起始化圖片與選手
       */
      public final void init(int[] chosenAnims) 
      {
    	     //背景
             bgImages = new Image[4];
             for (int i = 0; i < bgImages.length; i++) {
                  // Four backgrounds are loaded: segmentPattern uses indices 0 to 2, and paint()
                  // draws index 3 as the overlay at the end of the track.
                  bgImages[i] = GameCanvas.loadImage("/Image/swim/runBg" + i + ".png");
             }
             
             //介面背景
             uiBgImage = GameCanvas.loadImage("/Image/run/UiBg.png");
             
             //旗子
             flagImage = GameCanvas.loadImage("/Image/flag/Q0" + (GameCanvas.country + 1) + ".png");
             
             //秒數圖片
             timeImage = GameCanvas.loadImage("/Image/time.png");
             
             //開始的文字
             startTextImage = GameCanvas.loadImage("/Image/startText.png");
             
             //浮木圖片 
             buoyImages = new Image[2];
             buoyImages[0] =GameCanvas.loadImage("/Image/swim/redBuoy.png");
             buoyImages[1] = GameCanvas.loadImage("/Image/swim/yellowBuoy.png");
             
             racers = new Sprite[4];
             	
             //配置選手角色
             for (int i = 0; i < 4; i++) {
                 if (i == 2)
                 {
                     // Lane 2 is always the player, so the same sprite is also kept in the player
                     // field for direct access.
                     player = createRacer(chosenAnims[2], 2);
                     racers[2] = player;
                     continue;
                 } 
                 racers[i] = createRacer(chosenAnims[i], i);
            }
            trackLength = 0;
            for (int i = 0; i < segmentPattern.length; i++)
            {
                // trackLength is the summed width of all segments minus one screen. For example,
                // 13 segments 100 px wide on a 240 px screen give 1060.
                trackLength += bgImages[segmentPattern[i]].getWidth();
            }
            // Removing one screen width makes scrollX = trackLength line up the right edge of the
            // last segment with the right edge of the screen.
            trackLength -= GameCanvas.screenWidth;
            
            //幫手1
            helper1 = new Sprite(); 
            // helper1 is drawn in update() and paint() from states 0 to 7: an even state 2*lane
            // means the helper is waiting, and 2*lane + 1 means it was hit.
            helper1.frames = new int[]{6, 7};
            GameCanvas.preloadImages(helper1.frames);
            helper1.y = 50;
    		showHelper1 = false;
    		setAnim(helper1, 0);
    		
    		//幫手2
    		helper2 = new Sprite();
    		helper2.frames = new int[]{6, 7};	            	
            GameCanvas.preloadImages(helper2.frames);
            helper2.y = 50;
    		// resetRace() needs racers, helper1 and helper2 to exist, so it runs last.
    		resetRace();
      }
      
      /**
       * 新增選手角色
       * @param chosenAnim 角色的編號
       * @param index 賽道的編號
       * @return 新的選手
       */
      private static Sprite createRacer(int chosenAnim, int index) 
      {
    	     Sprite sprite = new Sprite();
             sprite.lane = index;
             // Every option shares the first and last frame ids and differs only in the middle
             // one. sprintChance is the percent chance that updateComputer() picks speed 6 instead
             // of 4. A chosenAnim outside 0..3 matches no case, and frames and sprintChance keep
             // their default values.
             switch (chosenAnim)  {
             case 0:
                   sprite.frames = new int[]{24, 25, 29};
                   sprite.sprintChance = 50;
                   break;
             case 1:
                   sprite.frames = new int[]{24, 26, 29};
                   sprite.sprintChance = 40;
                   break;
             case 2:
                   sprite.frames = new int[]{24, 27, 29};
                   sprite.sprintChance = 45;
                   break;
             case 3:
                   sprite.frames = new int[]{24, 28, 29};
                   sprite.sprintChance = 45;
                   break;
             }
             GameCanvas.preloadImages(sprite.frames);
             return sprite;
      }
      
      /**
       * 釋放圖片
       */
      public final void releaseImages() {
             // Only the image fields are cleared. The sprites, and the frames loaded by
             // GameCanvas.preloadImages(), are left alone.
             bgImages = null;
             uiBgImage = null;
             flagImage = null;
             timeImage = null;
             buoyImages = null;
             startTextImage = null;
             System.gc();
      }
      
      /**
       * 玩家角色移動與動畫的播放邏輯
       */
      private void updatePlayer()
      {
            // Player states follow the same stroke sequence as updateComputer(), but the start
            // comes from input, and outbound moves also scroll the view through updateScroll().
            switch (player.state)
            {
                case 1: //就緒
                    // Any key press in the ready state starts the stroke. If the countdown (phase
                    // 21) is still running, it counts as a false start and update() switches to
                    // phase 23.
                    if (leftLocked || rightLocked)
                    { 
                        if (phase == 21)
                        { 
                            phase  = 23;
                        }
                        rightLocked = false;
                        leftLocked = false;
                        // 13 is the speed of the dive, used through states 2 to 5, after which the
                        // stroke speed of 6 or 4 applies.
                        player.speed = 13;
                        setAnim(player, 2);
                    }
                    return;
                case 2: //第一下
                    if (player.animDone)
                    {
                        setAnim(player, 3);
                    }

                    // The animation can still advance before the race starts, but the position
                    // only changes during phase 22.
                    if (phase != 22)
                    { 
                        return;
                    }

                    player.trackX += player.speed;
                    // x and trackX grow together. If updateScroll() reports that the view is
                    // locked, scrollX grows by the same amount, so the player stays at the same
                    // screen x while the pool moves past.
                    player.x += player.speed;
                    if (updateScroll())
                    {
                        scrollX += player.speed;
                        return;
                    }
                    break;
                case 3: //第二下
                	// In states 3 and 4 the sprite sinks 3 px per frame, and in state 5 it rises 2
                	// px per frame, which gives the dive its arc.
                	player.y += 3;
                    if (player.animDone)
                    {
                        setAnim(player, 4);
                    }

                    if (phase != 22)
                    { 
                        return;
                    }

                    player.trackX += player.speed;
                    player.x += player.speed;
                    if (updateScroll())
                    {
                        scrollX += player.speed;
                        return;
                    }
                    break;
                case 4: //第三下
                	player.y += 3;
                    if (player.animDone)
                    {
                        setAnim(player, 5);
                    }

                    if (phase != 22)
                    { 
                        return;
                    }

                    player.trackX += player.speed;
                    player.x += player.speed;
                    if (updateScroll())
                    {
                        scrollX += player.speed;
                        return;
                    }
                    break;
                case 5: //第四下
                	player.y -= 2;
                    if (phase != 22)
                    { 
                        return;
                    }
                    if (updateScroll()){scrollX += player.speed;}

                    player.trackX += player.speed;
                    player.x += player.speed;
                    if (player.animDone)
                    {
                        player.speed = 6;
                        // At the end of the dive the first helper target is picked: lanes 0 and 1
                        // put helper1 at x = 0 * 156 + 10 = 10 (left), and lanes 2 and 3 at 1 *
                        // 156 + 10 = 166 (right). The even state 2*chosenLane waits for the
                        // matching key.
                        chosenLane = Math.abs(random.nextInt()) % 4;
                        setAnim(helper1, chosenLane * 2);
                        helper1.x = chosenLane / 2 * 156 + 10;
                        showHelper1 = true;
                        setAnim(player, 6);
                    } 
                    break;
                case 6: //衝刺
                    // The turn point depends on the lane. For lane 2 it is trackLength + 42 - 14 +
                    // 30 = trackLength + 58, so with trackLength 1060 the player turns at trackX
                    // 1118. trackX is clamped there so that no racer overshoots.
                    if (player.trackX >= (trackLength + 42 - player.lane * 7) + 30)
                    {
                        player.trackX = (trackLength + 42 - player.lane * 7) + 30;
                        setAnim(player, 7);
                        return;
                    }

                    player.trackX += player.speed;
                    player.x += player.speed;
                    if (updateScroll())
                    {
                        scrollX += player.speed;
                        return;
                    }
                    break;
                case 7: //轉身
                    if (player.animDone)
                    {
                        setAnim(player, 8);
                    } 
                    break;
                case 8: //回程  
                    // On the way back, every movement is subtracted, scrolling included, so the
                    // view runs back toward scrollX 0.
                    player.trackX -= player.speed;
                    player.x -= player.speed;
                    if (updateScroll())
                    {
                        scrollX -= player.speed;
                    }

                    if (player.animDone)
                    {
                        setAnim(player, 9);
                    }
                    break;
                case 9: //游回終點
                    // The finish line is the lane's start x plus 30. For lane 2 that is 42 - 14 +
                    // 30 = 58, and x is snapped to it before the finished state 12 is set.
                    if (player.x <= (42 - player.lane * 7) + 30)
                    {
                        // The rank is assigned only once, in arrival order, because nextOrder
                        // starts at 1 and is incremented on each first arrival.
                        if (player.rank == -1)
                        {
                            player.rank = nextOrder++;
                        }

                        // After the player finishes, both helpers are hidden, so the key prompts
                        // stop.
                        showHelper1 = showHelper2 = false;
                        player.x = (42 - player.lane * 7) + 30;
                        setAnim(player, 12);
                        return;
                    }

                    player.trackX -= player.speed;
                    player.x -= player.speed;
                    if (updateScroll())
                    {
                        scrollX -= player.speed;
                        return;
                    }
                    break;
            }
      }
      
      /**
       * 電腦角色移動與動畫的播放邏輯
       */
      private void updateComputer(Sprite racer)
      {
           switch (racer.state)
            {
                case 1: //就緒
                    // startDelay is decremented on every call while the racer is in state 1, in
                    // any phase. The stroke begins on the first phase-22 frame on which the count
                    // is at or below zero.
                    if (phase == 22 && racer.startDelay <= 0)
                    { 
                        setAnim(racer, 2);
                        racer.speed = 13;
                    }

                    --racer.startDelay;
                    break;
                case 2: //第一下                     
                    // Computer racers never scroll the view. Their screen position is x - scrollX,
                    // so they drift relative to the player while the view follows the player.
                    racer.trackX += racer.speed;
                    racer.x += racer.speed;
                    if (racer.animDone)
                    {
                        setAnim(racer, 3);
                    }
                    break;
                case 3: //第二下
                    racer.trackX += racer.speed;
                    racer.y += 3;
                    racer.x += racer.speed;
                    if (racer.animDone)
                    {
                        setAnim(racer, 4);
                    }
                    break;
                case 4: //第三下
                    racer.trackX += racer.speed;
                    racer.y += 3;
                    racer.x += racer.speed;
                    if (racer.animDone)
                    {
                        setAnim(racer, 5);
                    }
                    break;
                case 5: //第四下
                    racer.trackX += racer.speed;
                    racer.y -= 2;
                    racer.x += racer.speed;
                    if (racer.animDone)
                    {
                        racer.speed = 6;
                        setAnim(racer, 6);
                    }
                    break;
                case 6: //衝刺
                    if (racer.trackX >= (trackLength + 42 - racer.lane * 7) + 30)
                    {
                        racer.trackX = (trackLength + 42 - racer.lane * 7) + 30;
                        setAnim(racer, 7);
                        return;
                    }

                    racer.trackX += racer.speed;
                    racer.x += racer.speed;
                    if (racer.animDone)
                    {
                        // Each time the stroke animation finishes, a new speed is rolled. With
                        // sprintChance 50, the values 0 to 49 out of 0 to 99 give speed 6, and the
                        // rest give speed 4.
                        if (Math.abs(random.nextInt() % 100) < racer.sprintChance)
                        {
                            racer.speed = 6;
                            return;
                        }

                        racer.speed = 4;
                    }
                    break;
                case 7: //轉身
                    if (racer.animDone)
                    {
                        setAnim(racer, 8);
                    }
                    break;
                case 8: //回程  
                    racer.trackX -= racer.speed;
                    racer.x -= racer.speed;
                    if (racer.animDone)
                    {
                        setAnim(racer, 9);
                    }
                    break;
                case 9: //游回終點
                    if (racer.x <= (42 - racer.lane * 7) + 30)
                    {
                        if (racer.rank == -1)
                        {
                            racer.rank = nextOrder++;
                        }

                        racer.x = (42 - racer.lane * 7) + 30;
                        setAnim(racer, 12);
                        return;
                    }

                    racer.trackX -= racer.speed;
                    racer.x -= racer.speed;
                    if (racer.animDone)
                    {
                        if (Math.abs(random.nextInt() % 100) < racer.sprintChance)
                        {
                            racer.speed = 6;
                            return;
                        }

                        racer.speed = 4;
                    }
                    break;
            }
      }
      
      /**
       * 比賽運行
       */
      public final void update() 
      {
            int i; 
            // Computers are updated before the player, so if both arrive in the same frame, a
            // computer takes the lower rank number.
            for (i = 0; i < 4; ++i)
            {
                if (i != 2)
                {
                    // 0 1 3 移動
                    updateComputer(racers[i]);
                }
            }

            updatePlayer(); 
            switch (phase)
            {
                case 20: //選手進場的等待
                	// The post-increment moves to phase 21 on the 22nd call, when timer is 21
                	// before the test.
                	if( timer++ >20 )
                	{
                		timer=0; 
                		phase = 21;
                	}
                    break;
                case 21: //等待各就緒
                	// In phase 21 the timer is advanced by paint(), not here. Until it reaches 15,
                	// every racer is put into the ready state 1, and setAnim() is skipped for a
                	// racer already in state 1 so that its animation is not restarted.
                	if( timer < 15 )
                	{
                		for (int r = 0; r < racers.length; r++)
	                    {
	                        if (racers[r].state != 1)
	                        {
	                            setAnim(racers[r], 1);
	                        }
	                    }
                	}
                	else
                	{
                		phase = 22;
                	}
                    break;
                case 22: //比賽開始運行
                	updateTimer();
                    // If the player is still in state 1 after 4 seconds, the lock is set on their
                    // behalf, and the next updatePlayer() starts the stroke. In phase 22 this does
                    // not count as a false start.
                    if (seconds >= 4 && player.state == 1)
                    {
                        leftLocked = true;
                    }

                    if (helper1.animDone)
                    {
                        // Once the helper's animation finishes, an odd (hit) state moves it to a
                        // new random lane. An even (waiting) state means no matching key came in
                        // time, so the player drops to speed 4.
                        switch (helper1.state)
                        {
                            case 1: //按中後, 換到下一個位置                               
                            case 3:
                            case 5:
                            case 7:
                                chosenLane = Math.abs(random.nextInt()) % 4;
                                setAnim(helper1, chosenLane * 2);
                                helper1.x = chosenLane / 2 * 156 + 10;
                                break;
                            case 0: //沒按中, 減速
                            case 2:
                            case 4:
                            case 6:
                                player.speed = 4;
                                break;
                        }
                    }
                    // helper2 marks a wrong key and is hidden as soon as its animation finishes.
                    if (helper2.animDone && showHelper2)
                    {
                        showHelper2 = false;
                    }

                    //限制捲軸範圍
                    if (scrollX >= trackLength)
                    {
                        // updatePlayer() can push scrollX past either end, so it is clamped to
                        // 0..trackLength here, after the player moves.
                        scrollX = trackLength;
                    }
                    if (scrollX <= 0)
                    {
                        scrollX = 0;
	                }
	
	                int finishedCount;
	                for (i = finishedCount = 0; i < 4; ++i)
	                {
	                    if (racers[i].state == 12)
	                    {
	                        ++finishedCount;
	                    }
	                }
	
	                // 四人都抵達終點後, 設定名次的動畫
	                if (finishedCount >= 4)	
	                {
	                    // Only ranks 1 and 3 get a different closing animation; ranks 2 and 4 stay
	                    // in state 12.
	                    for (i = 0; i < 4; ++i)
	                    {
	                        if (racers[i].rank == 1)
	                        {
	                            setAnim(racers[i], 10);
	                            continue;
	                        }
	
	                        if (racers[i].rank == 3)
	                        {
	                            setAnim(racers[i], 11);
	                        }
	                    }
	                    timer = 0; 
	                    phase = 25;
	                    return;
	                }
	                break;
	            case 23: //偷跑後的選手離場
	                // After a false start, the player is pushed right 15 px per frame until it is
	                // 50 px past the screen edge, and then the whole race is reset to phase 20.
	                if (player.x < GameCanvas.screenWidth + 50)
	                {
	                    player.x += 15;
	                    return;
	                }
	                resetRace();
	                break; 
                case 25: //比賽結束
                	// timer keeps counting after it passes 20, so GameCanvas.requestState62() is
                	// called on every update from the 22nd frame of phase 25 onward.
                	if( timer++ >20 )
                	{
                		GameCanvas.requestState62();
                	}
                    break;
            }
      }
      
      /**
       * 設定players的動畫ID
       * @param sprite 要設定的角色
       * @param state 動畫的編號
       */
      private static void setAnim(Sprite sprite, int state)
      {
    	  GameCanvas.setAnimIndex(sprite, state); 
      }
      
      /**
       * 比賽的畫面繪圖
       */
      public final void paint(Graphics graphics) {
             int segmentX = 0;
             int trackNo;	//浮木的編號	 
             // The draw order is background, buoys and racers, end overlay, bottom bar, helpers,
             // then text, so later items cover earlier ones.
             graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
             
             //背景圖
             for ( int seg = 0; seg < segmentPattern.length; ++seg) 
             {
                   // Segments are placed end to end at their own widths, offset by scrollX. After
                   // this loop, segmentX holds the full track width.
                   graphics.drawImage(bgImages[segmentPattern[seg]], segmentX - scrollX, 0, Graphics.TOP | Graphics.LEFT);
                   segmentX += bgImages[segmentPattern[seg]].getWidth();
             }
             
             //第一條賽道的浮木
             int buoyX;	
             for (buoyX = 0, trackNo = 0; trackNo < buoyPattern.length; ++trackNo)
             {
                 // The top buoy row always draws the yellow buoy image, but it is spaced by the
                 // widths from buoyPattern.
                 graphics.drawImage(buoyImages[1],  54 + buoyX - scrollX, 72, Graphics.TOP | Graphics.LEFT);
                 buoyX += buoyImages[buoyPattern[trackNo]].getWidth();
             }
             
             //畫面位置 由前到後
             int[] sortedY = new int[racers.length];
             //谁在前面
             int[] drawOrder = new int[racers.length];
             
             int idx; 
             for (idx = 0; idx < sortedY.length; ++idx)
             {
            	 sortedY[idx] = racers[idx].y;
                 drawOrder[idx] = idx;
             }
             int tmp; 
             int i;
             for (idx = 1; idx < sortedY.length - 1; ++idx)
             {
            	 int minY = sortedY[idx];
            	 tmp = drawOrder[idx];
            	 
                 int minIndex = idx;

                 for ( i = idx + 1; i < sortedY.length; ++i)
                 {
                     if (sortedY[i] < minY) {
                    	 minY = sortedY[i];
                    	 tmp = drawOrder[i];
                         minIndex = i;
                    }
                 }

                 sortedY[minIndex] = sortedY[idx];
                 sortedY[idx] = minY;
                 drawOrder[minIndex] = drawOrder[idx];
                 drawOrder[idx] = tmp;
             } 
             
             //選手與各泳道的浮木
             int[] laneOffsets = new int[4];
             for (idx = 0; idx < drawOrder.length; ++idx)
             {
            	 int buoyNo;
     	        
            	 // Each racer is drawn first and its own lane's buoy row after it, so the buoys
            	 // cover the lower part of the swimmer.
            	 GameCanvas.drawAnim(graphics, racers[idx], racers[idx].x - scrollX, racers[idx].y);
                 for ( buoyNo = 0; buoyNo < buoyPattern.length; ++buoyNo)
                 {
                     // Each lane's row starts 5 px further left and 24 px lower than the row
                     // above. Lane 1, for example, starts at x 44 - scrollX and y 118, and each
                     // buoy advances by the width of the previous one.
                     graphics.drawImage(buoyImages[buoyPattern[buoyNo]], -5 * idx + 49 + laneOffsets[idx] - scrollX, 94 + idx * 24, Graphics.TOP | Graphics.LEFT);
                     laneOffsets[idx] += buoyImages[buoyPattern[buoyNo]].getWidth();
                 }
             }
             
             //終點的背景
             int endWidth = bgImages[3].getWidth();

             // The end overlay is right-aligned to the end of the track, so it covers the last
             // part of the final segment.
             graphics.drawImage(bgImages[3], segmentX - scrollX - endWidth, 0, Graphics.TOP | Graphics.LEFT);
             
             // The bar is aligned to the bottom of the screen, and the clock and flag are placed
             // relative to its top edge.
             int barY = GameCanvas.screenHeight - uiBgImage.getHeight();
             
             //底板
             graphics.drawImage(uiBgImage,  0, barY,  Graphics.TOP | Graphics.LEFT);
             
             //目前秒數
             GameCanvas.drawDigits(graphics, timeImage, GameCanvas.formatTime(seconds, hundredths), 107, barY + 10, 9, 0);
             
             //旗子
             graphics.drawImage(flagImage, 14, barY + 17, Graphics.TOP | Graphics.LEFT);
             
             //顯示幫手
             if (showHelper1) 
             {
                   GameCanvas.drawAnim(graphics, helper1, helper1.x, helper1.y);
             }
             if (showHelper2) 
             {
            	 GameCanvas.drawAnim(graphics, helper2, helper2.x, helper2.y);
             }
             
             //倒數時刻
             if (phase == 21)
             {
            	 
            	 if (timer < 10) //第一段開始文字
                    {
                        // startTextImage is read as strips of 49 x 17 px stacked vertically: the
                        // strip at 0 is the first cue, the one at 17 the second, and the one at 34
                        // the false-start text.
                        GameCanvas.drawClipped(graphics, startTextImage, (GameCanvas.screenWidth - startTextImage.getWidth()) / 2, 60, 0, 0, 49, 17);
                    }
                    else if (timer > 13 && timer < 16) //第二段開始文字
                    {
                    	GameCanvas.drawClipped(graphics, startTextImage, (GameCanvas.screenWidth - startTextImage.getWidth()) / 2, 60, 0, 17, 49, 17);
                    } 
            	 // This increment is the only thing that advances timer in phase 21. It ends phase
            	 // 21 when update() sees 15, so the second cue appears only while timer is 14.
            	 timer++; 
             }
             
             //偷跑
             if (phase == 23)
             {
            	GameCanvas.drawClipped(graphics, startTextImage, (GameCanvas.screenWidth - startTextImage.getWidth()) / 2, 60, 0, 34, 49, 17);
             }
      }
           
      /**
       * 檢查玩家輸入
       * @param keyCode 按鍵代碼
       */
      public final void keyPressed(int keyCode) {
            // Keys count until the race is over, so a key pressed during the countdown (phase 21)
            // is a false start.
            if (phase > 22)
                  return;

            switch (keyCode) {
            // Keys 1 and 4 answer lanes 0 and 1, keys 3 and 6 answer lanes 2 and 3.
            case Canvas.KEY_NUM1: // 左- 配合 chosenLane 0 1
                  // While a right key is still held, left keys are ignored until keyReleased()
                  // clears the lock, and the same rule holds the other way around.
                  if (rightLocked)
                        break;

                  // If helper1 is already in this key's hit state, the press is ignored, so
                  // holding or repeating the key cannot score twice.
                  if (helper1.state == 1) {
                    return;
                  }

                  leftLocked = true;
                  // A hit always sets helper1 to the state 2*lane + 1 for this key's lane. Keys 1,
                  // 4, 3 and 6 hit lanes 0, 1, 2 and 3 through states 1, 3, 5 and 7. update() then
                  // moves the helper to a new lane when that animation ends.
                  if (chosenLane == 0) {
                	  player.speed = 6;
                	  setAnim(helper1, 1);
                	  break;
                  } 
                  // A wrong key after a lane has been chosen shows helper2 on the pressed side, at
                  // x 10 for left keys, and slows the player to 4. For example, pressing 1 while
                  // chosenLane is 1 counts as a miss.
                  if (chosenLane != -1) {
                	  helper2.x = 10;
                	  showHelper2 = true;
                	  player.speed = 4;
                	  setAnim(helper2, 8);
                  }
                  break;
            case Canvas.KEY_NUM3: // 右- 配合 chosenLane 2 3
                  if (leftLocked)
                        break;

                  if (helper1.state == 5) {
                    return;
                  }

                  rightLocked = true;
                  if (chosenLane == 2) {
                	  player.speed = 6;
                	  setAnim(helper1, 5);
                	  break;
                  }
                  if (chosenLane != -1) {
                	  helper2.x = 166;
                	  showHelper2 = true;
                	  player.speed = 4;
                	  setAnim(helper2, 8);
                  }
                  break; 
            case Canvas.KEY_NUM4: // 左- 配合 chosenLane 0 1
                  if (rightLocked)
                        break;

                  if (helper1.state == 3) {
                    return;
                  }

                  leftLocked = true;
                  if (chosenLane == 1) {
                	  player.speed = 6;
                	  setAnim(helper1, 3);
                	  break;
                  }
                  if (chosenLane != -1) {
                	  helper2.x = 10;
                	  showHelper2 = true;
                	  player.speed = 4;
                	  setAnim(helper2, 8);
                  }
                  break;
            case Canvas.KEY_NUM6: // 右- 配合 chosenLane 2 3
                  if (leftLocked)
                        break;

                  if (helper1.state == 7) {
                    return;
                  }

                  rightLocked = true;
                  if (chosenLane == 3) {
                	  player.speed = 6;
                	  setAnim(helper1, 7);
                	  break;
                  }
                  if (chosenLane != -1) {
                	  helper2.x = 166;
                	  showHelper2 = true;
                	  player.speed = 4;
                	  setAnim(helper2, 8);
                  }
                  break; 
            }
      }
      
      public final void keyReleased() {
            if (GameCanvas.verifyChecksum16())
            {
                return;
            }

            // Releasing any key clears both locks. This lets the other side's keys work again and
            // lets a new press start the stroke from state 1.
            rightLocked = false;
            leftLocked = false;
      }
      
      /**
       * 時間更新
       */
      private void updateTimer() {
            if (player.state == 12) {
                  return;
            }

            // hundredths steps 10 per frame, so seconds gains one every 10 frames and hundredths stays
            // at 0..90. The clock stops once the player has reached state 12.
            hundredths += 10;
            if (hundredths >= 100) {
                  ++seconds; 
                  hundredths = 0;
            } 
      }
      
      /**
       * View視點的捲動
       * @return 視點已到定位, 需要捲動背景
       */
      private boolean updateScroll() {
            // On the way out, viewX moves the player across the screen until it reaches
            // screenWidth / 2 - 20, and after that the caller scrolls instead. On a 240 px screen,
            // starting from 28 at speed 13, it passes 100 after six calls, and the seventh returns
            // true.
            if (player.state < 7) {
                  if (player.viewX >= GameCanvas.screenWidth / 2 - 20)
                        return true;
                  player.viewX += player.speed;
            } else {
                  // On the way back the test is against screenWidth / 2 + 20. A viewX left near
                  // the outbound limit is already below it, so scrolling continues at once.
                  if (player.viewX <= GameCanvas.screenWidth / 2 + 20)
                        return true;
                  player.viewX -= player.speed;
            }
            return false;
      }
}
