/*
 * Runs one sprint-and-release minigame as a frame-driven state machine held in the state field: 20
 * shows the start banner, 22 takes input while the runner runs, 27 and then 24 animate the result,
 * and 25 or 26 wait before the next attempt or the final ranking. loadLevel must run first,
 * because reset, update and render all use the images and sprites it creates. handleKey raises or
 * lowers the runner's speed depending on whether the pressed key matches the hand prompt, and the
 * speed at release becomes the score. Both update and render change state; render is what moves 27
 * to 24.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 {
	/**
	 * Screen position of one flying particle in the state-27 animation; render moves it 30 left
	 * and 15 down each time it is drawn.
	 */
	private static final class FlyItem {
		public int posX;
		public int posY;
	}

	public Random random;
	public Sprite handActor;
	/**
	 * Which of the four keys the hand asks for, 0 to 3; keys 1, 4, 3 and 6 match 0, 1, 2 and 3.
	 * Choices 0 and 1 put the hand at x 10, and choices 2 and 3 put it at x 166.
	 */
	public int choice;
	/**
	 * Attempts finished so far. It goes up once per attempt, either on a foul run or after the
	 * result. After the third attempt the game ranks instead of resetting. It also picks the
	 * 17-pixel row of gameNumImage.
	 */
	public int roundCount;
	public boolean keyRight;
	public boolean keyLeft;
	/**
	 * Largest scrollX: the summed width of the ground strip minus the screen width.
	 */
	public int totalWidth;
	/**
	 * Summed width of the type-0 ground tiles, used as the release line. Key 5 counts only in the
	 * 60 pixels before it, and passing it ends the chance to release.
	 */
	public int firstTileWidth;
	public int scrollX;
	public Sprite mainActor;
	public Image[] bgImages;
	/**
	 * Indexes into bgImages for the ground strip, left to right: five tiles of image 0, then one
	 * of image 1.
	 */
	public int[] tileSequence;
	/**
	 * Only the length is read, as the number of copies drawn of each of the two upper background
	 * layers.
	 */
	public int scrollLayers[];
	public byte state;
	public int score;
	/**
	 * Random 0 to 999 added to the score; render also uses its hundreds digit to shift the
	 * distance marks.
	 */
	public int randomOffset;
	public int frameCounter;
	public Vector flies;
	public int skyY;
	/**
	 * Set once the runner passes firstTileWidth. Until reset, it blocks all keys and shows the
	 * third banner row.
	 */
	public boolean stopped;
	public Image[] flyImages;
	public int bestScore;
	public boolean handActive;
	public boolean strikeActive;
	public Sprite strikeActor;
	public int displayScore;
	public Image flagImage;
	public Image uiImage;
	public Image gameNumImage;
	public Image timeImage;
	public boolean showScore;
	public Image startImage;

	public Sprite resultActor;
	/**
	 * Pixels added to resultActor.x in the result screen; it grows while the first result
	 * animation plays.
	 */
	public int scoreOffset;

	public GameScreen2() {
		this.random = new Random();
		this.tileSequence = new int[]{0, 0, 0, 0, 0, 1};
		this.scrollLayers = new int[6];

		this.roundCount = 0;
		this.frameCounter = 0;
		this.firstTileWidth = 0;
		this.flies = new Vector();
	}

	/**
	 * Loads images and builds sprites for character 0 to 3, then resets to state 20. Both width
	 * sums add onto the fields' current values, which are 0 after construction.
	 */
	public final void loadLevel(int character) {
		// Create background image array
		this.bgImages = new Image[5];

		// Load background images from "/Image/gavelock/bg0.png" ... "bg4.png"
		for (int i = 0; i < this.bgImages.length; i++) {
			this.bgImages[i] = GameCanvas.loadImage("/Image/gavelock/bg" + i + ".png");
		}

		// Load other individual images
		this.gameNumImage = GameCanvas.loadImage("/Image/gavelock/gameNumText.png");
		this.startImage = GameCanvas.loadImage("/Image/startText.png");
		this.uiImage = GameCanvas.loadImage("/Image/gavelock/ui.png");
		// The flag file is chosen by GameCanvas.country plus one.
		this.flagImage = GameCanvas.loadImage("/Image/flag/Q0" + (GameCanvas.country + 1) + ".png");
		this.timeImage = GameCanvas.loadImage("/Image/time.png");
		this.flyImages = new Image[2];
		this.flyImages[0] = GameCanvas.loadImage("/Image/gavelock/fly0.png");
		this.flyImages[1] = GameCanvas.loadImage("/Image/gavelock/fly1.png");

		// Calculate total scrollable width and the summed width of tiles of type 0
		for (int i = 0; i < this.tileSequence.length; i++) {
			// Example: with image 0 200 px wide, image 1 300 px wide and a 240 px screen,
			// totalWidth ends at 5*200+300-240 = 1060 and firstTileWidth at 1000.
			this.totalWidth += this.bgImages[this.tileSequence[i]].getWidth();
			if (this.tileSequence[i] == 0) {
				this.firstTileWidth += this.bgImages[this.tileSequence[i]].getWidth();
			}
		}
		this.totalWidth -= GameCanvas.screenWidth;

		// Create main player sprite (controlled character)
		this.mainActor = createActor(character);

		// Create the result animation sprite
		this.resultActor = new Sprite();
		this.resultActor.frames = new int[]{14, 15};
		GameCanvas.preloadImages(this.resultActor.frames);
		this.resultActor.y = GameCanvas.screenHeight / 2 + 30;
		// render draws it at this x plus scoreOffset, so it slides in from the left.
		this.resultActor.x = -100;  // Start offscreen

		// Create hand/finger sprite for the timing mechanic
		this.handActor = new Sprite();
		this.handActor.frames = new int[]{6, 7};
		GameCanvas.preloadImages(this.handActor.frames);
		this.handActor.y = 50;

		// Initialize game state
		this.handActive = false;
		this.score = 0;
		this.bestScore = 0;

		// Create strike/effect sprite for "hit" animations on the hand
		this.strikeActor = new Sprite();
		this.strikeActor.frames = new int[]{6, 7};
		GameCanvas.preloadImages(this.strikeActor.frames);
		this.strikeActor.y = 50;

		this.roundCount = 0;
		reset();
	}

	private void reset() {
		this.scrollX = 0;
		this.frameCounter = 0;
		this.stopped = false;
		this.handActive = false;
		this.showScore = false;
		this.strikeActive = false;

		this.scoreOffset = 0;
		this.skyY = 0;

		// Position main player actor
		this.mainActor.x = 40;
		this.mainActor.y = GameCanvas.screenHeight / 2 + 30;

		// Animation index 0 is the standing pose for the runner and the first result animation.
		setActorState(this.mainActor, 0);
		setActorState(this.resultActor, 0);

		this.state = 20;
	}

	public final void release() {
		this.bgImages = null;
		this.startImage = null;
		this.gameNumImage = null;
		this.uiImage = null;
		this.timeImage = null;
		this.flagImage = null;
		this.flyImages = null;
		this.mainActor = null;
		this.handActor = null;
		this.strikeActor = null;
		this.resultActor = null;
	}

	/**
	 * Each character's frame list shares its first and last entries and differs only in the middle
	 * one. A value outside 0 to 3 leaves frames unset.
	 */
	private static Sprite createActor(int character) {
		Sprite actor = new Sprite();
		switch (character) {
			case 0:
				actor.frames = new int[]{8, 9, 13};
				break;
			case 1:
				actor.frames = new int[]{8, 10, 13};
				break;
			case 2:
				actor.frames = new int[]{8, 11, 13};
				break;
			case 3:
				actor.frames = new int[]{8, 12, 13};
				break;
		}
		GameCanvas.preloadImages(actor.frames);
		return actor;
	}

	private static void setActorState(Sprite actor, int state) {
		GameCanvas.setAnimIndex(actor, state);
	}

	/**
	 * Moves the runner through its animation states: 0 stands until the first key press in state
	 * 22, 1 runs, and 2 is the release, which becomes the score once it finishes.
	 */
	private void updateActor() {
		// While GameCanvas.verifyChecksum16() returns true, the runner is not updated at all.
		if (GameCanvas.verifyChecksum16()) {
			return;
		}
		switch (this.mainActor.state) {
			case 0:
				// The first key press of either side starts the run at the lowest speed and clears
				// both flags.
				if (this.state == 22 && (this.keyLeft || this.keyRight)) {
					this.mainActor.speed = 10;
					setActorState(this.mainActor, 1);
					this.keyLeft = false;
					this.keyRight = false;
					return;
				}
				return;
			case 1:
				// Running 60 pixels past the release line without releasing is a foul. The attempt
				// still counts, but it goes to state 26 with no new score.
				if (this.mainActor.x > this.firstTileWidth + 60) {
					setActorState(this.mainActor, 0);
					this.frameCounter = 0;
					this.roundCount++;
					this.state = 26;
				}

				if (this.mainActor.x > this.firstTileWidth) {
					this.stopped = true;
				}

				// Runner and camera move together, so the runner stays at screen x 40 until
				// scrollX is clamped at totalWidth.
				this.mainActor.x += this.mainActor.speed;
				this.scrollX += this.mainActor.speed;
				if (this.scrollX >= this.totalWidth) {
					this.scrollX = this.totalWidth;
					return;
				}

				return;
			case 2:
				if (this.mainActor.animDone) {
					if (!this.stopped) {
						// A negative nextInt() gives a negative remainder, hence abs; the result
						// is 0 to 999.
						this.randomOffset = Math.abs(this.random.nextInt() % 1000);
						// Integer division halves the speed first: speed 19 gives 9000 plus the
						// offset, and speed 10 gives 5000 plus the offset.
						this.score = this.mainActor.speed / 2 * 1000 + this.randomOffset;
						if (this.bestScore < this.score) {
							this.bestScore = this.score;
						}
					}
					this.displayScore = this.score / 1000;
					this.state = 27;
					return;
				}
		}
	}

	public final void update() {
		switch (this.state) {
			case 20:
				// Post-increment means the first prompt appears on the 17th call in this state.
				if (this.frameCounter++ > 15) {
					this.choice = Math.abs(this.random.nextInt()) % 4;
					setActorState(this.handActor, this.choice * 2);
					this.handActor.x = this.choice / 2 * 156 + 10;
					this.handActive = true;
					this.state = 22;
					return;
				}
				return;
			case 22:
				updateActor();
				// Odd hand states are the hit animations set by handleKey; when one ends, a new
				// prompt is drawn. Even states are the prompts themselves; if one plays out
				// without being answered, the runner loses one speed, down to 10.
				if (this.handActor.animDone) {
					switch (this.handActor.state) {
						case 1:
						case 3:
						case 5:
						case 7:
							this.choice = Math.abs(this.random.nextInt()) % 4;
							setActorState(this.handActor, this.choice * 2);
							this.handActor.x = this.choice / 2 * 156 + 10;
							break;
						case 0:
						case 2:
						case 4:
						case 6:
							if (--this.mainActor.speed <= 10) {
								this.mainActor.speed = 10;
							}
							break;
					}
				}
				if (this.strikeActor.animDone && this.strikeActive) {
					this.strikeActive = false;
					return;
				}
				return;
			case 24:
				if (this.resultActor.animDone) {
					if (this.resultActor.state == 0) {
						setActorState(this.resultActor, 1);
					} else if (this.resultActor.state == 1) {
						setActorState(this.resultActor, 2);
						this.showScore = true;
						this.frameCounter = 0;
						this.state = 25;
						this.roundCount++;
					}
				}
				if (this.resultActor.state == 0) {
					// Slides the result sprite 38 px right per frame while its first animation
					// plays.
					this.scoreOffset += 38;
					return;
				}
				return;
			case 25:
			case 26:
				// Waits until the 22nd call, then either starts the next attempt or ends the game.
				if (this.frameCounter++ > 20) {
					// roundCount 1 or 2 means another attempt; 3 ends the game.
					if (this.roundCount <= 2) {
						reset();
						return;
					}

					// Ranks on the best attempt. For example, a release at speed 16 or 17 scores
					// 8000 to 8999, which gives rank 2 unless the offset was 0.
					if (this.bestScore > 9000) {
						this.mainActor.rank = 1;
					} else if (this.bestScore > 8000) {
						this.mainActor.rank = 2;
					} else if (this.bestScore > 7000) {
						this.mainActor.rank = 3;
					} else {
						this.mainActor.rank = 4;
					}
					GameCanvas.requestState62();
					return;
				}

				return;
			case 21:
			case 23:
			default:
		}
	}

	/**
	 * Keys 1, 4, 3 and 6 answer choices 0, 1, 2 and 3. Keys 1 and 4 set keyLeft and keys 3 and 6
	 * set keyRight. While one flag is set, the other side's keys are ignored until clearKeys.
	 * The flags also start the run in updateActor.
	 */
	public final void handleKey(int key) {
		// Keys count only while the run is live in state 22 and before the runner passes the
		// release line.
		if (this.state != 22) {
			return;
		}
		if (this.stopped) {
			return;
		}
		switch (key) {
			case Canvas.KEY_NUM1:
				// handActor state 1 is the hit animation for choice 0, so a repeat press during it
				// is ignored; the other keys check their own hit state the same way.
				if (this.keyRight || this.handActor.state == 1) {
					return;
				}
				if (!this.handActive) {
					return;
				}
				this.keyLeft = true;
				// A matching key adds one speed, capped at 19, and plays the hand's hit animation.
				// Any other choice shows the strike effect on this side and takes one speed away,
				// floored at 10.
				if (this.choice == 0) {
					if (++this.mainActor.speed >= 19) {
						this.mainActor.speed = 19;
					}
					setActorState(this.handActor, 1);
					return;
				} else if (this.choice != -1) {
					this.strikeActor.x = 10;
					this.strikeActive = true;
					if (--this.mainActor.speed <= 10) {
						this.mainActor.speed = 10;
					}
					setActorState(this.strikeActor, 8);
					return;
				} else {
					return;
				}
			case Canvas.KEY_NUM3:
				if (!this.keyLeft && this.handActor.state != 5) {
					if (!this.handActive) {
						return;
					}
					this.keyRight = true;
					if (this.choice == 2) {
						if (++this.mainActor.speed >= 19) {
							this.mainActor.speed = 19;
						}
						setActorState(this.handActor, 5);
						return;
					} else if (this.choice != -1) {
						if (--this.mainActor.speed <= 10) {
							this.mainActor.speed = 10;
						}
						// For keys 3 and 6 the strike effect appears on the right side.
						this.strikeActor.x = 166;
						this.strikeActive = true;
						setActorState(this.strikeActor, 8);
						return;
					} else {
						return;
					}
				}
				break;
			case Canvas.KEY_NUM4:
				if (!this.keyRight && this.handActor.state != 3) {
					if (!this.handActive) {
						return;
					}
					this.keyLeft = true;
					if (this.choice == 1) {
						if (++this.mainActor.speed >= 19) {
							this.mainActor.speed = 19;
						}
						setActorState(this.handActor, 3);
						return;
					} else if (this.choice != -1) {
						this.strikeActor.x = 10;
						this.strikeActive = true;
						if (--this.mainActor.speed <= 10) {
							this.mainActor.speed = 10;
						}
						setActorState(this.strikeActor, 8);
						return;
					} else {
						return;
					}
				}
				return;
			case -5:
			case Canvas.KEY_NUM5:
				// Release is accepted only in the 60 pixels before firstTileWidth, and only once
				// per attempt. It hides the hand and strike, then plays runner animation 2, which
				// updateActor scores when it finishes.
				if (this.mainActor.x < this.firstTileWidth && this.mainActor.x >= this.firstTileWidth - 60 && this.mainActor.state != 2) {
					this.strikeActive = false;
					this.handActive = false;
					setActorState(this.mainActor, 2);
					return;
				}
				return;
			case Canvas.KEY_NUM6:
				if (!this.keyLeft && this.handActor.state != 7) {
					if (!this.handActive) {
						return;
					}
					this.keyRight = true;
					if (this.choice == 3) {
						if (++this.mainActor.speed >= 19) {
							this.mainActor.speed = 19;
						}
						setActorState(this.handActor, 7);
						return;
					} else if (this.choice != -1) {
						if (--this.mainActor.speed <= 10) {
							this.mainActor.speed = 10;
						}
						this.strikeActor.x = 166;
						this.strikeActive = true;
						setActorState(this.strikeActor, 8);
						return;
					} else {
						return;
					}
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Lets either side's keys register again; updateActor also clears both flags when the run
	 * starts.
	 */
	public final void clearKeys() {
		this.keyRight = false;
		this.keyLeft = false;
	}

	/**
	 * Draws the screen for the current state. In state 27 it also moves the flies, grows skyY and
	 * switches to state 24, so that animation advances once per drawn frame.
	 */
	public final void render(Graphics graphics) {
		switch (this.state) {
			case 20:
			case 22:
			case 23:
			case 26:
				graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				int tileX = 0;
				for (int j = 0; j < this.scrollLayers.length; j++) {
					graphics.drawImage(this.bgImages[2], tileX - this.scrollX, 0, Graphics.TOP | Graphics.LEFT);
					tileX += this.bgImages[2].getWidth();
				}

				tileX = 0;
				for (int j = 0; j < this.scrollLayers.length; j++) {
					graphics.drawImage(this.bgImages[3], tileX - this.scrollX, this.bgImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);
					tileX += this.bgImages[3].getWidth();
				}

				tileX = 0;
				int seg = 0;
				while (seg < this.tileSequence.length) {
					// The ground strip at y 110 follows tileSequence, so its tile edges match the
					// widths summed in loadLevel.
					graphics.drawImage(this.bgImages[this.tileSequence[seg]], tileX - this.scrollX, 110, Graphics.TOP | Graphics.LEFT);
					tileX += this.bgImages[this.tileSequence[seg]].getWidth();
					seg++;
				}

				GameCanvas.drawAnim(graphics, this.mainActor, this.mainActor.x - this.scrollX, this.mainActor.y);
				if (this.handActive) {
					GameCanvas.drawAnim(graphics, this.handActor, this.handActor.x, this.handActor.y);
				}

				if (this.strikeActive) {
					GameCanvas.drawAnim(graphics, this.strikeActor, this.strikeActor.x, this.strikeActor.y);
				}

				if (this.state == 20) {
					// Banners are 49x17 rows of startImage: row 0 for the first 10 frames of state
					// 20, then row 17. Row 34 is drawn whenever stopped is set.
					if (this.frameCounter < 10) {
						GameCanvas.drawClipped(graphics, this.startImage, (GameCanvas.screenWidth - this.startImage.getWidth()) / 2, 80, 0, 0, 49, 17);
					} else {
						GameCanvas.drawClipped(graphics, this.startImage, (GameCanvas.screenWidth - this.startImage.getWidth()) / 2, 80, 0, 17, 49, 17);
					}
					GameCanvas.drawClipped(graphics, this.gameNumImage, (GameCanvas.screenWidth - this.gameNumImage.getWidth()) / 2, 60, 0, this.roundCount * 17, 49, 17);
					break;
				}
				break;
			case 21:
				break;
			case 24:
			case 25:
				// Draws one column more than fits whole, so a partial last tile covers the right
				// edge; for example, a 240 px screen with 100 px tiles draws 3.
				int columns = GameCanvas.screenWidth / this.bgImages[4].getWidth();
				for (int column = 0; column <= columns; column++) {
					graphics.drawImage(this.bgImages[4], column * this.bgImages[4].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
				}

				for (int k = 0; k < 2; k++) {
					// Draws two distance marks, the score's thousands and the next value, each
					// with a 0 appended, 100 px apart and shifted left by ten times the hundreds
					// digit of randomOffset. For example, score 7432 draws "70" at x 55 and "80"
					// at x 155.
					GameCanvas.drawDigits(graphics, this.timeImage, String.valueOf(this.displayScore + k) + "0", 95 + k * 100 - this.randomOffset / 100 * 10, 30, 9, 0);
				}
				GameCanvas.drawAnim(graphics, this.resultActor, this.resultActor.x + this.scoreOffset, this.resultActor.y);
				break;
			case 27:
				graphics.setColor(3191806);
				graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				graphics.setColor(2863355);
				// The band grows down from the top by skyY, and a second band follows 100 pixels
				// behind it.
				graphics.fillRect(0, 0, GameCanvas.screenWidth, this.skyY);
				if (this.skyY > 100) {
					graphics.setColor(2140405);
					graphics.fillRect(0, 0, GameCanvas.screenWidth, this.skyY - 100);
				}

				graphics.drawImage(this.flyImages[0], (GameCanvas.screenWidth - this.flyImages[0].getWidth()) / 2, (GameCanvas.screenHeight - this.flyImages[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				// skyY starts at 0 and steps by 5, so a batch of six flies is added every sixth
				// frame, at skyY 0, 30 and so on up to 180.
				if (this.skyY % 30 == 0) {
					for (int i = 0; i < 6; i++) {
						FlyItem fly = new FlyItem();
						fly.posX = GameCanvas.screenWidth;
						// nextInt() % 2 is -1, 0 or 1, so fly i starts at y -20i, 0 or 20i.
						fly.posY = i * (this.random.nextInt() % 2 * 20);
						this.flies.addElement(fly);
					}
				}

				int i = 0;
				while (i < this.flies.size()) {
					FlyItem fly = (FlyItem) this.flies.elementAt(i);
					graphics.drawImage(this.flyImages[1], fly.posX, fly.posY, Graphics.TOP | Graphics.LEFT);
					fly.posX -= 30;
					fly.posY += 15;
					i++;
				}

				// The switch happens on the 38th frame, when skyY is 185.
				if (this.skyY > 180) {
					this.state = 24;
				}

				this.skyY += 5;
				break;
		}

		if (this.stopped) {
			GameCanvas.drawClipped(graphics, this.startImage, (GameCanvas.screenWidth - this.startImage.getWidth()) / 2, 60, 0, 34, 49, 17);

		}

		// The UI bar sits at the bottom of the screen. The flag is placed relative to it, and so
		// is the score once state 24 sets showScore.
		int barY = GameCanvas.screenHeight - this.uiImage.getHeight();
		graphics.drawImage(this.uiImage, 0, barY, Graphics.TOP | Graphics.LEFT);

		graphics.drawImage(this.flagImage, 14, barY + 17, Graphics.TOP | Graphics.LEFT);
		if (this.showScore) {
			GameCanvas.drawDigits(graphics, this.timeImage, GameCanvas.formatScore(this.score), 107, barY + 13, 9, 0);
		}

	}
}
