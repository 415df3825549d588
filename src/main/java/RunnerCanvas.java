/*
 * Runs a side-scrolling runner game on a MIDP GameCanvas: a timed logo and splash, a menu, a
 * volume screen, help and about pages, and play, all selected by the integer state. The
 * constructor loads images and MIDI players, restores a saved level and life count, and starts
 * run, which steps logo to splash to menu and keeps requesting repaints. In play, paint advances
 * the world once per positive repaintRequest through updateGame and then checkCollisions, while
 * keys and taps move, pause, dodge or leave. initLevel builds each level's sprites, releaseSprites
 * drops them, and hideNotify and quit store level and lives in a SaveStore.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class RunnerCanvas extends GameCanvas implements Runnable {

	/**
	 * Set true only when a bounce is started, and cleared in this class only by initLevel; while
	 * true, lane changes and new dodges are refused, car, runner and road-crack hits are ignored,
	 * and the pause tap does nothing.
	 */
	boolean dodging;
	int speedLimit=100;
	/**
	 * While true, updateGame draws the level's intro panel over the scene and sets paused, so the
	 * world stays frozen until '0' or a tap clears it.
	 */
	private boolean textShown;
	/**
	 * Pause chosen by the player through '*' or the pause button; run draws the paused panel while
	 * it holds in play.
	 */
	private volatile boolean isPaused;
	/**
	 * Set by hideNotify when the canvas is hidden mid-play; run then redraws the frozen scene with
	 * the exit panel, where '*' or the bottom-left tap resumes and '#' or the bottom-right tap
	 * quits.
	 */
	private volatile boolean exitDialogShown;
	/**
	 * Held-key movement flags for levels above 5: each frame updateGame raises the player by
	 * moveUpSpeed while jumpUp holds and lowers it by moveDownSpeed while moveDown holds.
	 */
	private boolean jumpUp;
	private boolean moveDown;
	private String[] menuLabels={"CONTINUE","START","SOUND","HELP","ABOUT","EXIT"};
	/**
	 * Vertical step per frame in pixels; initLevel resets them to 4 and 3, and LEFT or RIGHT above
	 * level 5 raise them to 6 and 5 until the key is released.
	 */
	private int moveUpSpeed;
	private int moveDownSpeed;
	/**
	 * Level 5 only: true while DOWN holds the ducking sheet, which lets the player pass a tree
	 * showing frame 1.
	 */
	private boolean ducking;
	/**
	 * Set by a tree hit; checkCollisions then stops scrolling and drops the player off screen
	 * before retrying the level.
	 */
	private boolean falling;
	private int touchY;
	/**
	 * Bottom edges of the two lanes used from level 3. Sprites are placed at a lane value minus
	 * carSprite's height, so lane membership is tested by exact y equality against the car.
	 */
	private int[] laneYs = { 468, 538 };
	/**
	 * Bottom edges of the four lanes of levels 1 and 2; lane indexes into it and stays within 0 to
	 * 3.
	 */
	private int[] lanePositions ={379,415,488,537};
	/**
	 * Menu hit-test geometry for pointerPressed: rows buttonWidth wide, centred on centerX, each
	 * menuSpacing tall, starting at menuY.
	 */
	private int centerX;
	private int menuY;
	private int buttonWidth;


	/**
	 * Volume step from 0 to 5; each player gets volume * 20, so step 3 gives level 60 on the 0 to
	 * 100 scale.
	 */
	private int volume;
	private InputStream bgMusicStream;
	private InputStream menuMusicStream;
	private EMidlet midlet;
	private Thread gameThread;
	private Image man1Image;
	private Image man2Image;
	private Image heliImage;
	private Image roadCrackImage;
	private Image carImage;
	private Image stopManImage;
	private Image fireballImage;
	private Image rainImage;
	private Image treeImage;
	private Image titleImage;
	private Image menuImage;
	private Image levelIcon;
	private Image pauseImage;
	private Image lifeImage;
	private Image vol1Image;
	private Image vol0Image;
	private Image upImage;
	private Image leftImage;
	private Image rightImage;
	private Image downImage;
	private Random random;
	/**
	 * Crowd sprites for levels 1 and 2, created by initLevel and set to null by releaseSprites.
	 */
	private Vector runners;
	/**
	 * Keeps the run loop going; only quit clears it.
	 */
	private volatile boolean running;
	/**
	 * General freeze: while true updateGame draws without moving anything, paint skips game steps,
	 * and run skips its state switch but still draws the overlays.
	 */
	private volatile boolean paused;
	/**
	 * Cleared by any MediaException or by volume 0; every start or stop of a player checks it
	 * first.
	 */
	private boolean soundOn;
	private boolean stumbling;
	/**
	 * True when the waves advanced on the last frame; the first retreat after an advance raises
	 * waveSpeed by 1.
	 */
	private boolean wavesMoving;
	private Sprite bgSprite1;
	private Sprite bgSprite2;
	public Sprite manSprite;
	private Sprite roadSprite;
	public Sprite carSprite;
	private Sprite waveSprite;
	private Sprite fireballSprite;
	private Sprite buildingSprite;
	private Sprite rainSprite1;
	private Sprite rainSprite2;
	private Sprite treeSprite;
	private Sprite runnerSprite;
	/**
	 * Holds the scenery layers only; the player, car, runners, waves and building are painted
	 * directly by updateGame.
	 */
	private LayerManager layers;
	private int menuTop;
	private int menuSpacing;
	/**
	 * Selected menu entry, numbered like the states it enters, 1 continue to 6 exit; 0 marks a tap
	 * outside every row.
	 */
	private int menuIndex;
	// 1 continue, 2 game, 3 sound, 4 help, 5 about, 6 exit, 8 logo, 9 splash, 10 menu
	private volatile int state;
	/**
	 * Counts frames and wraps back to 1 after passing 100.
	 */
	private int frameCounter;
	/**
	 * Pixels the world moves left per frame; rises by 1 each frame up to maxScroll and falls by 1
	 * each frame while stumbling.
	 */
	private int scrollSpeed;
	private int bonusCount;
	/**
	 * Counts wraps of the second background tile; above 15 the level is complete, and from 15 on
	 * the road crack and car are no longer recycled.
	 */
	private int distance;
	private int lives = 7;
	/**
	 * Energy shown from level 6, reset to 80; each step of fireball or building contact costs 1,
	 * and reaching 0 costs a life.
	 */
	private int health;
	/**
	 * Top scroll speed for the level, set at the end of initLevel.
	 */
	private int maxScroll;
	/**
	 * Package-visible step request; paint advances the game only while it is positive and then
	 * sets it back to 0, so each request yields one step.
	 */
	int repaintRequest;
	private int waveSpeed;
	/**
	 * Internal level number; progression skips 2 and 4, so play runs 1, 3, 5, 6, 7, 8, while
	 * displayedLevel counts 1 to 6 for the HUD.
	 */
	int level = 1;
	private int displayedLevel = 1;


	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Staggered start x of the four runners, half a screen apart beyond the right edge; with a 360
	 * px width they are 360, 540, 720 and 900.
	 */
	private int[] runnerXs;
	private Player bgMusicPlayer;
	private Player menuMusicPlayer;
	private VolumeControl bgVolume;

	private VolumeControl menuVolume;

	/**
	 * Opened, used and closed around each read or write; the records are level then lives, stored
	 * as strings.
	 */
	private SaveStore saveStore;
	/**
	 * Level and lives read at start-up; a non-empty vector enables CONTINUE, and releaseSprites
	 * empties it.
	 */
	private Vector savedRecords = new Vector();

	/**
	 * Index into lanePositions for levels 1 and 2; initLevel starts it at 1.
	 */
	private int lane;

	/**
	 * Half-size in pixels of the tap zones around the arrow buttons.
	 */
	private int touchMargin = 60;


	/**
	 * Sets up fields and loads the shared images, starts the run thread, then opens both MIDI
	 * players and reads any saved game.
	 */
	public RunnerCanvas(EMidlet midlet) {
		// false keeps key events flowing to keyPressed and keyReleased rather than only to the
		// key-state polling of GameCanvas.
		super(false);
		runnerXs = new int[] { getWidth(), getWidth() + getWidth() / 2, getWidth() * 2, getWidth() * 2 + getWidth() / 2 };

		volume = 5;
		centerX = getWidth() / 2;
		buttonWidth = 142;
		running = true;
		soundOn = true;
		this.midlet = midlet;
		setFullScreenMode(true);
		saveStore=new SaveStore();
		state = 8;
		random = new Random();
		menuTop = getHeight() / 4;
		menuY = menuTop;
		menuSpacing = 65;
		// All images load in one try; an exception stops the remaining loads, leaving those fields
		// null, and is only printed.
		try {
			Image.createImage("/bg1.png");
			rainImage= Image.createImage("/rain.png");
			levelIcon=Image.createImage("/level.png");
			lifeImage=Image.createImage("/life.png");
			man1Image=Image.createImage("/man1.png");
			man2Image=Image.createImage("/man2.png");
			heliImage=Image.createImage("/heli.png");
			stopManImage=Image.createImage("/stopman.png");
			roadCrackImage = Image.createImage("/roadcrk.png");
			carImage = Image.createImage("/car1.png");
			fireballImage=Image.createImage("/fireball.png");
			treeImage=Image.createImage("/tree.png");
			vol1Image = Image.createImage("/vol1.png");
			vol0Image = Image.createImage("/vol0.png");

			titleImage = Image.createImage("/title.png");

			upImage = Image.createImage("/up.png");
			leftImage = Image.createImage("/left.png");
			rightImage = Image.createImage("/right.png");
			downImage = Image.createImage("/down.png");
			Image.createImage("/enter.png");
			pauseImage=Image.createImage("/pause1.png");

			menuImage=Image.createImage("/menu1.png");
		} catch(Exception e) {
			e.printStackTrace();
		}

		// run starts while state is 8, so the first second shows the logo while this thread goes
		// on to set up the players and saved data.
		gameThread = new Thread(this);
		gameThread.start();
		// paused is still false here, so this always selects START; the saved-data check below may
		// switch it to CONTINUE.
		if(!paused||savedRecords.size()<=0)
			menuIndex = 2;


		try {
			
			// Each player gets its own resource stream; both streams are kept so hideNotify can
			// close and reopen them.
			bgMusicStream = getClass().getResourceAsStream("/sound/bgsound.mid");
			menuMusicStream = getClass().getResourceAsStream("/sound/menusound.mid");

			bgMusicPlayer = Manager.createPlayer(bgMusicStream, "audio/midi");
			bgMusicPlayer.realize();


			// -1 loops the game music indefinitely; the menu music keeps the default single play.
			bgMusicPlayer.setLoopCount(-1);

			menuMusicPlayer = Manager.createPlayer(menuMusicStream, "audio/midi");
			menuMusicPlayer.realize();
			bgVolume = (VolumeControl) bgMusicPlayer.getControl("VolumeControl");
			bgVolume.setLevel(volume * 20);

			menuVolume = (VolumeControl) menuMusicPlayer.getControl("VolumeControl");

			menuVolume.setLevel(volume * 20);

			// Reads the saved records, closes the store and then calls SaveStore.clear on the same
			// store name. This follows the players in one try, so a MediaException above skips the
			// restore.
			saveStore.open("dec2012");
			savedRecords=saveStore.readRecords();
			saveStore.close();
			SaveStore.clear("dec2012");
			// Record 0 holds the level and record 1 the lives, both parsed from strings.
			if (savedRecords.size() > 0) {
				level = Integer.parseInt(savedRecords.elementAt(0).toString());
				lives = Integer.parseInt(savedRecords.elementAt(1).toString());
				System.out.println("the value of level" + level);
				// Derives the displayed level from a restored one. For example, level 2 gives 2,
				// level 4 gives 3 and level 6 gives 4.
				if (level > 4)
					displayedLevel = level - 2;
				else if (level > 2)
					displayedLevel = level - 1;
				else
					displayedLevel = level;
			}

			if (savedRecords.size() > 0)
				menuIndex = 1;
			else
				menuIndex = 2;
			System.out.println("vector size------" + savedRecords.size());
		} catch (MediaException me) {
			soundOn = false;
			me.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets per-level counters and flags, then builds the current level's sprites: crowd runners
	 * on 1 and 2, road crack and visible car on 3 and 4, a tree on 5, buildings from 6 and
	 * fireballs on 8, with waves below 5 and rain on 2, 4 and 5. Every caller runs releaseSprites
	 * first, since sprites made only for some levels would otherwise keep their previous values.
	 */
	private void initLevel() {
		try {
			this.frameCounter = 0;
			this.scrollSpeed = 0;
			this.bonusCount = 0;
			this.distance = 0;
			this.repaintRequest = 0;
			this.waveSpeed = 1;
			this.health = 80;
			this.moveUpSpeed = 4;
			this.moveDownSpeed = 3;
			this.maxScroll = 8;
			this.lane = 1;

			if (this.level < 3)
				this.runners = new Vector();
			this.stumbling = false;
			this.paused = false;
			this.isPaused = false;
			this.falling = false;
			this.exitDialogShown = false;
			this.stumbling = false;
			this.dodging = false;
			this.ducking = false;
			this.wavesMoving = false;
			this.moveDown = false;
			// Levels 1, 3, 5 and 6 open with an intro panel, which freezes play from the first
			// drawn frame.
			if ((this.level == 1) || (this.level == 3) || ((this.level == 5) | (this.level == 6)))
				this.textShown = true;
			// paused was just cleared, so this always selects START for the next menu visit.
			if ((!this.paused) || (this.savedRecords.size() <= 0))
				this.menuIndex = 2;
			// Background per level: bg1 on 5, bg11 on 3 and 4, bg13 above 5, bg12 on 1 and 2; two
			// copies tile the scroll side by side.
			if (this.level == 5) {
				this.bgSprite1 = new Sprite(Image.createImage("/bg1.png"));
				this.bgSprite2 = new Sprite(Image.createImage("/bg1.png"));
			} else if ((this.level > 2) && (this.level < 5)) {
				this.bgSprite1 = new Sprite(Image.createImage("/bg11.png"));
				this.bgSprite2 = new Sprite(Image.createImage("/bg11.png"));
			} else if (this.level > 5) {
				this.bgSprite1 = new Sprite(Image.createImage("/bg13.png"));
				this.bgSprite2 = new Sprite(Image.createImage("/bg13.png"));
			} else {
				this.bgSprite1 = new Sprite(Image.createImage("/bg12.png"));
				this.bgSprite2 = new Sprite(Image.createImage("/bg12.png"));
			}

			if ((this.level == 5) || (this.level == 2) || (this.level == 4)) {
				this.rainSprite1 = new Sprite(this.rainImage);
				this.rainSprite2 = new Sprite(this.rainImage);
			}

			this.roadSprite = new Sprite(this.roadCrackImage);
			// The car sheet holds four frames side by side; a random one is chosen each time the
			// car respawns.
			this.carSprite = new Sprite(this.carImage, this.carImage.getWidth() / 4, this.carImage.getHeight());
			if ((this.level > 2) && (this.level < 5)) {
				this.roadSprite.setVisible(true);
				this.carSprite.setVisible(true);
			} else {
				this.roadSprite.setVisible(false);
				this.carSprite.setVisible(false);
			}

			// The crack starts one crack width past the right edge, and the car is placed one
			// car-image width behind it.
			this.roadSprite.setPosition(getWidth() + this.roadSprite.getWidth(),
					getHeight() - this.roadSprite.getHeight());

			if ((this.level > 2) && (this.level < 5)) {
				this.roadSprite.setVisible(true);
			} else {
				this.roadSprite.setVisible(false);
			}
			this.bgSprite1.setPosition(0, 0);
			this.bgSprite2.setPosition(getWidth(), 0);
			if (this.rainSprite1 != null) {
				this.rainSprite1.setPosition(0, 0);
				this.rainSprite2.setPosition(getWidth(), 0);
			}

			// Player sheet: four frames of man1 below level 6, six frames of heli from 6. The y
			// subtracts carSprite's height, matching the lane comparisons in keyPressed and
			// checkCollisions.
			if (this.level < 3) {
				this.manSprite = new Sprite(this.man1Image, this.man1Image.getWidth() / 4, this.man1Image.getHeight());
				this.manSprite.setPosition(50, this.lanePositions[1] - this.carSprite.getHeight());
			} else if (this.level < 6) {
				this.manSprite = new Sprite(this.man1Image, this.man1Image.getWidth() / 4, this.man1Image.getHeight());
				this.manSprite.setPosition(50, this.laneYs[1] - this.carSprite.getHeight());
			} else {
				this.manSprite = new Sprite(this.heliImage, this.heliImage.getWidth() / 6, this.heliImage.getHeight());
				this.manSprite.setPosition(50, this.laneYs[1] - this.carSprite.getHeight());
			}
			// Math.abs(nextInt() % 2) yields 0 or 1, picking the top or bottom lane at random.
			this.carSprite.setPosition(this.roadSprite.getX() + this.carImage.getWidth(),
					this.laneYs[Math.abs(this.random.nextInt() % 2)] - this.carSprite.getHeight());
			if (this.level < 5) {
				Image image = Image.createImage("/waves.png");
				// The waves start mostly off the left edge with one fifth of the screen width
				// showing; on levels 3 and 4 they sit a tenth of their height lower.
				this.waveSprite = new Sprite(image, image.getWidth(), image.getHeight());
				if (this.level < 3)
					this.waveSprite.setPosition(-this.waveSprite.getWidth() + getWidth() / 5,
							getHeight() - this.waveSprite.getHeight());
				else {
					this.waveSprite.setPosition(-this.waveSprite.getWidth() + getWidth() / 5,
							getHeight() - this.waveSprite.getHeight() + this.waveSprite.getHeight() / 10);
				}
			}

			// Level 5 starts on the top lane; the tree starts two screen widths out with its base
			// at y 549.
			if (this.level == 5) {
				this.manSprite.setPosition(50, this.laneYs[0] - this.carSprite.getHeight());
				this.treeSprite = new Sprite(this.treeImage, this.treeImage.getWidth() / 2, this.treeImage.getHeight());
				this.treeSprite.setPosition(getWidth() << 1, 549 - this.treeSprite.getHeight());
			}

			if (this.level > 7) {
				this.fireballSprite = new Sprite(this.fireballImage, this.fireballImage.getWidth() / 4,
						this.fireballImage.getHeight());
				this.fireballSprite.setPosition(getWidth(), -this.fireballSprite.getHeight());
			}
			// Building images are named by level and a variant from 0 to 3, so level 6 with
			// variant 2 loads /6build2.png; level 8 draws from the level 6 or 7 sets. Only the
			// left half of each building collides.
			if (this.level > 5) {
				Image image;
				if (this.level < 8) {
					image = Image.createImage("/" + this.level + "build" + Math.abs(this.random.nextInt() % 4) + ".png");
				} else {
					int buildingLevel = 6 + Math.abs(this.random.nextInt() % 2);
					image = Image.createImage("/" + buildingLevel + "build" + Math.abs(this.random.nextInt() % 4) + ".png");
				}
				this.buildingSprite = new Sprite(image);
				this.buildingSprite.setPosition(getWidth() + this.buildingSprite.getWidth(),
						getHeight() - this.buildingSprite.getHeight());
				this.buildingSprite.defineCollisionRectangle(0, 0, this.buildingSprite.getWidth() / 2,
						this.buildingSprite.getHeight());
				this.maxScroll = 4;
			}

			// Final scroll cap: 14 on levels 3 and 4, 8 above 5, and 12 on 1, 2 and 5, replacing
			// the value set just above.
			if ((this.level == 3) || (this.level == 4))
				this.maxScroll = 14;
			else if (this.level > 5)
				this.maxScroll = 8;
			else if (this.level <= 5) {
				this.maxScroll = 12;
			}

			// Four runners from runningman0 to runningman3, each at its own staggered x and in a
			// random one of the four lanes.
			if (this.level < 3) {
				for (int i = 0; i < 4; i++) {
					Image image = Image.createImage("/runningman" + i + ".png");
					this.runnerSprite = new Sprite(image, image.getWidth() / 4, image.getHeight());
					this.runnerSprite.setPosition(this.runnerXs[i],
							this.lanePositions[Math.abs(this.random.nextInt() % 4)] - this.carSprite.getHeight());
					this.runners.addElement(this.runnerSprite);
				}

			}

			// A LayerManager paints its first layer on top, so tree, road, fireball and rain cover
			// the two background tiles appended last.
			this.layers = new LayerManager();
			if (this.treeSprite != null) {
				this.layers.append(this.treeSprite);
			}
			if (this.roadSprite != null) {
				this.layers.append(this.roadSprite);
			}
			if (this.fireballSprite != null) {
				this.layers.append(this.fireballSprite);
			}
			if (this.rainSprite1 != null) {
				this.layers.append(this.rainSprite1);
				this.layers.append(this.rainSprite2);
			}
			this.layers.append(this.bgSprite1);
			this.layers.append(this.bgSprite2);
			if ((this.soundOn) && (this.bgMusicPlayer != null))
				this.bgMusicPlayer.start();
		} catch (MediaException me) {
			this.soundOn = false;
			me.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Background loop until quit: it advances the timed intro, requests repaints in play and on
	 * the volume screen, and draws the exit and pause overlays itself with flushGraphics, since
	 * paint does not draw those panels.
	 */
	public final void run() {
		Graphics g = getGraphics();

		while (this.running) {
			try {
				// While paused the state switch is skipped; the overlays below are still redrawn
				// on each pass.
				if (!this.paused)
					switch (this.state) {
					// Play and volume screens request a repaint on every pass, with no sleep
					// between passes.
					case 2:
						repaint();
						break;
					// Logo for one second, then the splash for one second, then the menu.
					case 8:
						Thread.sleep(1000L);
						this.state = 9;
						repaint();
						break;
					case 9:
						Thread.sleep(1000L);
						this.state = 10;
						repaint();
						break;
					case 3:
						repaint();
						break;
					case 4:
					case 5:
					case 6:
					case 7:
					}
				// updateGame redraws the frozen scene under the panel without moving it, because
				// hideNotify set paused. No sits bottom-left and Yes bottom-right, matching the
				// corner tap zones in pointerPressed.
				if (this.exitDialogShown) {
					updateGame(g);
					Image image = Image.createImage("/exit.png");
					g.drawImage(image, (getWidth() - image.getWidth()) / 2, getHeight() / 2, 0);

					Image noImage = Image.createImage("/no.png");
					Image yesImage = Image.createImage("/yes.png");
					g.drawImage(noImage, 0, getHeight() - noImage.getHeight(), 0);
					g.drawImage(yesImage, getWidth() - yesImage.getWidth(), getHeight() - yesImage.getHeight(), 0);

					flushGraphics();
				} else if ((this.state == 2) && (this.isPaused)) {
					// Player pause: the paused panel over the scene, with the play button drawn
					// where the pause button was.
					Image image = Image.createImage("/gamepaused.png");
					updateGame(g);
					g.drawImage(image, (getWidth() - image.getWidth()) / 2, getHeight() / 2, 0);

					g.drawImage(Image.createImage("/play.png"), 0, getHeight() - this.pauseImage.getHeight(), 0);
					flushGraphics();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the screen for the current state; in play it is also where one game step runs, and for
	 * CONTINUE it carries out the switch back into play.
	 */
	public final void paint(Graphics g) {
		switch (this.state) {
		case 8:
			try {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, getWidth(), getHeight());
				// Anchor 3 is HCENTER | VCENTER, so the image is centred on the given point.
				g.drawImage(Image.createImage("/logo.png"), getWidth() / 2, getHeight() / 2, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 9:
			try {
				System.out.println("draw Splash");
				g.drawImage(Image.createImage("/splash.png"), getWidth() / 2, getHeight() / 2, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// CONTINUE: reloads level and lives from saved records if any, switches to play and
		// restarts the timer. Coming from the in-game menu (paused) it only unpauses the current
		// level; otherwise it rebuilds the level from scratch.
		case 1:
			try {
				this.isPaused = false;
				if ((this.soundOn) && (this.menuMusicPlayer != null))
					this.menuMusicPlayer.stop();
				if (this.savedRecords.size() > 0) {
					this.level = Integer.parseInt(this.savedRecords.elementAt(0).toString());
					this.lives = Integer.parseInt(this.savedRecords.elementAt(1).toString());
					System.out.println("the value of level" + this.level);
				}
				SaveStore.clear("dec2012");
				this.state = 2;
				startTimer();
				if ((this.bgMusicPlayer != null) && (this.soundOn))
					this.bgMusicPlayer.start();
				if (this.paused) {
					this.paused = false;
					repaint();
				} else {
					releaseSprites();
					initLevel();
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		case 2:
			// One step per request: move and draw, test collisions, then clear the request.
			if ((!this.paused) && (this.repaintRequest > 0)) {
				updateGame(g);
				checkCollisions();
				this.repaintRequest = 0;
			}
			break;
		// Volume screen: vol1 is drawn through a clip 10 * volume pixels wide over vol0, so volume
		// 3 reveals 30 pixels starting 25 left of centre.
		case 3:
			try {
				g.drawImage(Image.createImage("/helpbg.png"), getWidth() / 2, getHeight() / 2, 3);

				g.drawImage(this.leftImage, 0, (getHeight() - this.leftImage.getHeight()) / 2, 0);
				g.drawImage(this.rightImage, getWidth() - this.rightImage.getWidth(),
						(getHeight() - this.rightImage.getHeight()) / 2, 0);
				g.drawImage(this.menuImage, getWidth() - this.menuImage.getWidth(),
						getHeight() - this.menuImage.getHeight(), 0);
				Image image = Image.createImage("/sound.png");
				g.drawImage(image, (getWidth() - image.getWidth()) / 2, 0, 0);
				g.drawImage(this.vol0Image, getWidth() / 2, getHeight() / 2, 3);
				g.setClip(getWidth() / 2 - 25, getHeight() / 2 - 15, 10 * this.volume, 40);
				g.drawImage(this.vol1Image, getWidth() / 2, getHeight() / 2, 3);

				g.drawImage(this.menuImage, getWidth() - this.menuImage.getWidth(),
						getHeight() - this.menuImage.getHeight(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Help and about request another repaint each time they draw, so they keep refreshing
		// until a key or tap leaves.
		case 4:
			try {
				g.drawImage(Image.createImage("/helpbg.png"), getWidth() / 2, getHeight() / 2, 3);
				g.drawImage(Image.createImage("/help.png"), getWidth() / 2, getHeight() / 2, 3);

				g.drawImage(this.menuImage, getWidth() - this.menuImage.getWidth(),
						getHeight() - this.menuImage.getHeight(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			repaint();
			return;
		case 5:
			try {
				g.drawImage(Image.createImage("/helpbg.png"), getWidth() / 2, getHeight() / 2, 3);
				g.drawImage(Image.createImage("/about.png"), getWidth() / 2, getHeight() / 2, 3);

				g.drawImage(this.menuImage, getWidth() - this.menuImage.getWidth(),
						getHeight() - this.menuImage.getHeight(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			repaint();
			return;
		case 6:
			quit();
			break;
		case 7:
			break;
		// Menu: starts or stops the menu music, and draws the CONTINUE image a0 only when a paused
		// game or saved data exists and lives remain; entries sit menuSpacing apart from menuTop.
		case 10:
			try {
				g.drawImage(Image.createImage("/bg12.png"), getWidth() / 2, getHeight() / 2, 3);
				g.drawImage(this.titleImage, getWidth() / 2, 0, 17);
				updateMusic();
				g.setColor(0, 0, 0);
				if (((this.paused) || (this.savedRecords.size() > 0)) && (this.lives > 0)) {
					for (int i = 0; i < this.menuLabels.length; i++) {
						g.drawImage(Image.createImage("/menu/a" + i + ".png"), getWidth() / 2,
								this.menuTop + this.menuSpacing * i, 3);
					}
				} else {
					for (int i = 1; i < this.menuLabels.length; i++) {
						g.drawImage(Image.createImage("/menu/a" + i + ".png"), getWidth() / 2,
								this.menuTop + this.menuSpacing * i, 3);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			repaint();
			return;
		}
	}

	/**
	 * Called when the canvas leaves the screen. On the menu it calls SaveStore.clear; mid-play and
	 * not dodging it raises the exit dialog and freezes. In every state a level above 1 is then
	 * written with the lives, and both MIDI players are closed and rebuilt from fresh streams at
	 * the current volume.
	 */
	protected final void hideNotify() {
		try {
			if (this.state == 10) {
				this.saveStore.open("dec2012");
				SaveStore.clear("dec2012");
				this.saveStore.close();
			} else if ((this.state == 2) && (!this.dodging)) {
				this.exitDialogShown = true;
				this.paused = true;
				this.textShown = false;
				stopTimer();
			}
			// This runs after the menu branch too, so the store is written again whenever level is
			// above 1; level 1 is never written.
			if (this.level > 1) {
				System.out.println("writing record");
				this.saveStore.open("dec2012");
				this.saveStore.writeRecord(String.valueOf(this.level));
				this.saveStore.writeRecord(String.valueOf(this.lives));
				this.saveStore.close();
			}
			// The players are rebuilt only when both exist; a MediaException while rebuilding
			// turns sound off.
			if ((this.menuMusicPlayer != null) && (this.bgMusicPlayer != null)) {
				this.menuMusicPlayer.deallocate();
				this.menuMusicPlayer.close();
				this.menuMusicPlayer = null;

				this.bgMusicPlayer.deallocate();
				this.bgMusicPlayer.close();
				this.bgMusicPlayer = null;
				try {
					this.bgMusicStream.close();
					this.menuMusicStream.close();
					this.bgMusicStream = getClass().getResourceAsStream("/sound/bgsound.mid");
					this.menuMusicStream = getClass().getResourceAsStream("/sound/menusound.mid");

					this.bgMusicPlayer = Manager.createPlayer(this.bgMusicStream, "audio/midi");
					this.bgMusicPlayer.realize();
					this.bgMusicPlayer.setLoopCount(-1);
					this.menuMusicPlayer = Manager.createPlayer(this.menuMusicStream, "audio/midi");
					this.menuMusicPlayer.realize();

					this.bgVolume = ((VolumeControl) this.bgMusicPlayer.getControl("VolumeControl"));
					this.bgVolume.setLevel(this.volume * 20);

					this.menuVolume = ((VolumeControl) this.menuMusicPlayer.getControl("VolumeControl"));

					this.menuVolume.setLevel(this.volume * 20);
				} catch (MediaException me) {
					this.soundOn = false;
					me.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on each menu paint: starts the menu music when sound is on and stops it when off; a
	 * MediaException turns sound off.
	 */
	private void updateMusic() {
		try {
			if ((this.soundOn) && (this.menuMusicPlayer != null))
				this.menuMusicPlayer.start();
			if ((!this.soundOn) && (this.menuMusicPlayer != null))
				this.menuMusicPlayer.stop();
		} catch (MediaException me) {
			this.soundOn = false;
			me.printStackTrace();
		}
	}

	/**
	 * Writes level and lives when above level 1, drops the sprites, ends the run loop and then
	 * hands shutdown to the midlet.
	 */
	private void quit() {
		try {
			if (this.level > 1) {
				this.saveStore.open("dec2012");
				this.saveStore.writeRecord(String.valueOf(this.level));
				this.saveStore.writeRecord(String.valueOf(this.lives));
				this.saveStore.close();
			}
			releaseSprites();
			this.running = false;
			this.midlet.destroyApp(true);
			this.midlet.notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances the world by one frame unless paused, then draws scenery, player, HUD and touch
	 * controls into g. Callers that pass getGraphics follow it with flushGraphics to show the
	 * result.
	 */
	private void updateGame(Graphics g) {
		try {
			if (!this.paused) {
				this.roadSprite.move(-this.scrollSpeed, 0);
				this.carSprite.move(-this.scrollSpeed, 0);
				// Runners move 5 px per frame faster than the scenery; while stumbling they move
				// right by 5 instead.
				if ((this.runners != null) && (this.runners.size() > 0)) {
					for (int i = this.runners.size() - 1; i >= 0; i--) {
						if (!this.stumbling)
							((Sprite) this.runners.elementAt(i)).move(-this.scrollSpeed - 5, 0);
						else {
							((Sprite) this.runners.elementAt(i)).move(5, 0);
						}
					}

				}

				// Wraps the counter so it stays between 1 and 101.
				if (this.frameCounter > 100) {
					this.frameCounter = 0;
				}
				this.frameCounter += 1;
				// Accelerates by 1 px per frame up to maxScroll, so from 0 with a cap of 12 full
				// speed comes after 12 frames. While stumbling it slows by 1 per frame down to 0.
				if ((this.scrollSpeed < this.maxScroll) && (!this.stumbling))
					this.scrollSpeed += 1;
				else if ((this.stumbling) && (this.scrollSpeed > 0)) {
					if ((this.level == 5) && (this.scrollSpeed > 0)) {
						this.scrollSpeed -= 1;
					} else if (this.scrollSpeed > 0) {
						this.scrollSpeed -= 1;
					}
				}

				if (this.fireballSprite != null) {
					// The fireball respawns above the screen once it falls below the top lane or
					// leaves the left edge. Its x is abs((nextInt() % width) / 2), shifted right
					// by width/3 while scrolling; with width 360 that gives 120 to 299 when moving
					// and 0 to 179 when stopped.
					if ((this.fireballSprite.getY() > this.laneYs[0]) || (this.fireballSprite.getX() < 0)) {
						if (this.scrollSpeed > 0)
							this.fireballSprite.setPosition(
									getWidth() / 3 + Math.abs(this.random.nextInt() % getWidth() / 2),
									-this.fireballSprite.getHeight());
						else {
							this.fireballSprite.setPosition(Math.abs(this.random.nextInt() % getWidth() / 2),
									-this.fireballSprite.getHeight());
						}

						this.fireballSprite.setVisible(true);
					}
					// Falls 6 px per frame while drifting left with the scenery.
					this.fireballSprite.move(-this.scrollSpeed, 6);
				}
				// The waves surge right while the player is stumbling or still below top speed,
				// and ebb back toward their rest point otherwise; each ebb that follows a surge
				// makes later wave movement 1 px per frame faster.
				if ((this.waveSprite != null) && ((this.stumbling) || (this.scrollSpeed < this.maxScroll))) {
					this.waveSprite.move(this.waveSpeed, 0);
					this.wavesMoving = true;
				} else if ((this.waveSprite != null)
						&& (this.waveSprite.getX() > -this.waveSprite.getWidth() + getWidth() / 5)) {
					this.waveSprite.move(-this.waveSpeed, 0);
					if (this.wavesMoving)
						this.waveSpeed += 1;
					this.wavesMoving = false;
				}
				// Two background tiles leapfrog: a tile more than one width off the left is placed
				// right after the other. Each wrap of the second tile adds one to distance.
				if (this.bgSprite1.getX() < -getWidth())
					this.bgSprite1.setPosition(this.bgSprite2.getX() + getWidth(), this.bgSprite1.getY());
				if (this.bgSprite2.getX() < -getWidth()) {
					this.bgSprite2.setPosition(this.bgSprite1.getX() + getWidth(), this.bgSprite2.getY());
					this.distance += 1;
					System.out.println("The value of distance covered" + this.distance);
				}
				// A runner a full width off the left returns to its own start x in a random lane.
				if ((this.runners != null) && (this.runners.size() > 0)) {
					for (int i = 0; i < this.runners.size(); i++) {
						if (((Sprite) this.runners.elementAt(i)).getX() < -getWidth()) {
							((Sprite) this.runners.elementAt(i)).setPosition(this.runnerXs[i],
									this.lanePositions[Math.abs(this.random.nextInt() % 4)] - this.carSprite.getHeight());
						}
					}
				}
				// The tree returns at the right edge with a random frame, 0 or 1.
				if ((this.treeSprite != null) && (this.treeSprite.getX() < -getWidth())) {
					this.treeSprite.setPosition(getWidth(), this.treeSprite.getY());
					this.treeSprite.setFrame(Math.abs(this.random.nextInt() % 2));
				}
				// A building fully off the left is replaced by a new random building beyond the
				// right edge, with the same half-width collision box.
				if ((this.buildingSprite != null) && (this.buildingSprite.getX() < -this.buildingSprite.getWidth())) {
					try {
						this.buildingSprite = null;
						Image image;
						if (this.level < 8) {
							image = Image.createImage("/" + this.level + "build" + Math.abs(this.random.nextInt() % 4)
									+ ".png");
						} else {
							int buildingLevel = 6 + Math.abs(this.random.nextInt() % 2);
							image = Image.createImage(
									"/" + buildingLevel + "build" + Math.abs(this.random.nextInt() % 4) + ".png");
						}
						this.buildingSprite = new Sprite(image);
						this.buildingSprite.defineCollisionRectangle(0, 0, this.buildingSprite.getWidth() / 2,
								this.buildingSprite.getHeight());
						this.buildingSprite.setPosition(getWidth() + this.buildingSprite.getWidth(),
								getHeight() - this.buildingSprite.getHeight());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The crack and car are recycled only while distance is below 15. Because of the
				// else, the car cannot respawn in the same frame as the crack.
				if ((this.distance < 15) && (this.roadSprite.getX() < -this.roadSprite.getWidth())) {
					this.roadSprite.setPosition(getWidth() << 1, getHeight() - this.roadSprite.getHeight());
				} else if ((this.distance < 15) && (this.carSprite.getX() < -this.carSprite.getWidth())) {
					this.carSprite.setPosition(this.roadSprite.getX() + this.carImage.getWidth(),
							this.laneYs[Math.abs(this.random.nextInt() % 2)] - this.carSprite.getHeight());
					this.carSprite.setFrame(Math.abs(this.random.nextInt() % 4));
				}
				this.bgSprite1.move(-this.scrollSpeed, 0);
				this.bgSprite2.move(-this.scrollSpeed, 0);
				// Rain slides 50 px per frame faster than the scenery; the tree moves a fixed 15
				// px per frame whatever the speed.
				if (this.rainSprite1 != null) {
					this.rainSprite1.move(-this.scrollSpeed - 50, 0);
					this.rainSprite2.move(-this.scrollSpeed - 50, 0);
				}
				if (this.treeSprite != null) {
					this.treeSprite.move(-15, 0);
				}
				// Climbing stops once the player is within the building's height of the bottom; it
				// reads buildingSprite, which exists from level 6, the only levels where jumpUp is
				// set. Descent stops 10 px above the bottom.
				if ((this.jumpUp) && (this.manSprite.getY() > getHeight() - this.buildingSprite.getHeight())) {
					this.manSprite.move(0, -this.moveUpSpeed);
				}
				if ((this.moveDown) && (this.manSprite.getY() < getHeight() - 10)) {
					this.manSprite.move(0, this.moveDownSpeed);
				}
				if (this.buildingSprite != null) {
					this.buildingSprite.move(-this.scrollSpeed, 0);
				}
				if ((this.rainSprite1 != null) && (this.rainSprite1.getX() < -getWidth()))
					this.rainSprite1.setPosition(this.rainSprite2.getX() + getWidth(), this.rainSprite1.getY());
				if ((this.rainSprite1 != null) && (this.rainSprite2.getX() < -getWidth())) {
					this.rainSprite2.setPosition(this.rainSprite1.getX() + getWidth(), this.rainSprite2.getY());
				}
			}
			g.setColor(255, 255, 255);
			this.layers.paint(g, 0, 0);
			// Below level 5 the draw order fakes depth: the player is redrawn after each runner,
			// and on the top lane the car covers the player while on the bottom lane the player
			// covers the car.
			if (this.level < 5) {
				this.manSprite.paint(g);
				if ((this.runners != null) && (this.runners.size() > 0)) {
					for (int i = 0; i < this.runners.size(); i++) {
						((Sprite) this.runners.elementAt(i)).paint(g);
						this.manSprite.paint(g);
						if (!this.paused) {
							((Sprite) this.runners.elementAt(i)).nextFrame();
						}

					}

				}

				if (this.dodging)
					this.carSprite.paint(g);
				if (this.manSprite.getY() == this.laneYs[0] - this.carSprite.getHeight()) {
					this.manSprite.paint(g);
					this.carSprite.paint(g);
				} else if (this.manSprite.getY() == this.laneYs[1] - this.carSprite.getHeight()) {
					this.carSprite.paint(g);
					this.manSprite.paint(g);
				}
			} else {
				this.manSprite.paint(g);
			}
			// Health bar above the player from level 6: 40 px of white with health/2 px of red, so
			// 80 health fills it and 50 shows 25.
			if ((this.level > 5) && (!this.textShown)) {
				g.setColor(255, 255, 255);
				g.fillRect(this.manSprite.getX(), this.manSprite.getY() - 5, 40, 4);
				g.setColor(255, 0, 0);
				g.fillRect(this.manSprite.getX(), this.manSprite.getY() - 5, this.health / 2, 4);
			}
			if (this.waveSprite != null) {
				this.waveSprite.paint(g);
			}
			if (this.buildingSprite != null) {
				this.buildingSprite.paint(g);
			}
			g.setColor(0, 0, 0);
			g.drawImage(this.levelIcon, 10, 0, 20);
			g.drawString(": " + this.displayedLevel, this.levelIcon.getWidth() + 10, 0, 0);
			g.drawImage(this.lifeImage, getWidth() / 2 + 30, 0, 20);
			// Game over takes lives below zero, so the HUD shows 0 for any negative count.
			if (this.lives >= 0)
				g.drawString(":" + this.lives, this.lifeImage.getWidth() + getWidth() / 2 + 30, 0, 0);
			else
				g.drawString(":0", this.lifeImage.getWidth() + getWidth() / 2 + 30, 0, 0);
			// On a stumble the four-frame running sheet is swapped once for the two-frame stop
			// sheet; afterwards the sequence is shorter and the swap is skipped. Only level 5
			// keeps animating while stumbling.
			if ((this.stumbling) || (this.paused)) {
				if ((this.manSprite.getFrameSequenceLength() == 4) && (!this.paused)) {
					this.manSprite.setImage(this.stopManImage, this.stopManImage.getWidth() / 2,
							this.stopManImage.getHeight());
					System.out.println("setImage");
				} else if ((this.level == 5) && (!this.paused))
					this.manSprite.nextFrame();
			} else {
				this.manSprite.nextFrame();
			}
			if ((this.fireballSprite != null) && (!this.paused)) {
				this.fireballSprite.nextFrame();
			}
			// Intro panel by level: txtbg1 below 5, txtbg5 on 5, txtbg6 above; setting paused
			// freezes the following frames until the panel is dismissed.
			if (this.textShown) {
				if (this.level < 5) {
					g.drawImage(Image.createImage("/txtbg1.png"), getWidth() / 2, getHeight() / 2, 3);
				} else if (this.level == 5) {
					g.drawImage(Image.createImage("/txtbg5.png"), getWidth() / 2, getHeight() / 2, 3);
				} else {
					g.drawImage(Image.createImage("/txtbg6.png"), getWidth() / 2, getHeight() / 2, 3);
				}

				this.paused = true;
			}
			// The up and down arrows are centred using their heights, and the tap zones in
			// pointerPressed and pointerReleased use the same formula, so they line up.
			g.drawImage(this.leftImage, 0, (getHeight() - this.leftImage.getHeight()) / 2, 0);
			g.drawImage(this.rightImage, getWidth() - this.rightImage.getWidth(),
					(getHeight() - this.rightImage.getHeight()) / 2, 0);
			g.drawImage(this.upImage, (getWidth() - this.upImage.getHeight()) / 2, 0, 0);
			g.drawImage(this.downImage, (getWidth() - this.downImage.getHeight()) / 2,
					getHeight() - this.downImage.getHeight(), 0);
			// The menu button is hidden during the exit dialog, and the pause button while paused
			// by the player or during the dialog.
			if (!this.exitDialogShown) {
				g.drawImage(this.menuImage, getWidth() - this.menuImage.getWidth(),
						getHeight() - this.menuImage.getHeight(), 0);
			}
			if ((!this.isPaused) && (!this.exitDialogShown))

				g.drawImage(this.pauseImage, 0, getHeight() - this.pauseImage.getHeight(), 0);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First handles pause, exit and menu keys for play, then the state switch handles movement,
	 * menu navigation and volume. Taps reach it as keypad codes sent from pointerPressed.
	 */
	protected final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		Graphics g = getGraphics();
		try {
			if (this.exitDialogShown) {
				// In the exit dialog '*' resumes the game and '#' quits.
				if ((keyCode == KEY_STAR) && (this.state == 2)) {
					// Resuming calls SaveStore.clear on the store that hideNotify writes.
					SaveStore.clear("dec2012");
					startTimer();
					if ((this.soundOn) && (this.bgMusicPlayer != null))
						this.bgMusicPlayer.start();
					this.paused = false;
					this.exitDialogShown = false;
					this.isPaused = false;
					this.textShown = false;
				}
				if (keyCode == KEY_POUND) {
					this.textShown = false;
					if ((this.soundOn) && (this.bgMusicPlayer != null)) {
						this.bgMusicPlayer.stop();
					}
					quit();
				}
			} else if ((!this.paused) && (!this.isPaused) && (keyCode == KEY_STAR) && (this.state == 2)) {
				// '*' in play pauses: timer and music stop, and the frozen scene is drawn and
				// flushed at once, since paint skips game steps while paused.
				stopTimer();
				if ((this.soundOn) && (this.bgMusicPlayer != null))
					this.bgMusicPlayer.stop();
				this.isPaused = true;
				this.paused = true;
				updateGame(g);
				flushGraphics();
			} else if ((this.isPaused) && (keyCode == KEY_STAR) && (this.state == 2)) {
				startTimer();
				if ((this.soundOn) && (this.bgMusicPlayer != null))
					this.bgMusicPlayer.start();
				this.paused = false;
				this.isPaused = false;
			} else if ((keyCode == KEY_POUND) && (this.state == 2)) {

				// '#' in play freezes the game and opens the menu; paused makes CONTINUE available
				// there.
				if (this.state == 2) {
					stopTimer();
					if ((this.soundOn) && (this.bgMusicPlayer != null))
						this.bgMusicPlayer.stop();
					this.isPaused = true;
					this.paused = true;
				}
				this.state = 10;
				repaint();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the block above, so a '#' that just opened the menu is seen here as a menu
		// key.
		switch (this.state) {
		case 2:
			// UP: above level 5 climb; on 3 and 4 move to the top lane; on 1 and 2 step one lane
			// up, stopping at lane 0. Level 5 ignores it.
			if (action == UP) {

				if (level > 5) {
					jumpUp = true;
					moveDown = false;
				} else if ((this.level > 2) && (!this.dodging) && (!this.stumbling) && (this.level != 5)) {
					this.manSprite.setPosition(this.manSprite.getX(),
							this.laneYs[0] - this.carSprite.getHeight());
					// A move that lands on the car's lane while overlapping it is refused by
					// putting the player back.
					if ((this.manSprite.collidesWith(this.carSprite, true))
							&& (this.manSprite.getY() == this.carSprite.getY()) && (!this.dodging))
						this.manSprite.setPosition(this.manSprite.getX(),
								this.laneYs[1] - this.carSprite.getHeight());
				} else if ((!this.dodging) && (!this.stumbling) && (this.level != 5)) {
					if (this.lane > 0)
						this.lane -= 1;
					System.out.println("man postion changed" + this.lane);
					this.manSprite.setPosition(this.manSprite.getX(),
							this.lanePositions[this.lane] - this.carSprite.getHeight());
				}

			} else if (action == DOWN) {
				// DOWN: above 5 descend; on 3 and 4 take the bottom lane unless the car is there;
				// on 5 duck with the man2 sheet; on 1 and 2 step one lane down, stopping at lane
				// 3.
				if (this.level > 5)
					this.moveDown = true;
				else if ((this.level != 5) && (this.level != 2) && (this.level != 1) && (!this.dodging)
						&& (!this.stumbling)) {
					this.manSprite.setPosition(this.manSprite.getX(),
							this.laneYs[1] - this.carSprite.getHeight());
					if ((this.manSprite.collidesWith(this.carSprite, true))
							&& (this.manSprite.getY() == this.carSprite.getY()) && (!this.dodging))
						this.manSprite.setPosition(this.manSprite.getX(),
								this.laneYs[0] - this.carSprite.getHeight());
				} else if ((this.level == 5) && (!this.falling)) {
					this.manSprite.setImage(this.man2Image, this.man2Image.getWidth() / 4,
							this.man2Image.getHeight());
					this.ducking = true;
				} else if ((!this.dodging) && (!this.stumbling) && (this.level < 3)) {
					if (this.lane < 3)
						this.lane += 1;
					this.manSprite.setPosition(this.manSprite.getX(),
							this.lanePositions[this.lane] - this.carSprite.getHeight());
				}
			} else if (action == RIGHT) {
				// RIGHT above level 5 sets stumbling, which slows scrolling, and drops the player
				// at 5 px per frame; below 5, once stopped, it ends a stumble and restores the
				// running sheet.
				if (this.level > 5) {
					this.stumbling = true;
					this.moveDownSpeed = 5;
					this.jumpUp = false;
					this.moveDown = true;
				} else if ((this.scrollSpeed <= 0) && (this.level < 5)) {
					this.stumbling = false;
					this.manSprite.setImage(this.man1Image, this.man1Image.getWidth() / 4,
							this.man1Image.getHeight());
				}

			} else {
				// LEFT starts a bounce on levels 3 and 4 while the crack is visible and on level 5
				// while a tree exists, unless dodging, paused or showing text. Above 5 it slows
				// scrolling like RIGHT and climbs at 6 px per frame.
				if (action == LEFT) {
					System.out.println("Left pressed");
					if ((this.level > 2) && (this.level < 5) && (!this.dodging) && (!this.stumbling)
							&& (this.roadSprite.isVisible()) && (!this.paused) && (!this.textShown)) {
						this.dodging = true;
						try {
							startBounce(6);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ((this.level == 5) && (this.treeSprite != null) && (!this.dodging)
							&& (!this.falling) && (!this.paused) && (!this.textShown)) {
						this.dodging = true;
						try {
							startBounce(6);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (this.level > 5) {
						this.stumbling = true;
						this.moveUpSpeed = 6;
						this.jumpUp = true;
						this.moveDown = false;
					}
				} else if ((action == FIRE) && (!this.dodging) && (!this.stumbling) && (this.roadSprite.isVisible())
						&& (!this.paused) && (!this.textShown)) {
					// FIRE starts the same bounce without the level checks: a visible crack or an
					// existing tree is enough.
					this.dodging = true;
					try {
						startBounce(6);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ((action == FIRE) && (this.treeSprite != null)
						&& (!this.dodging) && (!this.falling) && (!this.paused) && (!this.textShown)) {
					this.dodging = true;
					try {
						startBounce(6);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ((keyCode == KEY_NUM0) && (!this.dodging) && (!this.exitDialogShown) && (!this.isPaused)) {
					// '0' shows the intro text, or dismisses it and unpauses.
					try {
						if (!this.textShown)
							this.textShown = true;
						else {
							this.textShown = false;
							this.paused = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 3:
			if ((action == FIRE) || (keyCode == KEY_POUND)) {
				this.state = 10;
				repaint();
			}

			// LEFT lowers the volume to no less than 0 and mutes at 0; RIGHT raises it to at most
			// 5 and turns sound back on.
			if (action == LEFT) {
				if (this.volume > 0) {
					this.volume -= 1;
					if (this.bgVolume != null)
						this.bgVolume.setLevel(this.volume * 20);

					if (this.menuVolume != null)
						this.menuVolume.setLevel(this.volume * 20);
				}

				if (this.volume == 0)
					this.soundOn = false;
				this.state = 3;
				repaint();
			} else if (action == RIGHT) {
				if (this.volume < 5) {
					this.soundOn = true;
					this.volume += 1;
					if (this.bgVolume != null)
						this.bgVolume.setLevel(this.volume * 20);

					if (this.menuVolume != null)
						this.menuVolume.setLevel(this.volume * 20);
				}

				this.state = 3;
				repaint();
			}
			break;
		case 4:
			// In help '5' returns to the menu, like FIRE and '#'.
			if ((action == FIRE) || (keyCode == KEY_NUM5) || (keyCode == KEY_POUND)) {
				this.state = 10;
			}
			break;
		case 5:
			if ((action == FIRE) || (keyCode == KEY_POUND)) {
				this.state = 10;
			}
			break;
		case 10:
			// Without a paused game or saved data, or with no lives, the cycle is 2 to 6, skipping
			// CONTINUE; otherwise it is 1 to 6. From 2, UP wraps to 6; from 6, DOWN wraps to 2 or
			// 1.
			if (action == UP) {
				this.menuIndex -= 1;
				if (((!this.paused) && (this.savedRecords.size() <= 0)) || (this.lives <= 0)) {
					if (this.menuIndex < 2)
						this.menuIndex = 6;
				} else if (this.menuIndex <= 0) {
					this.menuIndex = 6;
				}
			}
			if (action == DOWN) {
				if (((!this.paused) && (this.savedRecords.size() <= 0)) || (this.lives <= 0)) {
					if (this.menuIndex > 5)
						this.menuIndex = 2;
					else
						this.menuIndex += 1;
				} else if (this.menuIndex > 5)
					this.menuIndex = 1;
				else {
					this.menuIndex += 1;
				}
			}

			if ((action == FIRE) || (keyCode == KEY_NUM5)) {
				// Menu indices equal state numbers, so selecting an entry enters that state
				// directly. Index 2 also resets the level, the displayed level and the lives and
				// builds level 1.
				this.state = this.menuIndex;
				try {
					if ((this.menuIndex == 2)) {
						this.isPaused = false;
						this.level = 1;
						this.displayedLevel = 1;
						releaseSprites();
						startTimer();
						if ((this.soundOn) && (this.menuMusicPlayer != null))
							this.menuMusicPlayer.stop();
						if ((this.bgMusicPlayer != null) && (this.soundOn)) {
							this.bgMusicPlayer.stop();
							this.bgMusicPlayer.start();
						}
						this.lives = 7;
						initLevel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps taps to menu rows, volume arrows, in-game arrows and the corner pause and menu buttons.
	 * Arrow taps are forwarded as keypad 4, 6, 2, 8 and 5, relying on getGameAction to turn these
	 * into LEFT, RIGHT, UP, DOWN and FIRE.
	 */
	protected final void pointerPressed(int x, int y) {
		if (this.state == 10) {
			// The top row is CONTINUE and counts only while paused; it sets state 1 at once,
			// because the chain below then sets menuIndex to 0, which leaves the state unchanged.
			if ((this.paused) && (x >= this.centerX - this.buttonWidth / 2)
					&& (x < this.centerX + this.buttonWidth / 2) && (y >= this.menuY) && (y < this.menuY + this.menuSpacing)) {
				this.menuIndex = 1;
				this.state = this.menuIndex;
			}
			// Row k spans menuSpacing pixels from menuY + k * menuSpacing; on a 640 px high screen
			// menuY is 160, so START covers y 225 to 289. A tap outside all rows gives 0 and stays
			// on the menu.
			if ((x >= this.centerX - this.buttonWidth / 2) && (x < this.centerX + this.buttonWidth / 2)
					&& (y >= this.menuY + this.menuSpacing) && (y < this.menuY + 2 * this.menuSpacing)) {
				this.menuIndex = 2;
			} else if ((x >= this.centerX - this.buttonWidth / 2) && (x < this.centerX + this.buttonWidth / 2)
					&& (y >= this.menuY + 2 * this.menuSpacing) && (y < this.menuY + 3 * this.menuSpacing)) {
				this.menuIndex = 3;
			} else if ((x >= this.centerX - this.buttonWidth / 2) && (x < this.centerX + this.buttonWidth / 2)
					&& (y >= this.menuY + 3 * this.menuSpacing) && (y < this.menuY + 4 * this.menuSpacing)) {
				this.menuIndex = 4;
			} else if ((x >= this.centerX - this.buttonWidth / 2) && (x < this.centerX + this.buttonWidth / 2)
					&& (y >= this.menuY + 4 * this.menuSpacing) && (y < this.menuY + 5 * this.menuSpacing)) {
				this.menuIndex = 5;
			} else if ((x >= this.centerX - this.buttonWidth / 2) && (x < this.centerX + this.buttonWidth / 2)
					&& (y >= this.menuY + 5 * this.menuSpacing) && (y < this.menuY + 6 * this.menuSpacing)) {
				this.menuIndex = 6;
			} else {
				this.menuIndex = 0;
			}

			if (this.menuIndex > 0) {
				this.state = this.menuIndex;
			}

			// START by tap resets to level 1 with 7 lives, the same as selecting START by key.
			if (this.state == 2) {
				try {
					this.isPaused = false;
					this.level = 1;
					this.displayedLevel = 1;
					releaseSprites();
					startTimer();
					if ((this.soundOn) && (this.menuMusicPlayer != null))
						this.menuMusicPlayer.stop();
					if ((this.bgMusicPlayer != null) && (this.soundOn)) {
						this.bgMusicPlayer.stop();
						this.bgMusicPlayer.start();
					}
					this.lives = 7;
					initLevel();
				} catch (Exception e) {
				}
			}
			System.out.println("the value of mcount" + this.menuIndex);
			repaint();
		} else {
				// Volume screen: the side arrows step the volume through keypad 4 and 6, and the
				// bottom-right 40 px corner sends 5, which returns to the menu.
				if (this.state == 3) {
					if ((x < 40)
							&& (y > (this.getHeight() - this.leftImage.getHeight()) / 2 - touchMargin)
							&& (y < (this.getHeight() - this.leftImage.getHeight()) / 2 + touchMargin)) {
						keyPressed(KEY_NUM4);
					} else if ((x > this.getWidth() - this.rightImage.getWidth() - touchMargin)
							&& (x < this.getWidth()
									- this.rightImage.getWidth()
									+ touchMargin)
							&& (y > (this.getHeight() - this.rightImage
									.getHeight())
									/ 2 - touchMargin)
							&& (y < (this.getHeight() - this.rightImage
									.getHeight())
									/ 2 + touchMargin)) {
						keyPressed(KEY_NUM6);
					} else if ((x > this.getWidth() - 40)
							&& (y > this.getHeight() - 40)) {
						keyPressed(KEY_NUM5);
					}
				} else if (this.state == 2) {
					this.touchY = 0;
					// Any tap in play first dismisses the intro panel.
					if (this.textShown) {
						this.textShown = false;
						this.paused = false;
					}
					if ((!paused)
							&& (x < 40)
							&& (y > (this.getHeight() - this.leftImage
									.getHeight())
									/ 2 - touchMargin)
							&& (y < (this.getHeight() - this.leftImage
									.getHeight())
									/ 2 + touchMargin)) {
						keyPressed(KEY_NUM4);
					} else if ((!paused)
							&& (x > this.getWidth() - this.rightImage.getWidth() - touchMargin)
							&& (x < this.getWidth()
									- this.rightImage.getWidth() + touchMargin)
							&& (y > (this.getHeight() - this.rightImage
									.getHeight())
									/ 2 - touchMargin)
							&& (y < (this.getHeight() - this.rightImage
									.getHeight())
									/ 2 + touchMargin)) {
						keyPressed(KEY_NUM6);
					} else if ((!paused) && (x > (this.getWidth() - this.upImage.getHeight()) / 2 - touchMargin)
							&& (x < (this.getWidth() - this.upImage.getHeight()) / 2 + touchMargin) && (y < 40)) {
						keyPressed(KEY_NUM2);
					} else if ((!paused)
							&& (x > (this.getWidth() - this.downImage.getHeight()) / 2 - touchMargin)
							&& (x < (this.getWidth() - this.downImage.getHeight()) / 2 + touchMargin)
							&& (y > this.getHeight() - this.downImage.getHeight() - touchMargin)
							&& (y < this.getHeight() - this.downImage.getHeight() + touchMargin)) {
						keyPressed(KEY_NUM8);
					} else if ((x < 40) && (y > this.getHeight() - 40)) {
						// Bottom-left corner: in the exit dialog it resumes; otherwise it toggles
						// the player pause, refused while dodging.
						try {
							if (this.exitDialogShown) {
								this.saveStore.open("dec2012");
								SaveStore.clear("dec2012");
								this.saveStore.close();
								startTimer();
								if ((this.soundOn)
										&& (this.bgMusicPlayer != null)) {
									this.bgMusicPlayer.prefetch();
									this.bgMusicPlayer.start();
								}
								this.paused = false;
								this.exitDialogShown = false;
								this.isPaused = false;
							} else if (!paused && !isPaused && !dodging) {
								stopTimer();
								if ((soundOn)
										&& (bgMusicPlayer != null))
									bgMusicPlayer.stop();
								isPaused = true;
								paused = true;
							} else if (isPaused) {
								startTimer();
								if ((soundOn)
										&& (bgMusicPlayer != null))
									bgMusicPlayer.start();
								paused = false;
								isPaused = false;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ((x > this.getWidth() - 40)
							&& (y > this.getHeight() - 40)) {
						// Bottom-right corner: in the exit dialog it quits; otherwise it freezes
						// play and opens the menu with CONTINUE available.
						if (this.exitDialogShown)
							quit();
						else {
							try {
								if ((soundOn)
										&& (bgMusicPlayer != null)) {
									bgMusicPlayer.stop();
								}
								if (state == 2) {
									stopTimer();
									isPaused = true;
									paused = true;
								}
								state = 10;
								repaint();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if ((!this.dodging) && (!this.stumbling)
							&& (this.roadSprite.isVisible())) {
						this.touchY = y;
					} else if ((this.treeSprite != null) && (!this.dodging)
							&& (!this.falling)) {
						this.touchY = y;
					}
				} else if ((this.state == 5) || (this.state == 4)) {
					// Help and about return to the menu from the bottom-right corner.
					try {
						if ((x > this.getWidth() - 40)
								&& (y > this.getHeight() - 40)) {
							this.state = 10;
							repaint();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

	}

	/**
	 * Sends the key release for the arrow zone under the lifted pointer, so held climbs, descents
	 * and ducks end; the zones match pointerPressed, and a release outside them sends nothing.
	 */
	protected final void pointerReleased(int x, int y) {
		if (this.state == 2) {
			if ((x < 40)
					&& (y > (this.getHeight() - this.leftImage.getHeight()) / 2 - touchMargin)
					&& (y < (this.getHeight() - this.leftImage.getHeight()) / 2 + touchMargin)) {
				keyReleased(KEY_NUM4);
			} else if ((x > this.getWidth() - this.rightImage.getWidth() - touchMargin)
					&& (x < this.getWidth() - this.rightImage.getWidth() + touchMargin)
					&& (y > (this.getHeight() - this.rightImage.getHeight()) / 2 - touchMargin)
					&& (y < (this.getHeight() - this.rightImage.getHeight())
							/ 2 + touchMargin)) {
				keyReleased(KEY_NUM6);
			} else if ((x > (this.getWidth() - this.upImage.getHeight()) / 2 - touchMargin)
					&& (x < (this.getWidth()
							- this.upImage.getHeight()) / 2 + touchMargin)
					&& (y < 40)) {
				keyReleased(KEY_NUM2);
			} else if ((x > (this.getWidth()
					- this.downImage.getHeight()) / 2 - touchMargin)
					&& (x < (this.getWidth()
							- this.downImage.getHeight()) / 2 + touchMargin)
					&& (y > this.getHeight() - this.downImage.getHeight()
							- touchMargin)
					&& (y < this.getHeight() - this.downImage.getHeight()
							+ touchMargin)) {
				keyReleased(KEY_NUM8);
			}
		}
	}

	/**
	 * Creates and starts a BounceThread with this canvas and the count, 6 at every call here;
	 * callers set dodging first, so keyPressed starts no second bounce while it holds.
	 */
	private void startBounce(int frameCount) {

		new BounceThread(this, frameCount).start();
	}

	/**
	 * Only play reacts; releasing keys ends held movement, and every other state falls into empty
	 * cases.
	 */
	protected final void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		switch (this.state) {
		default:
			break;
		case 2:
			// Releasing UP stops the climb and, above level 5, starts the player sinking.
			if (action == UP) {
				this.jumpUp = false;
				if (this.level > 5)
					this.moveDown = true;
			}
			if (action == DOWN) {
				this.moveDown = false;
				// Level 5 stands up from a duck unless the player is already falling.
				if ((this.level == 5) && (!this.falling)) {
					this.manSprite.setImage(this.man1Image,
							this.man1Image.getWidth() / 4,
							this.man1Image.getHeight());
					this.ducking = false;
				}
			}

			// Releasing LEFT or RIGHT above level 5 ends the slowdown, restores speeds 4 and 3,
			// and lets the player sink.
			if (action == LEFT) {
				if (this.level > 5) {
					this.stumbling = false;
					this.moveUpSpeed = 4;
					this.jumpUp = false;
					this.moveDown = true;
				}
			}

			if ((action == RIGHT) && (this.level > 5)) {
				this.stumbling = false;
				this.moveDownSpeed = 3;
				this.jumpUp = false;
				this.moveDown = true;
			}
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		}
	}

	/**
	 * Schedules a new TickTask for this canvas on a fresh Timer, run at once and then every 100
	 * ms.
	 */
	private void startTimer() {
		System.out.println("timer start");
		this.timer = new Timer();
		this.timerTask = new TickTask(this);
		this.timer.schedule(this.timerTask, 0L, 100L);
	}

	/**
	 * Cancels and drops the current Timer; with none it only logs.
	 */
	private void stopTimer() {
		System.out.println("timer cancel");
		if (this.timer != null) {
			this.timer.cancel();

			this.timer = null;
		}
	}

	/**
	 * Runs after each game step: resolves obstacle hits, lives and health, then ends the level
	 * once distance passes 15. Its game-over, retry and level-end screens sleep for 2 or 5 seconds
	 * on the calling thread, which here is the one running paint.
	 */
	private void checkCollisions() {
		try {
			// A crack hit while moving starts a stumble and pushes the crack 20 px further left.
			if ((this.level > 2) && (this.manSprite.collidesWith(this.roadSprite, true))
					&& (!this.stumbling) && (this.scrollSpeed > 0)
					&& (!this.dodging)) {
				this.stumbling = true;
				this.roadSprite.move(-20, 0);
			} else if ((this.manSprite.collidesWith(this.carSprite, true))
					&& (this.manSprite.getY() == this.carSprite.getY())
					&& (!this.dodging)) {
				// A car in the same lane pins the player a fifth of the car's width behind its
				// left edge and stops scrolling.
				this.manSprite.setPosition(this.carSprite.getX()
						- this.carSprite.getWidth() / 5,
						this.manSprite.getY());
				this.scrollSpeed = 0;
			}
			else if (((this.level == 3) || (this.level == 4))
					&& (this.manSprite.getX() < 50)) {
				// Levels 3 and 4 keep the player at x 50 or more after being pushed back.
				this.manSprite.setPosition(50, this.manSprite.getY());
			}
			// Touching a runner in the same lane starts a stumble.
			if ((this.runners != null) && (this.runners.size() > 0))
				for (int i = 0; i < this.runners.size(); i++) {
					if ((this.manSprite.collidesWith(
							(Sprite) this.runners.elementAt(i), true))
							&& (this.manSprite.getY() == ((Sprite) this.runners
									.elementAt(i)).getY())
							&& (!this.dodging)) {
						this.stumbling = true;
					}
				}
			// Game over: lives goes to -1, the last scene and gameover image show for 2 seconds,
			// then the menu, where CONTINUE stays hidden while lives is not positive.
			if (this.lives <= 0) {
				this.paused = true;
				if ((this.soundOn) && (this.bgMusicPlayer != null))
					this.bgMusicPlayer.stop();
				this.lives -= 1;
				stopTimer();
				updateGame(getGraphics());
				getGraphics().drawImage(Image.createImage("/gameover.png"),
						getWidth() / 2, getHeight() / 2, 3);

				flushGraphics();
				Thread.sleep(2000L);
				releaseSprites();
				this.state = 10;
				repaint();
			}
			// The waves catch the player once their left edge is within a tenth of their width of
			// the screen's left edge; a life is lost and the level retried while lives remain.
			if ((this.waveSprite != null)
					&& (this.waveSprite.getX() > -this.waveSprite.getWidth()
							/ 10)) {
				this.lives -= 1;
				if (this.lives > 0)
					retryLevel();
			} else if ((this.fireballSprite != null)
					&& (this.manSprite.collidesWith(this.fireballSprite, true))) {
				this.health -= 1;
				if (this.fireballSprite != null) {
					this.fireballSprite.setVisible(false);
				}
			}
			// Health at 0 costs a life; retryLevel restores health to 80 through initLevel.
			if (this.health <= 0) {
				this.lives -= 1;
				if (this.lives > 0) {
					retryLevel();
				}
			}
			
			// A fireball striking a building is hidden and respawned above the screen; otherwise
			// building contact drains 1 health per step.
			if ((this.buildingSprite != null) && (this.fireballSprite != null)
					&& (this.fireballSprite.collidesWith(this.buildingSprite,
							true))) {
				this.fireballSprite.setVisible(false);
				if (this.scrollSpeed > 0)
					this.fireballSprite.setPosition(getWidth() / 3
							+ Math.abs(this.random.nextInt() % getWidth() / 2),
							-this.fireballSprite.getHeight());
			} else if ((this.buildingSprite != null)
					&& (this.manSprite.collidesWith(this.buildingSprite, true))) {
				System.out.println("buiding collided");
				this.health -= 1;
				System.out
						.println("the fire life is" + this.health);
			} else if ((this.treeSprite != null)
					&& (this.treeSprite.collidesWith(this.manSprite, true))) {
				// Tree frame 0 always costs a life; frame 1 costs one only when not ducking.
				// Either hit starts the fall.
				if (this.treeSprite.getFrame() == 0) {
					this.lives -= 1;
					this.manSprite.setImage(this.stopManImage,
							this.stopManImage.getWidth() / 2,
							this.stopManImage.getHeight());
					this.falling = true;
				} else if ((this.treeSprite.getFrame() == 1)
						&& (!this.ducking)) {
					this.lives -= 1;
					this.manSprite.setImage(this.stopManImage,
							this.stopManImage.getWidth() / 2,
							this.stopManImage.getHeight());
					this.falling = true;
				}
			}
			// Falling: scrolling stops, the tree hides, and the player drops 10 px per step to the
			// bottom and then slides left 5 px per step; once off the left edge the level is
			// retried.
			if (this.falling) {
				this.scrollSpeed = 0;
				this.treeSprite.setVisible(false);
				if (this.manSprite.getY() < getHeight()
						- this.manSprite.getHeight()) {
					this.manSprite.move(0, 10);
				} else {
					this.manSprite.move(-5, 0);
				}

				if (this.manSprite.getX() < -this.manSprite.getWidth()) {
					retryLevel();
				}
			}
			// Level advance: 2 and 4 are skipped, so 1 goes to 3 and 3 to 5; past 8 the game is
			// complete and restarts at level 1 from the menu.
			if (this.distance <= 15)

				return;
			this.displayedLevel += 1;
			this.level += 1;
			if (this.level == 2)
				this.level = 3;
			if (this.level == 4)
				this.level = 5;
			if ((this.soundOn) && (this.bgMusicPlayer != null)) {
				this.bgMusicPlayer.stop();
			}
			// The completion image shows for 5 seconds, then the menu opens with START selected.
			if (this.level >= 9) {
				this.menuIndex = 2;
				this.level = 1;
				this.displayedLevel = 1;

				updateGame(getGraphics());
				getGraphics().drawImage(Image.createImage("/gamecom.png"), 0,
						0, 0);
				flushGraphics();
				Thread.sleep(5000L);
				releaseSprites();
				stopTimer();
				this.state = 10;
				repaint();
			} else {
				// The level-complete image shows for 2 seconds, then the next level is built.
				this.paused = true;
				updateGame(getGraphics());
				getGraphics().drawImage(Image.createImage("/levelcomp.png"),
						getWidth() / 2, getHeight() / 2, 3);
				flushGraphics();
				Thread.sleep(2000L);
				releaseSprites();
				initLevel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Freezes, shows the try-again image for 2 seconds and rebuilds the same level; callers have
	 * already taken the life, and the intro panel is skipped on a retry.
	 */
	private void retryLevel() {
		try {
			this.paused = true;
			if ((this.soundOn) && (this.bgMusicPlayer != null))
				this.bgMusicPlayer.stop();
			updateGame(getGraphics());
			getGraphics().drawImage(Image.createImage("/tryagain.png"),
					getWidth() / 2, getHeight() / 2, 3);
			flushGraphics();
			Thread.sleep(2000L);
			releaseSprites();
			initLevel();
			this.textShown = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops every level sprite and the layer manager so initLevel starts empty; it also empties
	 * savedRecords, after which CONTINUE depends only on paused.
	 */
	private void releaseSprites() {
		this.bgSprite1 = (this.bgSprite2 = null);
		this.manSprite = null;

		this.roadSprite = null;
		this.carSprite = null;
		if (this.waveSprite != null)
			this.waveSprite = null;
		if (this.fireballSprite != null)
			this.fireballSprite = null;
		if (this.buildingSprite != null)
			this.buildingSprite = null;
		if (this.rainSprite1 != null) {
			this.rainSprite1 = (this.rainSprite2 = null);
		}
		if (this.treeSprite != null)
			this.treeSprite = null;
		if (this.runnerSprite != null)
			this.runnerSprite = null;
		if ((this.runners != null) && (this.runners.size() > 0)) {
			this.runners.removeAllElements();
			this.runners = null;
		}
		if (this.savedRecords != null)
			this.savedRecords.removeAllElements();
		this.layers = null;
	}

	// gives helper classes access to the protected getGraphics()
	static Graphics graphicsOf(RunnerCanvas canvas) {
		return canvas.getGraphics();
	}
}
