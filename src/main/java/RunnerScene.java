/*
 * Runs one sprint race of four runners on a scrolling track: three are moved by the computer and
 * the one at index 2 by the player. load builds the images and sprites and calls reset; after
 * that, update advances one frame and render draws it. onKey and resetKeys feed input through
 * pendingLeft and pendingRight, which updatePlayer consumes. The byte state moves through these
 * phases in order: 20 walk to the line, 21 countdown, 22 race, 24 run past the finish, 25 walk
 * back, 26 hold; state 23 runs the player off screen after a key pressed during the countdown,
 * then restarts. During the race a prompt sprite asks for one of four keys, and a wrong or late
 * key slows the player.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RunnerScene
{
    public Random random = new Random();
    /**
     * Scene phase from 20 to 26; onKey accepts keys only while it is 22 or lower.
     */
    public byte state;
    public Image[] runBgImages;
    /**
     * Indices into runBgImages, one per strip, laid out left to right to form the track; each
     * entry must be 0, 1 or 2.
     */
    public int[] bgOrder;
    /**
     * Sum of the widths of the strips in bgOrder; a runner finishes once its progress reaches
     * trackLength minus the screen width.
     */
    public int trackLength;
    public Image uiBg;
    public Image flagImage;
    public Image timeImage;
    public Image startTextImage;

    /**
     * Same object as runners[2], so loops over runners also move, pose and draw the player.
     */
    public Sprite player;
    public Sprite[] runners;
    /**
     * Prompt sprite: animation states 0, 2, 4 and 6 ask for a key, and the odd state one above
     * each marks that key as hit.
     */
    public Sprite projectile;
    /**
     * Appears where a wrong key was pressed, playing animation 8, and is hidden when that
     * animation ends.
     */
    public Sprite projectileTwo;

    /**
     * World x of the left screen edge; a runner's on-screen x is its screenX minus scrollX.
     */
    public int scrollX;
    /**
     * Next finishing place to hand out; it goes up by one each time a place is taken.
     */
    public int rank;
    public int seconds;
    public int hundredths;
    /**
     * Prompt chosen at random from 0 to 3; while it is -1, onKey sets only the direction flags and
     * changes no speed.
     */
    public int choice;
    /**
     * Frame counter shared by states 20, 21 and 26, each of which resets or starts from its own
     * value.
     */
    public int tick;

    public boolean projectileActive;
    public boolean projectileTwoActive;
    /**
     * Set by onKey and cleared when updatePlayer starts the player from animation state 1, or by
     * resetKeys; while one flag is set, keys on the other side are ignored.
     */
    public boolean pendingLeft;
    public boolean pendingRight;

    private void reset()
    {
        for (int i = 0; i < 4; i++)
        {
            // random.nextInt() % 10 lies in -9..9, so each runner starts off the left edge at
            // screenX -34 to -16.
            runners[i].screenX = -30 + (5 + random.nextInt() % 10);
            runners[i].progress = 0;
            // Start delay of 5 to 14 frames, counted down in updateRunner.
            runners[i].timer = 5 + Math.abs(random.nextInt() % 10);
            setRunnerState(runners[i], 4);
        }

        rank = 1;
        seconds = 0;
        hundredths = 0;
        projectileActive = false;
        projectileTwoActive = false;
        choice = -1;
        scrollX = 0;
        tick = 0;
        // Restarting at 20 makes the runners walk back to the line before a new countdown.
        state = 20;
    }

    /**
     * Must run before update, render or onKey, which all use the sprites built here; runnerTypes
     * needs four entries, and the one at index 2 becomes the player.
     */
    public final void load(int[] bgOrder, int[] runnerTypes)
    {
        runBgImages = new Image[3];
        for (int i = 0; i < runBgImages.length; i++)
            runBgImages[i] = GameCanvas.loadImage("/Image/run/runBg" + i + ".png");

        uiBg = GameCanvas.loadImage("/Image/run/UiBg.png");
        flagImage = GameCanvas.loadImage("/Image/flag/Q0" + (GameCanvas.country + 1) + ".png");
        timeImage = GameCanvas.loadImage("/Image/time.png");
        startTextImage = GameCanvas.loadImage("/Image/startText.png");

        runners = new Sprite[4];
        for (int i = 0; i < 4; i++)
        {
            if (i == 2)
            {
                player = createRunner(runnerTypes[2], 2);
                runners[2] = player;
            }
            else
            {
                runners[i] = createRunner(runnerTypes[i], i);
            }
        }

        this.bgOrder = bgOrder;
        trackLength = 0;
        // Adds up the widths of the chosen strips, so the same strip may appear several times.
        for (int i = 0; i < this.bgOrder.length; i++)
            trackLength += runBgImages[this.bgOrder[i]].getWidth();

        projectile = new Sprite();
        projectile.frames = new int[] { 6, 7 };
        GameCanvas.preloadImages(projectile.frames);
        // The prompt is drawn in screen space at height 50, without subtracting scrollX.
        projectile.laneY = 50;
        projectileActive = false;
        setRunnerState(projectile, 0);

        projectileTwo = new Sprite();
        projectileTwo.frames = new int[] { 6, 7 };
        GameCanvas.preloadImages(projectileTwo.frames);
        projectileTwo.laneY = 50;

        // reset positions the runners and sets state 20, so a newly loaded scene starts with the
        // walk to the line.
        reset();
    }

    private static Sprite createRunner(int type, int index)
    {
        Sprite s = new Sprite();
        // Types 0 to 3 differ only in the middle frame and in chance, the percent likelihood of
        // choosing speed 18 after each stride; type 0 at 90 is the likeliest to stay fast.
        switch (type)
        {
            case 0:
                s.frames = new int[] { 0, 1, 5 };
                s.chance = 90;
                break;
            case 1:
                s.frames = new int[] { 0, 2, 5 };
                s.chance = 70;
                break;
            case 2:
                s.frames = new int[] { 0, 3, 5 };
                s.chance = 65;
                break;
            case 3:
                s.frames = new int[] { 0, 4, 5 };
                s.chance = 75;
                break;
        }
        GameCanvas.preloadImages(s.frames);
        // Lanes are at y 89, 107, 125 and 143, so the player at index 2 runs at 125.
        s.laneY = 89 + index * 18;
        return s;
    }

    public final void release()
    {
        runBgImages = null;
        uiBg = null;
        flagImage = null;
        timeImage = null;
        startTextImage = null;
        player = null;
        projectile = null;
        projectileTwo = null;
        runners = null;
        // update and render read these fields, so load must run again before either one is called.
        System.gc();
    }

    private void updatePlayer()
    {
        switch (player.state)
        {
            case 1:
                // A key pressed during the countdown (state 21) sends the scene to state 23; in
                // state 22 the key simply starts the run.
                if (pendingRight || pendingLeft)
                {
                    if (state == 21)
                        state = 23;
                    pendingRight = false;
                    pendingLeft = false;
                    setRunnerState(player, 2);
                }
                break;
            case 2:
                if (player.animDone)
                {
                    if (state == 22)
                    {
                        // The first stride always sets speed 18, which replaces any speed of 10
                        // that onKey set before the start.
                        player.speed = 18;
                        player.progress += player.speed;
                        player.screenX += player.speed;
                        // The camera follows only once advancePlayerPosition reports that the
                        // player has reached the middle of the screen.
                        if (advancePlayerPosition())
                            scrollX += player.speed;
                    }
                    setRunnerState(player, 3);
                }
                break;
            case 3:
                if (state == 22)
                {
                    player.progress += player.speed;
                    player.screenX += player.speed;
                    if (advancePlayerPosition())
                        scrollX += player.speed;
                }
                break;
        }
    }

    private void updateRunner(Sprite r)
    {
        switch (r.state)
        {
            case 1:
                // The timer also counts down while the race has not begun, so part of the start
                // delay is used up during the countdown.
                if (state == 22 && r.timer <= 0)
                {
                    setRunnerState(r, 2);
                    r.speed = 18;
                }
                r.timer--;
                break;
            case 2:
                r.progress += r.speed;
                // This makes screenX equal to player.screenX minus the progress gap: with the
                // player at screenX 100 and 40 progress ahead, the runner sits at 60.
                r.screenX += player.screenX - r.screenX - (player.progress - r.progress);
                if (r.animDone)
                    setRunnerState(r, 3);
                break;
            case 3:
                r.progress += r.speed;
                r.screenX += r.speed;
                // A runner whose rank is still -1 takes the next place when it reaches the finish
                // distance.
                if (r.progress >= trackLength - GameCanvas.screenWidth && r.rank == -1)
                {
                    r.rank = rank;
                    rank++;
                }
                if (r.animDone)
                {
                    // A runner 60 or more behind the player speeds up to 20; otherwise it draws
                    // from 0 to 99 and runs at 18 if the draw is below its chance, else at 10.
                    if (player.progress - r.progress >= 60)
                        r.speed = 20;
                    else
                    {
                        if (Math.abs(random.nextInt() % 100) < r.chance)
                            r.speed = 18;
                        else
                            r.speed = 10;
                    }
                }
                break;
        }
    }

    public final void update()
    {
        for (int i = 0; i < 4; i++)
            if (i != 2)
                updateRunner(runners[i]);

        // The runners and the player are updated before the phase switch, so changes made below
        // take effect on the next frame.
        updatePlayer();

        switch (state)
        {
            case 20:
                for (int i = 0; i < runners.length; i++)
                {
                    if (runners[i].state != 9)
                    {
                        // Each runner stops at its own mark, 60 + 5 × index, and stores that x in
                        // offset, which advancePlayerPosition later measures against.
                        if (runners[i].screenX < 60 + i * 5)
                            runners[i].screenX += 3;
                        else
                        {
                            runners[i].offset = runners[i].screenX;
                            setRunnerState(runners[i], 9);
                        }
                    }
                }
                // tick++ > 45 is first true when tick was 46, so the walk-in lasts 47 frames
                // whether or not every runner has reached its mark.
                if (tick++ > 45)
                {
                    tick = 0;
                    state = 21;
                }
                break;

            case 21:
                // Ticks 0 to 14 hold everyone in animation 0, and ticks 15 to 26 in animation 1,
                // where a key now counts as a false start.
                if (tick < 15)
                {
                    for (int i = 0; i < runners.length; i++)
                        if (runners[i].state != 0)
                            setRunnerState(runners[i], 0);
                }
                else if (tick < 27)
                {
                    for (int i = 0; i < runners.length; i++)
                        if (runners[i].state != 1)
                            setRunnerState(runners[i], 1);
                }
                else
                {
                    choice = Math.abs(random.nextInt()) % 4;
                    setRunnerState(projectile, choice * 2);
                    // Choices 0 and 1 place the prompt at x 10 and choices 2 and 3 at x 166,
                    // matching keys 1 and 4 on the left and keys 3 and 6 on the right.
                    projectile.screenX = 10 + (choice / 2) * 156;
                    projectileActive = true;
                    state = 22;
                }
                tick++;
                break;

            case 22:
                updateTimer();
                // After four seconds (40 frames) without a start, this forces the player off
                // the line. The player is treated as if a left key had been pressed.
                if (seconds >= 4 && player.state == 1)
                    pendingLeft = true;

                // If an even (asking) state runs out, the player drops to speed 10; once a hit
                // (odd) state ends, a new prompt is chosen.
                if (projectile.animDone)
                {
                    switch (projectile.state)
                    {
                        case 0:
                        case 2:
                        case 4:
                        case 6:
                            player.speed = 10;
                            break;
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                            choice = Math.abs(random.nextInt()) % 4;
                            setRunnerState(projectile, choice * 2);
                            projectile.screenX = 10 + (choice / 2) * 156;
                            break;
                    }
                }

                if (projectileTwo.animDone && projectileTwoActive)
                    projectileTwoActive = false;

                // Keeps the camera from scrolling past the end of the track.
                if (scrollX >= trackLength)
                    scrollX = trackLength;

                if (player.progress >= trackLength - GameCanvas.screenWidth)
                {
                    projectileActive = false;
                    projectileTwoActive = false;
                    // hundredths is a multiple of 10 no higher than 90 here. Adding 0..9 keeps it
                    // below 100.
                    hundredths += Math.abs(random.nextInt() % 10);
                    // updateTimer is called only in state 22, so the time shown stops here.
                    state = 24;
                    if (player.rank == -1)
                    {
                        player.rank = rank;
                        rank++;
                    }
                }
                break;

            case 23:
                // Moves the player 10 pixels per frame until it is 50 pixels past the right edge,
                // then restarts the whole scene.
                if (player.screenX < GameCanvas.screenWidth + 50)
                    player.screenX += 10;
                else
                    reset();
                break;

            case 24:
                int finished = 0;
                for (int i = 0; i < 4; i++)
                {
                    // Runners keep their last speed until their on-screen x passes screenWidth +
                    // 30; there they are parked just beyond the edge at a random offset. finished
                    // is recounted each frame, so all four must be past the edge in the same
                    // frame.
                    if (runners[i].screenX - scrollX < GameCanvas.screenWidth + 30)
                        runners[i].screenX += runners[i].speed;
                    else
                    {
                        finished++;
                        runners[i].screenX = GameCanvas.screenWidth + 30 + (5 + random.nextInt() % 10) + scrollX;
                    }
                }
                if (finished >= 4)
                {
                    for (int i = 0; i < 4; i++)
                        setRunnerState(runners[i], 5);
                    state = 25;
                }
                break;

            case 25:
                int waiting = 0;
                for (int i = 0; i < 4; i++)
                {
                    // Each runner walks back 3 pixels per frame to screenWidth - 40 + 5 × index
                    // and holds animation 8 there.
                    if (runners[i].screenX - scrollX > GameCanvas.screenWidth - 40 + i * 5)
                        runners[i].screenX -= 3;
                    else
                    {
                        waiting++;
                        setRunnerState(runners[i], 8);
                    }
                }
                if (waiting >= 4)
                {
                    for (int i = 0; i < 4; i++)
                    {
                        // Only first and last place get their own animations; places 2 and 3 keep
                        // animation 8.
                        if (runners[i].rank == 1)
                            setRunnerState(runners[i], 6);
                        else if (runners[i].rank == 4)
                            setRunnerState(runners[i], 7);
                    }
                    tick = 0;
                    state = 26;
                }
                break;

            case 26:
                // From the 22nd frame of this phase, GameCanvas.requestState62 is called on every
                // frame.
                if (tick++ > 20)
                    GameCanvas.requestState62();
                break;
        }
    }

    private static void setRunnerState(Sprite s, int newState)
    {
        GameCanvas.setAnimIndex(s, newState);
    }

    public final void render(Graphics g)
    {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Draw background
        int offset = 0;
        // Strips are laid end to end: offset is the world x of each strip's left edge.
        for (int i = 0; i < bgOrder.length; i++)
        {
            // Each strip is drawn at its running offset minus the scroll.
            g.drawImage(runBgImages[bgOrder[i]], offset - scrollX, 0, Graphics.TOP | Graphics.LEFT);
            offset += runBgImages[bgOrder[i]].getWidth();
        }

        // Draw UI
        int uiY = GameCanvas.screenHeight - uiBg.getHeight();
        // The status bar is anchored to the bottom of the screen, and the time and flag are placed
        // relative to its top.
        g.drawImage(uiBg, 0, uiY, Graphics.TOP | Graphics.LEFT);
        GameCanvas.drawDigits(g, timeImage, GameCanvas.formatTime(seconds, hundredths), 107, uiY + 10, 9, 0);
        g.drawImage(flagImage, 14, uiY + 17, Graphics.TOP | Graphics.LEFT);

        // Build arrays for depth sorting
        int[] depths = new int[runners.length];
        int[] indices = new int[runners.length];

        for (int i = 0; i < depths.length; i++)
        {
            depths[i] = runners[i].laneY;
            indices[i] = i;
        }

        // Sort by laneY (depth)
        for (int i = 1; i < depths.length - 1; i++)
        {
            int minVal = depths[i];
            int minIdx = indices[i];
            int minPos = i;
            for (int j = i + 1; j < depths.length; j++)
            {
                if (depths[j] < minVal)
                {
                    minVal = depths[j];
                    minIdx = indices[j];
                    minPos = j;
                }
            }
            depths[minPos] = depths[i];
            depths[i] = minVal;
            indices[minPos] = indices[i];
            indices[i] = minIdx;
        }

        // Draw runners
        for (int i = 0; i < indices.length; i++)
        {
            // Runners are drawn in array order; because lanes grow with index, lower lanes are
            // drawn later and overlap the upper ones.
            Sprite runner = runners[i];
            GameCanvas.drawAnim(g, runner, runner.screenX - scrollX, runner.laneY);
        }

        // Draw projectiles
        if (projectileActive)
            GameCanvas.drawAnim(g, projectile, projectile.screenX, projectile.laneY);
        if (projectileTwoActive)
            GameCanvas.drawAnim(g, projectileTwo, projectileTwo.screenX, projectileTwo.laneY);

        // Draw on-screen text
        if (state == 21)
        {
            // startTextImage is cut into three 49×17 rows at y 0, 17 and 34. The first row shows
            // for the first 18 countdown ticks, the second only at tick 26, and the third
            // throughout state 23.
            if (tick < 18)
            {
                GameCanvas.drawClipped(g, startTextImage,
                        (GameCanvas.screenWidth - startTextImage.getWidth()) / 2,
                        60, 0, 0, 49, 17);
            }
            else if (tick > 25 && tick < 27)
            {
                GameCanvas.drawClipped(g, startTextImage,
                        (GameCanvas.screenWidth - startTextImage.getWidth()) / 2,
                        60, 0, 17, 49, 17);
            }
        }
        if (state == 23)
        {
            GameCanvas.drawClipped(g, startTextImage,
                    (GameCanvas.screenWidth - startTextImage.getWidth()) / 2,
                    60, 0, 34, 49, 17);
        }
    }

    public final void onKey(int keyCode)
    {
        // Keys during the finish phases are ignored, but keys during the walk-in still set the
        // flags and can cause a false start later.
        if (state > 22)
            return;

        switch (keyCode)
        {
            // Key 3 answers prompt 2; each key returns early if its own hit is already showing, so
            // holding it down does not repeat.
            case Canvas.KEY_NUM3:
                if (pendingLeft)
                    return;
                if (projectile.state == 5)
                    return;
                pendingRight = true;
                // The right key keeps speed 18 and marks the prompt hit; any other key while a
                // prompt is up shows the miss sprite on the pressed side and sets speed 10.
                if (choice == 2)
                {
                    player.speed = 18;
                    setRunnerState(projectile, 5);
                }
                else if (choice != -1)
                {
                    projectileTwo.screenX = 166;
                    projectileTwoActive = true;
                    player.speed = 10;
                    setRunnerState(projectileTwo, 8);
                }
                break;

            // Key 1 answers prompt 0 on the left side.
            case Canvas.KEY_NUM1:
                if (pendingRight)
                    return;
                if (projectile.state == 1)
                    return;
                pendingLeft = true;
                if (choice == 0)
                {
                    player.speed = 18;
                    setRunnerState(projectile, 1);
                }
                else if (choice != -1)
                {
                    projectileTwo.screenX = 10;
                    projectileTwoActive = true;
                    player.speed = 10;
                    setRunnerState(projectileTwo, 8);
                }
                break;

            // Key 4 answers prompt 1 on the left side.
            case Canvas.KEY_NUM4:
                if (pendingRight)
                    return;
                if (projectile.state == 3)
                    return;
                pendingLeft = true;
                if (choice == 1)
                {
                    player.speed = 18;
                    setRunnerState(projectile, 3);
                }
                else if (choice != -1)
                {
                    projectileTwo.screenX = 10;
                    projectileTwoActive = true;
                    player.speed = 10;
                    setRunnerState(projectileTwo, 8);
                }
                break;

            // Key 6 answers prompt 3 on the right side.
            case Canvas.KEY_NUM6:
                if (pendingLeft)
                    return;
                if (projectile.state == 7)
                    return;
                pendingRight = true;
                if (choice == 3)
                {
                    player.speed = 18;
                    setRunnerState(projectile, 7);
                }
                else if (choice != -1)
                {
                    projectileTwo.screenX = 166;
                    projectileTwoActive = true;
                    player.speed = 10;
                    setRunnerState(projectileTwo, 8);
                }
                break;
        }
    }

    /**
     * Clearing both flags lets the opposite side's keys through again.
     */
    public final void resetKeys()
    {
        pendingRight = false;
        pendingLeft = false;
    }

    private void updateTimer()
    {
        // When GameCanvas.verifyChecksum16 returns true, the clock does not advance for that
        // frame.
        if (GameCanvas.verifyChecksum16())
            return;

        // Every frame adds 10 and every 100 carries into seconds, so 25 frames give 2 seconds and
        // 50 hundredths.
        hundredths += 10;
        if (hundredths >= 100)
        {
            seconds++;
            hundredths = 0;
        }
    }

    private boolean advancePlayerPosition()
    {
        // The player moves on screen until offset reaches half the screen width minus 10 (78 on a
        // 176-pixel screen). From then on it returns true every frame, and the camera scrolls with
        // the player.
        if (player.offset >= GameCanvas.screenWidth / 2 - 10)
            return true;
        player.offset += player.speed;
        return false;
    }
}
