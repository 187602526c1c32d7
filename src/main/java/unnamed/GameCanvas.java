/*
 * Drives the game from one full-screen canvas. A thread started by the constructor loops no faster
 * than once per 50 ms: handleInput turns the latest key in keyState into an action for the current
 * mainState, the intro or race logic advances, and repaint lets paint draw the screen that
 * mainState names. Screens change through setState, which either switches at once, releasing
 * images other screens no longer need and loading its own, or, when forced, stores pendingState so
 * drawTransition can play a wipe and switch halfway through it. Most state is static and shared
 * with Player2, ActorAnimation, Background, SoundManager and DrawUtil, and event unlocks are kept
 * in a record store.
 */
package unnamed;

import torlalix.MIDlet1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * keyPressed writes the mapped key into slots 2 and 3, and keyReleased clears slot 3. Each
	 * tick handleInput copies slot 2 into slot 1 and then clears slot 2, so slot 1 holds a press
	 * for exactly one tick; slot 3 is copied into slot 0, the key still held down.
	 */
	private static int[] keyState = new int[4];
	/**
	 * Screen id that picks both input handling and drawing: 0 intro, 1 press-any-key, 2 main menu,
	 * 3 race, 5 loading, 6 help, 7 about, 8 settings, 10 country select, 13 game menu, 16 event
	 * select, 18 quit dialog, 19 more games. Setting it to -1 ends run's loop and closes the
	 * application.
	 */
	private static int mainState;

	/**
	 * Screen images are loaded when setState enters the screen that needs them and set to null
	 * when another screen is entered, so a paint branch can rely only on images its own screen, or
	 * startGame for the race, has loaded. backImage, huaImage, skipImage, buttonImages and
	 * loadImages are not cleared by setState once loaded.
	 */
	private static Image backImage;
	private static Image textPanelImage;
	private static Image huaImage;
	private static Image skipImage;
	private static Image moreImage;
	private static Image[] anyKeyImages = new Image[3];
	private static Image[] buttonImages = new Image[2];
	private static Image[] mainMenuImages = new Image[5];
	private static Image[] countryImages = new Image[7];
	private static Image[] itemImages = new Image[5];
	private static Image[] optionImages = new Image[2];
	private static Image[] physiqueImages = new Image[9];
	/**
	 * Package-visible; setState loads missing slots on entering the race and clears them on
	 * entering the main menu.
	 */
	static Image[] statusBarImages = new Image[10];
	/**
	 * Filled by startGame, not setState. Only entering the main menu clears it, and startGame
	 * loads only null slots, so a retried race reuses images already loaded.
	 */
	private static Image[] gameImages = new Image[21];
	private static Image[] loadImages = new Image[3];
	private static Image[] gameMenuImages = new Image[3];
	/**
	 * startGame loads slots 2 to 9 only, and drawGame reads only those.
	 */
	private static Image[] levelImages = new Image[10];

	private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Both arrays are indexed by country id 0 to 8. startGame fills the player's slot and the
	 * three rivals' slots; other slots keep whatever an earlier race put there.
	 */
	private static Player2[] players = new Player2[9];
	private static ActorAnimation[] opponents = new ActorAnimation[9];
	/**
	 * Handed this canvas; entering state 5 calls reset on it each time loading starts.
	 */
	private DrawUtil raceLoader = new DrawUtil(this);
	private LogoScreen logoScreen = new LogoScreen();

	/**
	 * While true, drawGame shows statusBarImages[9] and run advances promptTimer each tick. It is
	 * set false once racing begins.
	 */
	private static boolean promptVisible;
	/**
	 * Incremented once per run loop and reset by setState; tickPhase reads it for blinking.
	 */
	private static int tickCounter;
	private static int previousState;
	/**
	 * True from a forced setState until drawTransition finishes its wipe; while true, paint draws
	 * the wipe over the screen.
	 */
	private static boolean transitioning;
	private static int pendingState;
	/**
	 * keyPressed ignores keys while this is false. drawTransition clears it during a wipe, and
	 * paint sets it again once no wipe is running.
	 */
	private static boolean inputEnabled = true;
	private static int savedVolume;
	/**
	 * Main menu entry 0 to 5; handleInput maps each value to a screen.
	 */
	private static int menuIndex;
	/**
	 * Player's country, 0 to 8. It also indexes players, the physique positions, the flag strips
	 * and the choice of unlock array.
	 */
	public static int selectedCountry;
	/**
	 * Country ids of the three rivals, chosen by startGame and used as indices into opponents and
	 * ActorAnimation.finishTicks.
	 */
	private static int opponentOne;
	private static int opponentTwo;
	private static int opponentThree;
	/**
	 * Event index 0 to 2, chosen on the event-select screen; it picks the slot in each unlock
	 * array and the row in the event label strips.
	 */
	static int selectedEvent;
	/**
	 * Passed to DrawUtil.wrapText with '@' as the separator and textWidth as the width when the
	 * help screen is entered.
	 */
	private static String helpText = "操作说明：@左软键/中心键/5键：确定；右软键：返回/弹出菜单；方向键和数字2468键：控制方向移动；@游戏说明：@玩家可以任意选择所属国家，比赛项目分为自由泳100米，200米，400米三项。每项比赛分为初赛，复赛，决赛。100米比赛默认是开启的，其他两项比赛必须在玩家夺得前一项决赛的冠军时才能开启。@比赛规则：@在出现开始字样前有任何跳水动作属犯规，在开始字样结束后还未起跑亦属犯规，犯规两次即被淘汰出局，游戏重新开始。每场比赛只有玩家取得前两名才可以晋级复赛或决赛。";
	/**
	 * Lines per help page; paint uses it with pageIndex to choose which wrapped lines to draw.
	 */
	private static byte perPage = 6;
	private static int maxPage;
	private static int pageIndex;
	/**
	 * Wrap width in pixels for the help text; paint also places the column at (240 - textWidth) /
	 * 2 + 3, which is 45 for 155.
	 */
	private static short textWidth = 155;
	private static String[] helpLines;
	private static String[] creditLines = new String[] { "运营商：", "示例网络公司", "客服电话：12345678", "客服邮箱：", "support@publisher.example", "开发商：示例工作室" };
	/**
	 * Set by a false start in handleInput; run then slides the foul banner out and back and counts
	 * the foul.
	 */
	private static boolean fouled;
	/**
	 * Consecutive fouls; a clean start clears it, and the second foul sends the player back to
	 * event select.
	 */
	private int foulCount = 0;
	/**
	 * Counts up each tick while the prompt is visible; above 100 the start countdown runs and
	 * start keys are read. The # key jumps it to 101.
	 */
	private int promptTimer = 0;
	/**
	 * Game menu row 0 to 3: resume, settings, help, quit.
	 */
	private int cursorRow;
	/**
	 * While true, leaving help or settings returns to the game menu (state 13) instead of the main
	 * menu.
	 */
	private static boolean gameMenuOpen;
	/**
	 * Race stage: 0 while the entrants board slides in, 1 for the start gauge and countdown, -1
	 * once the swimmer has started cleanly.
	 */
	static int phase = 0;
	/**
	 * Set to 99 when the race is set up and counted down by run; the start and foul windows in
	 * handleInput are ranges of it.
	 */
	static int startCountdown;
	private static boolean bannerShown;
	/**
	 * How far the foul banner has slid in from the right edge; bannerPhase 0 moves it out, 1 moves
	 * it back, -1 leaves it still.
	 */
	private static int bannerOffset;
	private static int bannerPhase = 0;
	/**
	 * Volume captured by hideNotify; a nonzero value makes resuming restart playback.
	 */
	private static int volumeBeforeHide;
	/**
	 * Set by hideNotify; while set, paint shows only the pause message and handleInput waits for
	 * any key.
	 */
	private static boolean paused;
	/**
	 * 0 when the quit dialog comes from the main menu, 1 when it comes from the game menu; it
	 * picks both the dialog text and its key handling.
	 */
	private static int subMenuType = 0;
	/**
	 * Second page of the main-menu quit dialog, shown after the first confirm.
	 */
	private static boolean showMoreInfo;
	/**
	 * Cycles 0 to 15 on the press-any-key screen; drawStars steps the drops when it is a multiple
	 * of 13.
	 */
	private int animFrame = 0;
	/**
	 * Cycles 0 to 5; swingFrame / 3 * 3 is 0 for 0 to 2 and 3 for 3 to 5, so the arrow images jump
	 * 3 pixels back and forth.
	 */
	private int swingFrame = 0;
	private Random random;
	/**
	 * Falling sprites for the title screens. Stars start at x 0, so each one is respawned after
	 * its first step takes it to -2.
	 */
	private int[] starX = new int[50];
	private int[] starY = new int[50];
	/**
	 * Five larger drops, each with three frame counters into huaImage; a counter of -1 asks
	 * updateStars to respawn that drop.
	 */
	private int[] dropX = new int[5];
	private int[] dropY = new int[5];
	private int[][] dropFrames = new int[5][3];
	/**
	 * Physique image positions per country, indexed by selectedCountry; paint adds 7 to x and
	 * subtracts 7 from y.
	 */
	private int[] physiqueX = { 100, 95, 103, 93, 100, 103, 91, 105, 88 };
	private int[] physiqueY = { 77, 69, 84, 85, 82, 80, 70, 71, 84 };
	private static int textY = 20;
	/**
	 * One array per country, one slot per event, 1 meaning unlocked; the first event starts
	 * unlocked. saveRecord and loadRecord write and read them in this order, three ints each, so
	 * adding or reordering arrays changes the record layout.
	 */
	public static int[] unlocked0 = { 1, 0, 0 };
	public static int[] unlocked1 = { 1, 0, 0 };
	public static int[] unlocked2 = { 1, 0, 0 };
	public static int[] unlocked3 = { 1, 0, 0 };
	public static int[] unlocked4 = { 1, 0, 0 };
	public static int[] unlocked5 = { 1, 0, 0 };
	public static int[] unlocked6 = { 1, 0, 0 };
	public static int[] unlocked7 = { 1, 0, 0 };
	public static int[] unlocked8 = { 1, 0, 0 };
	private static int starFrame;
	/**
	 * Left x of each event row on the event-select screen; the rows are 27 pixels apart.
	 */
	private static int[] eventXs = { 54, 67, 86 };
	private int effectFrame;
	/**
	 * Package-visible so other classes can raise a flash: flashType 0 draws gameImages[5] and 1
	 * draws gameImages[16], for five paints.
	 */
	static boolean flashing;
	private static int flashFrame;
	static int flashType = -1;
	/**
	 * Copies of the racers' finish values taken by computeRanking; zero means that racer has not
	 * finished.
	 */
	private static int opponentOneTicks;
	private static int opponentTwoTicks;
	private static int opponentThreeTicks;
	private static int playerTicks;
	/**
	 * Set once computeRanking has placed the four racers; from then on drawGame counts matchTimer.
	 */
	private static boolean resultsReady;
	static boolean playerFinished;
	/**
	 * Set to 1 by a confirm on a qualifying result; drawGame then shows the result overlay instead
	 * of the ranking board. setState(3) clears it.
	 */
	static int stopped = 0;
	private static int stopState = 0;
	/**
	 * Ranking board rows slide in from off-screen: -181 + 22 * 10 = 39 and 259 - 22 * 10 = 39, so
	 * with scrollStep 10 both stop exactly at 39, the value handleInput compares with ==.
	 */
	private static int boardLeftX = -181;
	private static int boardRightX = 259;
	/**
	 * Counts paints after resultsReady and is held at 11; the ranking board and the confirm key
	 * wait until it passes 10.
	 */
	private static int matchTimer = 0;
	/**
	 * Country ids in finishing order, best first, filled by computeRanking; -1 until all four have
	 * finished.
	 */
	static int[] rankingOrder = { -1, -1, -1, -1 };
	/**
	 * Finish values in the same order as rankingOrder.
	 */
	private int[] finishTimes;
	/**
	 * animTick counts paints and resets at 10; animToggle switches every five paints to alternate
	 * the start button frame while it is not held.
	 */
	private int animTick;
	private int animToggle;
	/**
	 * Set once the start key is held after the countdown drops below 80; it stays true through the
	 * race unless a foul clears it.
	 */
	static boolean pressed;
	/**
	 * Charge of the start gauge, 0 to 90, rising one per tick while the start key is held.
	 */
	private static int speedBar = 0;
	/**
	 * Rises one per tick once the countdown runs; drawStartGauge shortens a 100-pixel line by it.
	 */
	private static int speedBarLoss = 0;
	/**
	 * Row labels for the entrants board, top to bottom; the last row is the player's.
	 */
	private String[] entrantLabels;
	/**
	 * Same slide as the ranking board, used by the entrants board in phase 0.
	 */
	private static int entrantsLeftX = -181;
	private static int entrantsRightX = 259;
	private int scrollStep;
	/**
	 * Round of the event, 0 to 2; drawGame treats 2 as the round where finalWon is checked. A foul
	 * or a non-qualifying result resets it to 0.
	 */
	static int round = 0;
	/**
	 * Per-row finish values copied from finishTimes when the ranking board is drawn.
	 */
	private static int time0 = 0;
	private static int time1 = 0;
	private static int time2 = 0;
	private static int time3 = 0;
	/**
	 * True until a clean start or a foul; while true the clock shows zeros and does not count.
	 */
	private static boolean beforeStart;
	private static int minutes = 0;
	private static int seconds = 0;
	private static int tenths = 0;
	/**
	 * 0 while racing; computeRanking sets -1 once all four have finished, which stops the clock
	 * and lets the ranking board appear.
	 */
	private static int raceState = 0;
	/**
	 * Set by other classes to mark the result as qualifying and, in the last round, as won;
	 * setState(3) clears both.
	 */
	static boolean qualified;
	static boolean finalWon;
	/**
	 * Progress of the current wipe, in pixels or degrees depending on fadeStyle.
	 */
	private int fadeAmount;
	/**
	 * False while a wipe is covering the screen, true while it uncovers the new one.
	 */
	private static boolean fadingOut;
	/**
	 * Picks the wipe drawTransition plays; it handles styles 0 to 6.
	 */
	private int fadeStyle;
	/**
	 * Width in pixels of the loading bar revealed so far.
	 */
	private static int loadProgress;
	/**
	 * Handle opened by loadRecord; saveRecord opens its own.
	 */
	private static RecordStore recordStore;

	/**
	 * Restores saved unlocks, initialises sound, enters the intro screen at once and starts the
	 * game loop thread.
	 */
	public GameCanvas() {
		int[] rowOffsets = { 215, 236, 258, 281 };
		this.effectFrame = 0;
		this.finishTimes = new int[4];
		this.entrantLabels = new String[] { "1号运动员", "2号运动员", "3号运动员", "玩  家" };
		this.scrollStep = 10;
		// Runs before anything reads the unlock arrays; when no store exists yet, the exception is
		// logged and the defaults stay.
		loadRecord("record_yy");
		SoundManager.init(0);
		this.setFullScreenMode(true);
		// Switches without a wipe, so the intro images are loaded before the loop thread starts
		// painting.
		this.setState(0, false);
		(new Thread(this)).start();
		this.random = new Random();
		promptVisible = true;
	}

	// A value that cycles with the frame counter, for blinking.
	private static int tickPhase(int n) {
		// tickCounter also restarts at every state change. The result lies in 0 to n-1, so
		// tickPhase(10) < 5 blinks 5 ticks on and 5 off.
		if (tickCounter > 10000) {
			tickCounter = 0;
		}

		return tickCounter % n;
	}

	/**
	 * Changes screen. With force true it only records pendingState and sets transitioning, and
	 * paint's drawTransition later calls setState(pendingState, false) while the screen is
	 * covered. With force false it switches at once: it frees images that belong to other screens,
	 * resets tickCounter and runs the new screen's setup. It returns the screen being left.
	 */
	private int setState(int newState, boolean force) {
		// On the second call of a forced switch, made from drawTransition, mainState is still the
		// old screen, so previousState stays correct.
		previousState = mainState;
		pendingState = newState;
		transitioning = force;
		if (force) {
			return previousState;
		} else {
			mainState = newState;
			int i;
			// Title images are kept while moving between states 1 and 2.
			if (newState != 1 && newState != 2) {
				for (i = 0; i < anyKeyImages.length; ++i) {
					anyKeyImages[i] = null;
				}

				for (i = 0; i < mainMenuImages.length; ++i) {
					mainMenuImages[i] = null;
				}
			}

			// The quit dialog and the more-games screen share moreImage.
			if (newState != 19 && newState != 18) {
				moreImage = null;
			}

			// Country and physique images are kept only while country select is the screen.
			if (newState != 10) {
				for (i = 0; i < countryImages.length; ++i) {
					countryImages[i] = null;
				}

				for (i = 0; i < physiqueImages.length; ++i) {
					physiqueImages[i] = null;
				}
			}

			if (newState != 8) {
				for (i = 0; i < optionImages.length; ++i) {
					optionImages[i] = null;
				}
			}

			if (newState != 16) {
				for (i = 0; i < itemImages.length; ++i) {
					itemImages[i] = null;
				}
			}

			if (newState != 13) {
				for (i = 0; i < gameMenuImages.length; ++i) {
					gameMenuImages[i] = null;
				}
			}

			// States 6, 7 and 8 each load textPanelImage, so it is kept while moving among them.
			if (newState != 6 && newState != 7 && newState != 8) {
				textPanelImage = null;
			}

			// Restarting the counter also restarts every tickPhase-based blink on the new screen.
			tickCounter = 0;
			// Cases that test for null before loading reuse images kept from an earlier visit
			// instead of reloading them.
			switch (newState) {
			case 0:
				// The intro loads the loading-screen images, the help and about background and the
				// star sheet; setState never clears these, so later screens rely on this load.
				for (i = 0; i < loadImages.length; ++i) {
					loadImages[i] = loadImage(new StringBuffer().append("load/load").append(i).toString());
				}

				backImage = loadImage("back");
				huaImage = loadImage("hua");
				break;
			case 1:
				for (i = 0; i < buttonImages.length; ++i) {
					buttonImages[i] = loadImage(new StringBuffer().append("button").append(i).toString());
				}

				for (i = 0; i < anyKeyImages.length; ++i) {
					anyKeyImages[i] = loadImage(new StringBuffer().append("anykey/anykey").append(i).toString());
				}
				break;
			// Entering the main menu ends any race: Background and both actor classes unload and
			// the race images are cleared, so the next race reloads them through startGame.
			// subMenuType 0 makes the quit dialog ask about leaving the game.
			case 2:
				subMenuType = 0;

				for (i = 0; i < mainMenuImages.length; ++i) {
					if (mainMenuImages[i] == null) {
						mainMenuImages[i] = loadImage(new StringBuffer().append("mainmenu/mainmenu").append(i).toString());
					}
				}

				anyKeyImages[0] = loadImage("anykey/anykey0");
				// skipImage is loaded only here and never cleared; drawStartGauge uses it for the
				// skip hint.
				skipImage = loadImage("skip");
				Background.unload();
				Player2.unloadActors();
				ActorAnimation.unloadActors();

				for (i = 0; i < statusBarImages.length; ++i) {
					statusBarImages[i] = null;
				}

				for (i = 0; i < gameImages.length; ++i) {
					gameImages[i] = null;
				}
				break;
			// Runs when loading finishes and resets the race fields, so a retried race or a new
			// round starts clean.
			case 3:
				startCountdown = 99;
				bannerShown = false;
				beforeStart = true;
				phase = 0;
				bannerOffset = 0;
				resultsReady = false;
				playerFinished = false;
				entrantsLeftX = -181;
				entrantsRightX = 259;
				boardLeftX = -181;
				boardRightX = 259;
				speedBar = 0;
				speedBarLoss = 0;
				pressed = false;
				fouled = false;
				tenths = 0;
				seconds = 0;
				minutes = 0;
				time0 = 0;
				time1 = 0;
				time2 = 0;
				time3 = 0;
				raceState = 0;
				stopped = 0;
				stopState = 0;
				qualified = false;
				bannerPhase = 0;
				matchTimer = 0;
				finalWon = false;
				System.out.println("我在初始化。。。");

				// Status bar images load only where missing; the main menu is the screen that
				// clears them.
				for (i = 0; i < statusBarImages.length; ++i) {
					if (statusBarImages[i] == null) {
						statusBarImages[i] = loadImage(new StringBuffer().append("statusbar/s").append(i).toString());
					}
				}
				break;
			case 5:
				loadProgress = 0;
				this.raceLoader.reset();
				break;
			case 6:
				helpLines = DrawUtil.wrapText(helpText, smallFont, textWidth, '@');
				// maxPage is the last page index: 13 wrapped lines over 6 per page leave a
				// remainder of 1, so maxPage is 13 / 6 = 2 and pages run 0 to 2; 12 lines divide
				// evenly, giving 12 / 6 - 1 = 1.
				if (helpLines.length % perPage == 0) {
					maxPage = helpLines.length / perPage - 1;
				} else {
					maxPage = helpLines.length / perPage;
				}

				textPanelImage = loadImage("str");
				break;
			case 7:
				textPanelImage = loadImage("str");
				break;
			case 8:
				for (i = 0; i < optionImages.length; ++i) {
					if (optionImages[i] == null) {
						optionImages[i] = loadImage(new StringBuffer().append("option/o").append(i).toString());
					}
				}

				textPanelImage = loadImage("str");
				break;
			case 10:
				for (i = 0; i < countryImages.length; ++i) {
					if (countryImages[i] == null) {
						countryImages[i] = loadImage(new StringBuffer().append("country/country").append(i).toString());
					}
				}

				for (i = 0; i < physiqueImages.length; ++i) {
					if (physiqueImages[i] == null) {
						physiqueImages[i] = loadImage(new StringBuffer().append("country/physique/").append(i).toString());
					}
				}
				break;
			// Entering the game menu sets subMenuType 1, so quitting from it asks about returning
			// to the main menu, and gameMenuOpen routes help and settings back here.
			case 13:
				subMenuType = 1;
				gameMenuOpen = true;

				for (i = 0; i < gameMenuImages.length; ++i) {
					if (gameMenuImages[i] == null) {
						gameMenuImages[i] = loadImage(new StringBuffer().append("gamemenu/g").append(i).toString());
					}
				}
				break;
			case 16:
				for (i = 0; i < itemImages.length; ++i) {
					if (itemImages[i] == null) {
						itemImages[i] = loadImage(new StringBuffer().append("item/i").append(i).toString());
					}
				}
				break;
			case 18:
			case 19:
				moreImage = loadImage("more");
			}

			return previousState;
		}
	}

	/**
	 * Loads /res/<name>.png from the application's resources; on any failure it logs the name and
	 * returns null, so callers receive null rather than an exception.
	 */
	public static final Image loadImage(String imageName) {
		Image result = null;

		try {
			result = Image.createImage(new StringBuffer().append("/res/").append(imageName).append(".png").toString());
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("createImage ").append(e).append(" name: ").append(imageName).toString());
		}

		return result;
	}

	/**
	 * Runs first in each loop tick. It moves keyState's press slot into slot 1 and clears it, so a
	 * press is acted on once, and copies the held slot into slot 0. Unless paused, it dispatches
	 * slot 1 by mainState, and an exception is logged while the tick goes on. While paused, any
	 * press resumes and restarts sound if it was on when the canvas was hidden.
	 */
	private void handleInput() {
		keyState[1] = keyState[2];
		keyState[0] = keyState[3];
		keyState[2] = 0;
		if (!paused) {
			try {
				// Key ids come from keyPressed: 1 to 4 are up, down, left and right, 5 and 10
				// confirm, 6 back, 11 the # key.
				switch (mainState) {
				case 0: /* intro */
					LogoScreen.handleKey(keyState[1]);
					break;
				case 1: /* press any key */
					if (keyState[1] != 0) {
						this.setState(2, true);
					}
					break;
				case 2: /* main menu */
					// Left and right step menuIndex through the six entries with
					// DrawUtil.cycleDown and cycleUp.
					switch (keyState[1]) {
					case 3:
						menuIndex = DrawUtil.cycleDown(0, 5, menuIndex);
						break;
					case 4:
						menuIndex = DrawUtil.cycleUp(0, 5, menuIndex);
						break;
					case 5:
					case 10:
						// More games opens without a wipe; the other entries use a forced wipe.
						switch (menuIndex) {
						case 0: /* country select */
							selectedCountry = 0;
							this.setState(10, true);
							break;
						case 1: /* more games */
							this.setState(19, false);
							break;
						case 2: /* settings */
							this.setState(8, true);
							break;
						case 3: /* help */
							this.setState(6, true);
							break;
						case 4: /* about */
							this.setState(7, true);
							break;
						case 5: /* exit */
							this.setState(18, true);
						}
					}
					break;
				case 3: /* race */
					// key is this tick's new press and heldKey the key held now; the start logic
					// reads heldKey, so holding 5 keeps charging across ticks.
					int key = keyState[1];
					int heldKey = keyState[0];

					switch (key) {
					case 5:
					case 10:
						// Confirm acts only after the ranking board has fully slid in, which means
						// boardLeftX sits exactly at 39.
						if (raceState == -1 && matchTimer > 10 && boardLeftX == 39) {
							if (qualified) {
								// The first confirm only sets stopped, because stopState is still
								// 0 until drawGame has drawn the overlay; the next confirm then
								// acts on the stopState that drawGame set.
								stopped = 1;
								// With stopState 1 the race reloads and round moves on to the
								// next round, wrapping after 2. With stopState 2 progress is
								// saved and play returns to event select.
								if (stopState == 1) {
									this.setState(5, false);
									++round;
									if (round > 2) {
										round = 0;
									}
								} else if (stopState == 2) {
									round = 0;
									saveRecord("record_yy");
									this.setState(16, false);
								}
							} else {
								// A result that does not qualify restarts the event from round 0
								// and reloads the race.
								round = 0;
								this.setState(5, false);
							}
						}

						// Confirm also closes the entrants board once it has fully slid in, moving
						// from phase 0 to the start gauge.
						if (phase == 0 && entrantsLeftX == 39) {
							phase = 1;
						}
						break;
					// Back opens the game menu with the cursor on its first row, whatever the race
					// stage.
					case 6:
						if (raceState == -1) {
							if (qualified) {
								this.cursorRow = 0;
								this.setState(13, false);
							} else {
								this.cursorRow = 0;
								this.setState(13, false);
							}
						} else {
							this.cursorRow = 0;
							this.setState(13, false);
						}

						if (stopped == 1) {
							this.cursorRow = 0;
							this.setState(13, false);
						}
						break;
					// # ends the prompt wait at once: promptTimer past 100 lets the countdown run
					// and start keys count.
					case 11:
						this.promptTimer = 101;
						promptVisible = true;
						break;
					default:
						// Start handling runs only after the prompt countdown, once promptTimer is
						// past 100. heldKey is the key still held: holding 5 charges speedBar, and
						// releasing it decides the start.
						if (phase == 1 && this.promptTimer > 100) {
							switch (heldKey) {
							case 10:
								// startCountdown counts down from 99, and a held key only counts
								// once it is below 80.
								if (startCountdown < 80) {
									pressed = true;
								}

								if (pressed) {
									++speedBar;
								}

								// speedBar is capped at 90. drawStartGauge also uses it as the bar
								// width.
								if (speedBar >= 90) {
									speedBar = 90;
								}

								if (speedBar >= 0 && speedBar <= 67 && startCountdown <= 79
									|| speedBar > 68 && speedBar <= 90 && startCountdown <= 79) {
									Player2.offsetX = 22;
								}

								// 68 is the only bar value treated differently: it gives offsetX
								// 20 instead of 22, and drawStartGauge marks it.
								if (speedBar == 68) {
									Player2.offsetX = 20;
								}
								break;
							default:
								// Releasing after a press while startCountdown is 20–79, or letting
								// it reach 0, ends the attempt through the sliding banner.
								if (pressed
									&& startCountdown > 19
									&& startCountdown < 80
									|| !pressed
									&& startCountdown == 0
									|| pressed
									&& startCountdown == 0) {

									fouled = true;
									pressed = false;
								}

								// Releasing while startCountdown is 1–19 starts the race. Phase -1
								// hands input to the player's swimmer, beforeStart false lets the
								// race clock count, and a clean start clears the foul count.
								if (pressed
									&& startCountdown > 0
									&& startCountdown <= 19) {

									System.out.println("开始跑。。。");
									phase = -1;
									beforeStart = false;
									this.foulCount = 0;
								}
							}
						}

						// Once racing, the press and the held key go to the player's swimmer on
						// each tick, and the prompt stays hidden.
						if (phase == -1) {
							promptVisible = false;
							this.promptTimer = 101;
							players[selectedCountry].handleAction(key, heldKey);
						}
					}
					break;
				case 6: /* help */
					// Up or left turns back a page and down or right forward, clamped to 0 and
					// maxPage; back returns to the game menu or the main menu.
					switch (keyState[1]) {
					case 1:
					case 3:
						--pageIndex;
						if (pageIndex < 0) {
							pageIndex = 0;
						}
						break;
					case 2:
					case 4:
						++pageIndex;
						if (pageIndex > maxPage) {
							pageIndex = maxPage;
						}
						break;
					case 6:
						if (gameMenuOpen) {
							this.setState(13, false);
						} else {
							this.setState(2, false);
						}
						break;
					default:
						return;
					}
					break;
				case 7: /* about */
					// Only back does anything here, with a wipe to the main menu.
					if (keyState[1] == 6) {
						this.setState(2, true);
					}
					break;
				case 8: /* settings */
					switch (keyState[1]) {
					// Left and right change the volume in steps of 20.
					case 3:
						if (SoundManager.volume != 0) {
							SoundManager.adjustVolume(-20);
						}

						// Turning the volume down to 0 stops playback rather than leaving a silent
						// player running.
						if (SoundManager.volume == 0 && SoundManager.player.getState() == Player.STARTED) {
							try {
								SoundManager.player.stop();
							} catch (MediaException e) {
							}
						}
						break;
					case 4:
						if (SoundManager.volume != 0) {
							SoundManager.adjustVolume(20);
						} else if (SoundManager.player.getState() != Player.STARTED) {
							// From silence, playback restarts at level 0 and adjustVolume(20)
							// raises it one step; volume is then re-read from the control so it
							// matches the device level.
							try {
								SoundManager.player.start();
								SoundManager.volumeControl.setLevel(0);
								SoundManager.volume = 0;
								SoundManager.adjustVolume(20);
							} catch (MediaException e) {
							}

							SoundManager.volume = SoundManager.volumeControl.getLevel();
						}

						return;
					case 6:
						if (gameMenuOpen) {
							this.setState(13, false);
						} else {
							this.setState(2, false);
						}
						break;
					default:
						return;
					}
					break;
				case 10: /* country select */
					// Countries form a grid of three per row: up moves back 3 unless on the top
					// row, so 4 goes to 1 and 1 stays.
					switch (keyState[1]) {
					case 1:
						if (selectedCountry > 2) {
							selectedCountry -= 3;
						}
						break;
					case 2:
						// Down adds 3 only if the result stays below 9, so the bottom row cannot
						// move down.
						if (selectedCountry + 3 < 9) {
							selectedCountry += 3;
						}
						break;
					case 3:
						// Left wraps 0 to 8 and right wraps 8 to 0, so the cursor runs through all
						// nine in order.
						if (selectedCountry != 0 && selectedCountry < 9) {
							--selectedCountry;
						} else if (selectedCountry == 0) {
							selectedCountry = 8;
						}
						break;
					case 4:
						if (selectedCountry < 8) {
							++selectedCountry;
						} else {
							selectedCountry = 0;
						}
						break;
					case 5:
					case 10:
						// Confirm opens event select on the first event, with a wipe.
						selectedEvent = 0;
						this.setState(16, true);
						break;
					case 6:
						this.setState(2, true);
						break;
					default:
						return;
					}
					break;
				case 12:
					break;
				case 13: /* game menu */
					this.handleGameMenuKey(keyState[1]);
					break;
				case 16: /* event select */
					switch (keyState[1]) {
					case 1:
						selectedEvent = DrawUtil.cycleDown(0, 2, selectedEvent);
						break;
					case 2:
						selectedEvent = DrawUtil.cycleUp(0, 2, selectedEvent);
						break;
					case 5:
					case 10:
						// Confirm starts loading only when the chosen event is unlocked for this
						// country; on a locked event nothing happens.
						if (selectedCountry == 0) {
							if (unlocked0[selectedEvent] == 1) {
								this.setState(5, false);
							}
						} else if (selectedCountry == 1) {
							if (unlocked1[selectedEvent] == 1) {
								this.setState(5, false);
							}
						} else if (selectedCountry == 2) {
							if (unlocked2[selectedEvent] == 1) {
								this.setState(5, false);
							}
						} else if (selectedCountry == 3) {
							if (unlocked3[selectedEvent] == 1) {
								this.setState(5, false);
							}
						} else if (selectedCountry == 4) {
							if (unlocked4[selectedEvent] == 1) {
								this.setState(5, false);
							}
						} else if (selectedCountry == 5) {
							if (unlocked5[selectedEvent] == 1) {
								this.setState(5, false);
							}
						} else if (selectedCountry == 6) {
							if (unlocked6[selectedEvent] == 1) {
								this.setState(5, false);
							}
						} else if (selectedCountry == 7) {
							if (unlocked7[selectedEvent] == 1) {
								this.setState(5, false);
							}
						} else if (selectedCountry == 8 && unlocked8[selectedEvent] == 1) {
							this.setState(5, false);
						}
						break;
					case 6:
						this.setState(10, true);
						break;
					default:
						return;
					}
					break;
				case 18: /* exit confirm */
					// From the main menu the two-page quit flow runs in handleExitKey; from the
					// game menu, confirm saves progress and returns to the main menu, and back
					// returns to the game menu.
					if (subMenuType == 0) {
						this.handleExitKey(keyState[1]);
					} else {
						if (subMenuType != 1) {
							break;
						}

						int confirmKey = keyState[1];
						if (confirmKey == 5) {
							saveRecord("record_yy");
							gameMenuOpen = false;
							round = 0;
							this.foulCount = 0;
							this.setState(2, false);
						} else if (confirmKey == 6) {
							this.setState(13, false);
						}
					}
					break;
				case 19: /* more games */
					this.handleMoreGamesKey(keyState[1]);
				}
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("input error , ex = ").append(e).append(" mainState = ").append(mainState).toString());
			}

		} else {
			// Any new press resumes; playback and level are restored only if the volume was
			// nonzero when hideNotify ran.
			if (keyState[1] != 0) {
				paused = false;
				savedVolume = SoundManager.volume;
				if (volumeBeforeHide != 0) {
					SoundManager.setPlaying(true);
					SoundManager.volumeControl.setLevel(savedVolume);
					SoundManager.volume = savedVolume;
				}
			}

		}
	}

	/**
	 * Quit dialog opened from the main menu. The first confirm shows the portal page and back
	 * returns to the main menu; on the portal page, confirm opens the portal and back just quits,
	 * both by setting mainState to -1. handleInput calls this on each tick, even with no key, so
	 * playback is stopped on each tick the portal page is up.
	 */
	private void handleExitKey(int key) {
		if (showMoreInfo) {
			try {
				SoundManager.player.stop();
			} catch (MediaException e) {
			}

			switch (key) {
			case 5:
				mainState = -1;
				openWebsite();
				break;
			case 6:
				mainState = -1;
			}
		} else if (key == 5) {
			showMoreInfo = true;
		} else if (key == 6) {
			showMoreInfo = false;
			this.setState(2, false);
		}
	}

	/**
	 * Confirm opens the portal and then ends the game; back returns to the main menu without a
	 * wipe.
	 */
	private void handleMoreGamesKey(int key) {
		if (key == 5) {
			openWebsite();
			mainState = -1;
		}

		if (key == 6) {
			this.setState(2, false);
		}
	}

	/**
	 * Up and down cycle cursorRow through 0 to 3; confirm acts on the row, and back resumes the
	 * race like row 0.
	 */
	private void handleGameMenuKey(int key) {
		switch (key) {
		case 1:
			cursorRow = DrawUtil.cycleDown(0, 3, cursorRow);
			break;
		case 2:
			cursorRow = DrawUtil.cycleUp(0, 3, cursorRow);
			break;
		case 5:
		case 10:
			switch (cursorRow) {
			case 0: /* resume */
				// Setting mainState directly skips setState, so the race fields and images are
				// neither reset nor released when play resumes. Leaving the game menu clears
				// gameMenuOpen, so help and settings go back to the main menu again.
				gameMenuOpen = false;
				mainState = 3;
				return;
			case 1: /* settings */
				this.setState(8, false);
				break;
			case 2: /* help */
				this.setState(6, false);
				break;
			case 3: /* quit */
				this.setState(18, true);
			}
			break;
		case 6:
			gameMenuOpen = false;
			mainState = 3;
		}
	}

	/**
	 * Called by the platform when the canvas is hidden: pauses the game and stops playback,
	 * keeping the volume so handleInput can restore it on the next key.
	 */
	public final void hideNotify() {
		paused = true;
		volumeBeforeHide = SoundManager.volume;
		if (SoundManager.player.getState() == Player.STARTED) {
			try {
				SoundManager.player.stop();
			} catch (MediaException e) {
			}
		}

	}

	/**
	 * Called through repaint and serviceRepaints from run. Draws the screen named by mainState;
	 * several screens also advance their animation counters here, so those animations move once
	 * per paint. A pending wipe is then drawn over the screen, and when none is running, input is
	 * enabled again.
	 */
	public final void paint(Graphics g) {
		g.setFont(smallFont);
		int i;
		if (paused) {
			// Drawing uses a fixed 240 by 320 screen; the pause message is centred at 120, 160.
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16773120);
			g.drawString("暂停中，按任意键继续", 120, 160, 17);
		} else {
			switch (mainState) {
			case 0: /* intro */
				LogoScreen.paint(g);
				break;
			case 1: /* press any key */
				this.updateStars();
				// animFrame cycles 0 to 15 here and drawStars reads it.
				if (this.animFrame < 15) {
					++this.animFrame;
				} else {
					this.animFrame = 0;
				}

				g.setClip(0, 0, 240, 320);
				// Anchor 20 is Graphics.TOP | Graphics.LEFT and 17 is TOP | HCENTER; these values
				// recur throughout.
				g.drawImage(anyKeyImages[0], 0, 0, 20);
				g.drawImage(anyKeyImages[1], 120, 10, 17);
				if (tickPhase(10) < 5) {
					g.drawImage(anyKeyImages[2], 120, 296, 17);
				}

				this.drawStars(g);
				break;
			case 2: /* main menu */
				this.updateStars();
				g.setClip(0, 0, 240, 320);
				g.drawImage(anyKeyImages[0], 0, 0, 20);
				// The arrow images move inwards and outwards by swingFrame / 3 * 3, 0 or 3 pixels.
				g.drawImage(mainMenuImages[0], 43 + this.swingFrame / 3 * 3, 294, 20);
				g.drawImage(mainMenuImages[2], 187 - this.swingFrame / 3 * 3, 294, 20);
				g.drawImage(mainMenuImages[3], 0, 276, 20);

				for (i = 0; i < 3; ++i) {
					g.drawImage(mainMenuImages[4], -81 + i * 149, 274, 20);
				}

				// mainMenuImages[1] holds six labels stacked vertically. The selected one is
				// centred at y 288 with its neighbours at x -72 and 226, wrapping so entry 0 shows
				// entry 5 on its left and entry 5 shows entry 0 on its right.
				DrawUtil.drawRegion(g, 0, 0 + menuIndex * mainMenuImages[1].getHeight() / 6, mainMenuImages[1].getWidth(), mainMenuImages[1].getHeight() / 6, (240 - mainMenuImages[1].getWidth()) / 2, 288, mainMenuImages[1]);
				if (menuIndex - 1 < 0) {
					DrawUtil.drawRegion(g, 0, 5 * mainMenuImages[1].getHeight() / 6, mainMenuImages[1].getWidth(), mainMenuImages[1].getHeight() / 6, -72, 288, mainMenuImages[1]);
				} else {
					DrawUtil.drawRegion(g, 0, (menuIndex - 1) * mainMenuImages[1].getHeight() / 6, mainMenuImages[1].getWidth(), mainMenuImages[1].getHeight() / 6, -72, 288, mainMenuImages[1]);
				}

				if (menuIndex + 1 > 5) {
					DrawUtil.drawRegion(g, 0, 0, mainMenuImages[1].getWidth(), mainMenuImages[1].getHeight() / 6, 226, 288, mainMenuImages[1]);
				} else {
					DrawUtil.drawRegion(g, 0, (menuIndex + 1) * mainMenuImages[1].getHeight() / 6, mainMenuImages[1].getWidth(), mainMenuImages[1].getHeight() / 6, 226, 288, mainMenuImages[1]);
				}

				if (this.swingFrame < 5) {
					++this.swingFrame;
				} else {
					this.swingFrame = 0;
				}
				break;
			case 3: /* race */
				drawGame(g);
				break;
			case 5: /* loading tips */
				drawLoading(g);
				break;
			case 6: /* help */
				g.setClip(0, 0, 240, 320);
				g.drawImage(backImage, 0, 0, 20);
				// textPanelImage holds three stacked panels; help uses the middle one and the
				// credits the bottom one.
				DrawUtil.drawRegion(g, 0, 1 * textPanelImage.getHeight() / 3, textPanelImage.getWidth(), textPanelImage.getHeight() / 3, (240 - textPanelImage.getWidth()) / 2, textY, textPanelImage);
				g.setColor(-1);

				for (i = 0; i < perPage && i + pageIndex * perPage <= helpLines.length - 1; ++i) {
					g.drawString(helpLines[i + pageIndex * perPage], (240 - textWidth) / 2 + 3, 100 + i * smallFont.getHeight(), 20);
				}

				// The arrows blink 10 ticks on and 10 off: down shows unless on the last page, up
				// unless on the first.
				if (pageIndex != maxPage && tickPhase(20) < 10) {
					DrawUtil.drawArrow(g, 120, 250, 1, 16763904, 4);
				}

				if (pageIndex != 0 && tickPhase(20) < 10) {
					DrawUtil.drawArrow(g, 120, 70, 0, 16763904, 4);
				}

				drawSoftKeys(g, 1);
				break;
			case 7: /* about */
				drawCredits(g);
				break;
			case 8: /* settings */
				drawSettings(g);
				break;
			case 10: /* country select */
				g.setClip(0, 0, 240, 320);
				g.drawImage(countryImages[4], 0, 0, 20);
				drawSoftKeys(g, 0);
				// physiqueX and physiqueY hold one body-image position per country, indexed like
				// selectedCountry.
				g.drawImage(physiqueImages[selectedCountry], this.physiqueX[selectedCountry] + 7, this.physiqueY[selectedCountry] - 7, 20);
				// Flag frames are a ninth of the strip's width; country 7's flag is drawn 3 pixels
				// further left than the others.
				if (selectedCountry == 7) {
					DrawUtil.drawRegion(g, selectedCountry * countryImages[0].getWidth() / 9, 0, countryImages[0].getWidth() / 9, countryImages[0].getHeight(), 135, 220, countryImages[0]);
				} else {
					DrawUtil.drawRegion(g, selectedCountry * countryImages[0].getWidth() / 9, 0, countryImages[0].getWidth() / 9, countryImages[0].getHeight(), 132, 220, countryImages[0]);
				}

				DrawUtil.drawRegion(g, selectedCountry * countryImages[1].getWidth() / 9, 0, countryImages[1].getWidth() / 9, countryImages[1].getHeight(), 150, 160, countryImages[1]);
				// countryImages[3] is cut into nine stacked rows, one per country.
				DrawUtil.drawRegion(g, 0, selectedCountry * countryImages[3].getHeight() / 9, countryImages[3].getWidth(), countryImages[3].getHeight() / 9, 104, 163, countryImages[3]);
				if (tickPhase(10) < 5) {
					g.drawImage(countryImages[2], 141, 151, 20);
				}

				g.drawImage(countryImages[5], 60 + this.swingFrame / 3 * 3, 216, 20);
				g.drawImage(countryImages[6], 217 - this.swingFrame / 3 * 3, 216, 20);
				if (this.swingFrame < 5) {
					++this.swingFrame;
				} else {
					this.swingFrame = 0;
				}
				break;
			case 13: /* game menu */
				drawGame(g);
				drawGameMenu(g);
				break;
			case 16: /* event select */
				// Event rows sit 27 pixels apart from y 203, shifted by eventXs; the cursor image
				// blinks beside the selected row.
				g.drawImage(itemImages[0], 120, 0, 17);
				if (tickPhase(10) < 5) {
					g.drawImage(itemImages[1], eventXs[selectedEvent] - 11, 203 + selectedEvent * 27, 20);
				}

				for (i = 0; i < 3; ++i) {
					g.drawImage(itemImages[2], eventXs[i] + 51, 205 + i * 27, 20);
					DrawUtil.drawRegion(g, 0, 0 + i * itemImages[3].getHeight() / 3, itemImages[3].getWidth(), itemImages[3].getHeight() / 3, eventXs[i] + 32, 207 + i * 27, itemImages[3]);
					// Draws the lock image over each event whose unlock slot for the current
					// country is 0.
					switch (selectedCountry) {
					case 0:
						if (unlocked0[i] == 0) {
							g.drawImage(itemImages[4], eventXs[i], 205 + i * 27, 20);
						}
						break;
					case 1:
						if (unlocked1[i] == 0) {
							g.drawImage(itemImages[4], eventXs[i], 205 + i * 27, 20);
						}
						break;
					case 2:
						if (unlocked2[i] == 0) {
							g.drawImage(itemImages[4], eventXs[i], 205 + i * 27, 20);
						}
						break;
					case 3:
						if (unlocked3[i] == 0) {
							g.drawImage(itemImages[4], eventXs[i], 205 + i * 27, 20);
						}
						break;
					case 4:
						if (unlocked4[i] == 0) {
							g.drawImage(itemImages[4], eventXs[i], 205 + i * 27, 20);
						}
						break;
					case 5:
						if (unlocked5[i] == 0) {
							g.drawImage(itemImages[4], eventXs[i], 205 + i * 27, 20);
						}
						break;
					case 6:
						if (unlocked6[i] == 0) {
							g.drawImage(itemImages[4], eventXs[i], 205 + i * 27, 20);
						}
						break;
					case 7:
						if (unlocked7[i] == 0) {
							g.drawImage(itemImages[4], eventXs[i], 205 + i * 27, 20);
						}
						break;
					case 8:
						if (unlocked8[i] == 0) {
							g.drawImage(itemImages[4], eventXs[i], 205 + i * 27, 20);
						}
					}
				}

				if (starFrame < 5) {
					++starFrame;
				} else {
					starFrame = 0;
				}

				drawSoftKeys(g, 0);
				break;
			case 18: /* exit confirm */
				drawQuitDialog(g);
				break;
			case 19: /* more games */
				drawMoreGames(g);
			}

			if (transitioning) {
				drawTransition(g, fadeStyle);
			} else {
				inputEnabled = true;
				fadingOut = false;
			}

		}
	}

	/**
	 * Draws the more-games confirmation over moreImage, with confirm on the left and back on the
	 * right to match handleMoreGamesKey.
	 */
	private static void drawMoreGames(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(moreImage, 120, 0, 17);
		g.setColor(-1);
		String[] prompt = new String[]{"你确定要访问游戏频道", "并退出游戏吗？"};

		for (int i = 0; i < prompt.length; ++i) {
			g.drawString(prompt[i], 120, 80 + i * 22, 17);
		}

		g.drawString("确定", 1, 320 - smallFont.getHeight(), 20);
		g.drawString("返回", 240 - smallFont.stringWidth("退出"), 320 - smallFont.getHeight(), 20);
	}

	/**
	 * Draws the quit dialog for the current subMenuType: from the main menu, the yes/no quit
	 * question or, once showMoreInfo is set, the portal page; from the game menu, the question
	 * about returning to the main menu.
	 */
	private static void drawQuitDialog(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(moreImage, 0, 0, 20);
		g.setColor(16777215);
		if (subMenuType == 0) {
			String[] prompt;
			int i;
			if (showMoreInfo) {
				prompt = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.portal.example"};

				for (i = 0; i < prompt.length; ++i) {
					g.drawString(prompt[i], 120, 80 + i * 22, 17);
				}

				g.drawString("确定", 1, 320 - smallFont.getHeight(), 20);
				g.drawString("退出", 240 - smallFont.stringWidth("退出"), 320 - smallFont.getHeight(), 20);
			} else {
				g.drawString("是否退出游戏？", 120, 50, 17);
				g.drawString("是", 1, 320 - smallFont.getHeight(), 20);
				g.drawString("否", 240 - smallFont.stringWidth("否"), 320 - smallFont.getHeight(), 20);
			}
		} else if (subMenuType == 1) {
			g.drawString("是否回主菜单？", 120, 50, 17);
			g.drawString("是", 1, 320 - smallFont.getHeight(), 20);
			g.drawString("否", 240 - smallFont.stringWidth("否"), 320 - smallFont.getHeight(), 20);
		}

	}

	/**
	 * Moves each drop and star 2 pixels left and 2 down per call. A drop with a frame counter at
	 * -1, or a star past the left edge, is first respawned at a random spot to the right of the
	 * screen and above it, so sprites drift in diagonally from the upper right.
	 */
	private void updateStars() {
		int i;
		int a;
		for (i = 0; i < this.dropX.length; ++i) {
			for (a = 0; a < this.dropFrames[i].length; ++a) {
				if (this.dropFrames[i][a] == -1) {
					this.dropX[i] = 240 + Math.abs(this.random.nextInt()) % 240;
					this.dropY[i] = Math.abs(this.random.nextInt()) % 320 - 320;
					this.dropFrames[i][a] = 0;
				}
			}

			this.dropX[i] -= 2;
			this.dropY[i] += 2;
		}

		for (i = 0; i < this.starX.length; ++i) {
			if (this.starX[i] < 0) {
				this.starX[i] = 240 + Math.abs(this.random.nextInt()) % 240;
				this.starY[i] = Math.abs(this.random.nextInt()) % 320 - 320;
			}

			this.starX[i] -= 2;
			this.starY[i] += 2;
		}

	}

	/**
	 * huaImage is a strip of 5 by 5 frames. Once a drop is below y 100, its counters step one
	 * frame whenever animFrame is a multiple of 13 (0 or 13 in its cycle), and after frame 13
	 * become -1 so updateStars respawns it. A star keeps the fixed frame 3 + i % 13.
	 */
	private void drawStars(Graphics g) {
		int i;
		int j;
		g.setClip(0, 0, 240, 320);

		for (i = 0; i < this.dropX.length; ++i) {
			if (this.animFrame % 13 == 0) {
				for (j = 0; j < this.dropFrames[i].length; ++j) {
					if (this.dropY[i] > 100) {
						if (this.dropFrames[i][j] < 13) {
							this.dropFrames[i][j] += 1;
						} else {
							this.dropFrames[i][j] = -1;
						}
					}
				}
			}

			for (j = 0; j < this.dropFrames[i].length; ++j) {
				DrawUtil.drawTransformedRegion(g, this.dropFrames[i][j] * 5, 0, 5, 5, this.dropX[i], this.dropY[i], huaImage, 0);
			}
		}

		for (i = 0; i < this.starX.length; ++i) {
			DrawUtil.drawTransformedRegion(g, (3 + i % 13) * 5, 0, 5, 5, this.starX[i], this.starY[i], huaImage, 0);
		}

	}

	/**
	 * flags 0 draws both soft-key images, 1 only the right one, 2 only the left one.
	 */
	private static void drawSoftKeys(Graphics g, int flags) {
		g.setClip(0, 0, 240, 320);
		if (flags == 0) {
			g.drawImage(buttonImages[0], 5, 320 - buttonImages[0].getHeight() - 5, 20);
			g.drawImage(buttonImages[1], 240 - buttonImages[1].getWidth() - 5, 320 - buttonImages[1].getHeight() - 5, 20);
		}

		if (flags == 1) {
			g.drawImage(buttonImages[1], 240 - buttonImages[1].getWidth() - 5, 320 - buttonImages[1].getHeight() - 5, 20);
		}

		if (flags == 2) {
			g.drawImage(buttonImages[0], 5, 320 - buttonImages[0].getHeight() - 5, 20);
		}

	}

	/**
	 * Draws the about screen: the bottom panel of textPanelImage with creditLines centred one font
	 * height plus 1 pixel apart.
	 */
	private static void drawCredits(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(backImage, 0, 0, 20);
		DrawUtil.drawRegion(g, 0, 2 * textPanelImage.getHeight() / 3, textPanelImage.getWidth(), textPanelImage.getHeight() / 3, (240 - textPanelImage.getWidth()) / 2, textY, textPanelImage);
		g.setColor(16315392);

		for (int i = 0; i < creditLines.length; ++i) {
			g.drawString(creditLines[i], 120, 80 + i * (smallFont.getHeight() + 1), 17);
		}

		drawSoftKeys(g, 1);
	}

	/**
	 * Draws one volume block per 20 of volume, 24 pixels apart: a volume of 60 shows three.
	 */
	private static void drawSettings(Graphics g) {
		g.drawImage(optionImages[0], 0, 0, 20);

		for (int i = 0; i < SoundManager.volume / 20; ++i) {
			g.drawImage(optionImages[1], 63 + i * 24, 179, 20);
		}

		drawSoftKeys(g, 1);
	}

	/**
	 * Draws a race frame in layers: background and swimmers clipped to the top 296 pixels, then
	 * the bottom status strip, clock and energy bar, effects, the ranking board, flashes, the foul
	 * banner, and last the entrants board in phase 0 or the start gauge in phase 1. It also
	 * advances matchTimer, the race clock and several effect counters once per paint, and it runs
	 * under the game menu too.
	 */
	private void drawGame(Graphics g) {
		g.setClip(0, 0, 240, 296);
		Background.paint(g);
		// Once results are ready, matchTimer rises each paint and is held at 11, a delay of about
		// ten paints before the ranking board slides in and confirm works.
		if (resultsReady && ++matchTimer > 10) {
			matchTimer = 11;
		}

		// Rivals are painted before the player, so the player's swimmer is drawn on top.
		opponents[opponentOne].paint(g);
		opponents[opponentTwo].paint(g);
		opponents[opponentThree].paint(g);
		players[selectedCountry].paint(g);
		g.setClip(0, 0, 240, 320);
		Background.drawTiled(g, Background.layers[1], 60, 296, 1);
		// layers[5] is placed at mapLength - 50 in map coordinates, so it moves with
		// Background.scrollX.
		g.drawImage(Background.layers[5], Background.mapLength - 50 - Background.scrollX, 152, 20);
		// stopped marks the post-race result. stopState becomes 1 once the result is on screen and
		// 2 once the final is won; input uses it to choose between retrying and saving.
		if (stopped == 1) {
			stopState = 1;
			g.setClip(0, 0, 240, 320);
			// Rounds 0 and 1 show a round title and the round's label from the two-row strip
			// levelImages[5]; round 2 shows a loss image or a win image instead.
			if (round == 0) {
				g.drawImage(levelImages[3], 120, 40, 17);
			} else if (round == 1) {
				g.drawImage(levelImages[2], 120, 40, 17);
			}

			if (round == 0 || round == 1) {
				g.drawImage(levelImages[4], 120, 110, 17);
				DrawUtil.drawRegion(g, 0, round * levelImages[5].getHeight() / 2, levelImages[5].getWidth(), levelImages[5].getHeight() / 2, (240 - levelImages[5].getWidth()) / 2, 120, levelImages[5]);
			}

			if (round == 2 && !finalWon) {
				g.drawImage(levelImages[4], 120, 110, 17);
				g.drawImage(levelImages[6], 120, 114, 17);
			} else if (round == 2 && finalWon) {
				stopState = 2;
				g.drawImage(levelImages[4], 120, 110, 17);
				// Winning event 2 shows its own image; winning event 0 or 1 shows levelImages[7]
				// with two rows of the three-row strip levelImages[8]: the won event's label at y
				// 116 and the next event's at y 132.
				if (selectedEvent == 2) {
					g.drawImage(levelImages[9], 120, 114, 17);
				} else {
					g.drawImage(levelImages[7], 120, 114, 17);
					DrawUtil.drawRegion(g, 0, (selectedEvent + 1) * levelImages[8].getHeight() / 3, levelImages[8].getWidth(), levelImages[8].getHeight() / 3, 122, 132, levelImages[8]);
					DrawUtil.drawRegion(g, 0, selectedEvent * levelImages[8].getHeight() / 3, levelImages[8].getWidth(), levelImages[8].getHeight() / 3, 122, 116, levelImages[8]);
				}
			}

			drawSoftKeys(g, 2);
			// The falling-sprite effect also plays over the result.
			this.updateStars();
			this.drawStars(g);
		}

		// The corner soft-key image is hidden while the game menu is open.
		if (mainState != 13) {
			g.drawImage(gameImages[20], 240 - gameImages[20].getWidth() - 5, 320 - gameImages[20].getHeight() - 5, 20);
		}

		g.setClip(0, 0, 240, 320);
		g.setClip(0, 0, 240, 320);
		g.drawImage(statusBarImages[0], 120, 320 - statusBarImages[0].getHeight(), 17);
		// These markers move with Player2.bonus, leftwards from x 150, and Player2.timer,
		// rightwards from x 70.
		g.drawImage(statusBarImages[2], 150 - Player2.bonus, 320 - statusBarImages[0].getHeight() + 10, 20);
		g.drawImage(statusBarImages[1], 70 + Player2.timer, 320 - statusBarImages[0].getHeight() + 10, 20);
		g.setColor(3750969);
		// Grey covers shrink as Player2.progress and Player2.offsetX grow: offsetX 22 leaves 8
		// pixels covered, 20 leaves 10.
		g.fillRect(38, 313, 30 - Player2.progress, 5);
		g.fillRect(172 + Player2.offsetX, 313, 30 - Player2.offsetX, 5);
		// The perfect-stroke flash lasts two frames.
		if (Player2.perfectHit) {
			g.drawImage(statusBarImages[8], 150 - Player2.bonus - 6, 320 - statusBarImages[0].getHeight() + 4, 20);
			if (++Player2.perfectFlashFrame > 1) {
				Player2.perfectFlashFrame = 0;
				Player2.perfectHit = false;
			}
		}

		g.setClip(0, 0, 240, 320);
		g.drawImage(statusBarImages[6], 240 - statusBarImages[6].getWidth() - 5, 5, 20);
		// The race clock advances only in this paint code, once per race frame. When tenths is 59
		// the seconds advance, and the next frame wraps tenths to 0, so one second takes 60
		// frames. The clock stops while the game menu is open, while paused, and once the ranking
		// has set raceState to -1; then tenths holds and the seconds hold too.
		boolean clockRuns = mainState != 13 && !paused && raceState == 0;
		if (tenths > 59) {
			tenths = 0;
		}

		if (seconds > 59) {
			seconds = 0;
		}

		if (tenths == 59 && clockRuns) {
			++seconds;
		}

		if (seconds != 0 && seconds != 1 && (seconds - 1) % 59 == 0 && tenths == 59) {
			++minutes;
		}

		// Before a start the clock shows 00 00 00, drawing each field as two zero glyphs 5 pixels
		// apart.
		if (beforeStart) {
			for (int i = 0; i < 2; ++i) {
				DrawUtil.drawNumber(g, "0", 240 - statusBarImages[6].getWidth() + 63 + i * 5, 11, statusBarImages[7].getWidth() / 10, false, statusBarImages[7]);
				DrawUtil.drawNumber(g, "0", 240 - statusBarImages[6].getWidth() + 48 + i * 5, 11, statusBarImages[7].getWidth() / 10, false, statusBarImages[7]);
				DrawUtil.drawNumber(g, "0", 240 - statusBarImages[6].getWidth() + 33 + i * 5, 11, statusBarImages[7].getWidth() / 10, false, statusBarImages[7]);
			}
		} else {
			if (clockRuns) {
				++tenths;
			}

			// Single-digit fields get a leading 0 drawn one glyph to the left of the value.
			if (tenths < 10) {
				DrawUtil.drawNumber(g, "0", 240 - statusBarImages[6].getWidth() + 64, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
			}

			if (seconds < 10) {
				DrawUtil.drawNumber(g, "0", 240 - statusBarImages[6].getWidth() + 49, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
			}

			if (minutes < 10) {
				DrawUtil.drawNumber(g, "0", 240 - statusBarImages[6].getWidth() + 34, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
			}

			// drawNumber is given a glyph width of statusBarImages[7].getWidth() / 10 + 1,
			// treating the image as ten digit cells.
			DrawUtil.drawNumber(g, "" + tenths, 240 - statusBarImages[6].getWidth() + 69, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
			DrawUtil.drawNumber(g, "" + seconds, 240 - statusBarImages[6].getWidth() + 54, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
			DrawUtil.drawNumber(g, "" + minutes, 240 - statusBarImages[6].getWidth() + 39, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
		}

		g.setClip(0, 0, 240, 320);
		g.drawImage(statusBarImages[5], 5, 5, 20);
		// The clip starts at 7 + Player2.energy, hiding the left part of the bar: energy 20 hides
		// 20 pixels of it.
		g.setClip(7 + Player2.energy, 28, 80, 7);
		g.drawImage(statusBarImages[4], 7, 28, 20);
		g.setClip(0, 0, 240, 320);
		if (Player2.energyFull) {
			g.drawImage(statusBarImages[3], 53, 7, 20);
		}

		++this.effectFrame;
		// effectFrame runs 1–7 here before wrapping, so the effect index effectFrame/2 stays within
		// 0–3.
		if (phase == 1 && pressed && startCountdown <= 79 && startCountdown > 0) {
			g.drawImage(Player2.effectImages[this.effectFrame / 2], 0, 202, 20);
		}

		if (this.effectFrame > 6) {
			this.effectFrame = 0;
		}

		if (promptVisible) {
			g.drawImage(statusBarImages[9], 20, 256, 20);
		}

		// The ranking board shows after the matchTimer delay and gives way to the result overlay
		// once stopped is 1.
		if (raceState == -1 && stopped != 1 && matchTimer > 10) {
			this.drawRankingBoard(g);
		}

		if (flashing) {
			if (flashType == 0) {
				g.drawImage(gameImages[5], 120, 265, 17);
			} else if (flashType == 1) {
				g.drawImage(gameImages[16], 120, 265, 17);
			}

			// A raised flash shows for five paints, then clears itself.
			if (++flashFrame >= 5) {
				flashFrame = 0;
				flashType = -1;
				flashing = false;
			}
		}

		// The foul banner is drawn bannerOffset pixels in from the right edge.
		if (bannerShown) {
			g.drawImage(gameImages[4], 240 - bannerOffset, 90, 20);
		}

		if (phase == 0) {
			this.drawEntrants(g);
		} else {
			// During the start phase, the start gauge is drawn only while beforeStart is still
			// true, that is, before a start or a foul.
			if (phase != 1 || !beforeStart) {
				return;
			}

			this.drawStartGauge(g);
		}

	}

	/**
	 * Ranks the four racers by value, smallest first. rankingOrder receives racer indices and
	 * finishTimes the matching values, with the player's slot holding selectedCountry. Nothing is
	 * ranked, and raceState stays unchanged, until all four values are nonzero.
	 */
	private void computeRanking() {
		// Called on each race tick, so rankingOrder goes back to -1 and is rebuilt on each call.
		opponentOneTicks = ActorAnimation.finishTicks[opponentOne];
		opponentTwoTicks = ActorAnimation.finishTicks[opponentTwo];
		opponentThreeTicks = ActorAnimation.finishTicks[opponentThree];
		playerTicks = Player2.finishTicks;
		rankingOrder[0] = -1;
		rankingOrder[1] = -1;
		rankingOrder[2] = -1;
		rankingOrder[3] = -1;
		if (opponentOneTicks != 0 && opponentTwoTicks != 0 && opponentThreeTicks != 0 && playerTicks != 0) {
			raceState = -1;
			// The branches find the largest value, then the largest of the remaining three, then
			// order the last two, so with all four nonzero one of the 24 leaves runs and
			// rankingOrder[3] gets the largest value. On a tie, the racer tested first counts as
			// larger and is placed later.
			if (opponentOneTicks >= opponentTwoTicks && opponentOneTicks >= opponentThreeTicks && opponentOneTicks >= playerTicks) {
				if (opponentTwoTicks >= opponentThreeTicks && opponentTwoTicks >= playerTicks) {
					if (opponentThreeTicks >= playerTicks) {
						rankingOrder[0] = selectedCountry;
						rankingOrder[1] = opponentThree;
						rankingOrder[2] = opponentTwo;
						rankingOrder[3] = opponentOne;
						this.finishTimes[0] = playerTicks;
						this.finishTimes[1] = opponentThreeTicks;
						this.finishTimes[2] = opponentTwoTicks;
						this.finishTimes[3] = opponentOneTicks;
						resultsReady = true;
					} else {
						rankingOrder[1] = selectedCountry;
						rankingOrder[0] = opponentThree;
						rankingOrder[2] = opponentTwo;
						rankingOrder[3] = opponentOne;
						this.finishTimes[0] = opponentThreeTicks;
						this.finishTimes[1] = playerTicks;
						this.finishTimes[2] = opponentTwoTicks;
						this.finishTimes[3] = opponentOneTicks;
						resultsReady = true;
					}
				} else if (opponentThreeTicks >= opponentTwoTicks && opponentThreeTicks >= playerTicks) {
					if (opponentTwoTicks >= playerTicks) {
						rankingOrder[0] = selectedCountry;
						rankingOrder[2] = opponentThree;
						rankingOrder[1] = opponentTwo;
						rankingOrder[3] = opponentOne;
						this.finishTimes[0] = playerTicks;
						this.finishTimes[1] = opponentTwoTicks;
						this.finishTimes[2] = opponentThreeTicks;
						this.finishTimes[3] = opponentOneTicks;
						resultsReady = true;
					} else {
						rankingOrder[1] = selectedCountry;
						rankingOrder[2] = opponentThree;
						rankingOrder[0] = opponentTwo;
						rankingOrder[3] = opponentOne;
						this.finishTimes[0] = opponentTwoTicks;
						this.finishTimes[1] = playerTicks;
						this.finishTimes[2] = opponentThreeTicks;
						this.finishTimes[3] = opponentOneTicks;
						resultsReady = true;
					}
				} else if (playerTicks >= opponentTwoTicks && playerTicks >= opponentThreeTicks) {
					if (opponentTwoTicks >= opponentThreeTicks) {
						rankingOrder[2] = selectedCountry;
						rankingOrder[0] = opponentThree;
						rankingOrder[1] = opponentTwo;
						rankingOrder[3] = opponentOne;
						this.finishTimes[0] = opponentThreeTicks;
						this.finishTimes[1] = opponentTwoTicks;
						this.finishTimes[2] = playerTicks;
						this.finishTimes[3] = opponentOneTicks;
						resultsReady = true;
					} else {
						rankingOrder[2] = selectedCountry;
						rankingOrder[1] = opponentThree;
						rankingOrder[0] = opponentTwo;
						rankingOrder[3] = opponentOne;
						this.finishTimes[0] = opponentTwoTicks;
						this.finishTimes[1] = opponentThreeTicks;
						this.finishTimes[2] = playerTicks;
						this.finishTimes[3] = opponentOneTicks;
						resultsReady = true;
					}
				}
			} else if (opponentTwoTicks >= opponentOneTicks && opponentTwoTicks >= opponentThreeTicks && opponentTwoTicks >= playerTicks) {
				if (opponentOneTicks >= opponentThreeTicks && opponentOneTicks >= playerTicks) {
					if (opponentThreeTicks >= playerTicks) {
						rankingOrder[0] = selectedCountry;
						rankingOrder[1] = opponentThree;
						rankingOrder[3] = opponentTwo;
						rankingOrder[2] = opponentOne;
						this.finishTimes[0] = playerTicks;
						this.finishTimes[1] = opponentThreeTicks;
						this.finishTimes[2] = opponentOneTicks;
						this.finishTimes[3] = opponentTwoTicks;
						resultsReady = true;
					} else {
						rankingOrder[1] = selectedCountry;
						rankingOrder[0] = opponentThree;
						rankingOrder[3] = opponentTwo;
						rankingOrder[2] = opponentOne;
						this.finishTimes[0] = opponentThreeTicks;
						this.finishTimes[1] = playerTicks;
						this.finishTimes[2] = opponentOneTicks;
						this.finishTimes[3] = opponentTwoTicks;
						resultsReady = true;
					}
				} else if (opponentThreeTicks >= opponentOneTicks && opponentThreeTicks >= playerTicks) {
					if (opponentOneTicks >= playerTicks) {
						rankingOrder[0] = selectedCountry;
						rankingOrder[2] = opponentThree;
						rankingOrder[3] = opponentTwo;
						rankingOrder[1] = opponentOne;
						this.finishTimes[0] = playerTicks;
						this.finishTimes[1] = opponentOneTicks;
						this.finishTimes[2] = opponentThreeTicks;
						this.finishTimes[3] = opponentTwoTicks;
						resultsReady = true;
					} else {
						rankingOrder[1] = selectedCountry;
						rankingOrder[2] = opponentThree;
						rankingOrder[3] = opponentTwo;
						rankingOrder[0] = opponentOne;
						this.finishTimes[0] = opponentOneTicks;
						this.finishTimes[1] = playerTicks;
						this.finishTimes[2] = opponentThreeTicks;
						this.finishTimes[3] = opponentTwoTicks;
						resultsReady = true;
					}
				} else if (playerTicks >= opponentOneTicks && playerTicks >= opponentThreeTicks) {
					if (opponentOneTicks >= opponentThreeTicks) {
						rankingOrder[2] = selectedCountry;
						rankingOrder[0] = opponentThree;
						rankingOrder[3] = opponentTwo;
						rankingOrder[1] = opponentOne;
						this.finishTimes[0] = opponentThreeTicks;
						this.finishTimes[1] = opponentOneTicks;
						this.finishTimes[2] = playerTicks;
						this.finishTimes[3] = opponentTwoTicks;
						resultsReady = true;
					} else {
						rankingOrder[2] = selectedCountry;
						rankingOrder[1] = opponentThree;
						rankingOrder[3] = opponentTwo;
						rankingOrder[0] = opponentOne;
						this.finishTimes[0] = opponentOneTicks;
						this.finishTimes[1] = opponentThreeTicks;
						this.finishTimes[2] = playerTicks;
						this.finishTimes[3] = opponentTwoTicks;
						resultsReady = true;
					}
				}
			} else if (opponentThreeTicks >= opponentOneTicks && opponentThreeTicks >= opponentTwoTicks && opponentThreeTicks >= playerTicks) {
				if (opponentOneTicks >= opponentTwoTicks && opponentOneTicks >= playerTicks) {
					if (opponentTwoTicks >= playerTicks) {
						rankingOrder[0] = selectedCountry;
						rankingOrder[3] = opponentThree;
						rankingOrder[1] = opponentTwo;
						rankingOrder[2] = opponentOne;
						this.finishTimes[0] = playerTicks;
						this.finishTimes[1] = opponentTwoTicks;
						this.finishTimes[2] = opponentOneTicks;
						this.finishTimes[3] = opponentThreeTicks;
						resultsReady = true;
					} else {
						rankingOrder[1] = selectedCountry;
						rankingOrder[3] = opponentThree;
						rankingOrder[0] = opponentTwo;
						rankingOrder[2] = opponentOne;
						this.finishTimes[0] = opponentTwoTicks;
						this.finishTimes[1] = playerTicks;
						this.finishTimes[2] = opponentOneTicks;
						this.finishTimes[3] = opponentThreeTicks;
						resultsReady = true;
					}
				} else if (opponentTwoTicks >= opponentOneTicks && opponentTwoTicks >= playerTicks) {
					if (opponentOneTicks >= playerTicks) {
						rankingOrder[0] = selectedCountry;
						rankingOrder[3] = opponentThree;
						rankingOrder[2] = opponentTwo;
						rankingOrder[1] = opponentOne;
						this.finishTimes[0] = playerTicks;
						this.finishTimes[1] = opponentOneTicks;
						this.finishTimes[2] = opponentTwoTicks;
						this.finishTimes[3] = opponentThreeTicks;
						resultsReady = true;
					} else {
						rankingOrder[1] = selectedCountry;
						rankingOrder[3] = opponentThree;
						rankingOrder[2] = opponentTwo;
						rankingOrder[0] = opponentOne;
						this.finishTimes[0] = opponentOneTicks;
						this.finishTimes[1] = playerTicks;
						this.finishTimes[2] = opponentTwoTicks;
						this.finishTimes[3] = opponentThreeTicks;
						resultsReady = true;
					}
				} else if (playerTicks >= opponentOneTicks && playerTicks >= opponentTwoTicks) {
					if (opponentOneTicks >= opponentTwoTicks) {
						rankingOrder[2] = selectedCountry;
						rankingOrder[3] = opponentThree;
						rankingOrder[0] = opponentTwo;
						rankingOrder[1] = opponentOne;
						this.finishTimes[0] = opponentTwoTicks;
						this.finishTimes[1] = opponentOneTicks;
						this.finishTimes[2] = playerTicks;
						this.finishTimes[3] = opponentThreeTicks;
						resultsReady = true;
					} else {
						rankingOrder[2] = selectedCountry;
						rankingOrder[3] = opponentThree;
						rankingOrder[1] = opponentTwo;
						rankingOrder[0] = opponentOne;
						this.finishTimes[0] = opponentOneTicks;
						this.finishTimes[1] = opponentTwoTicks;
						this.finishTimes[2] = playerTicks;
						this.finishTimes[3] = opponentThreeTicks;
						resultsReady = true;
					}
				}
			} else if (playerTicks >= opponentOneTicks && playerTicks >= opponentTwoTicks && playerTicks >= opponentThreeTicks) {
				if (opponentOneTicks >= opponentTwoTicks && opponentOneTicks >= opponentThreeTicks) {
					if (opponentTwoTicks >= opponentThreeTicks) {
						rankingOrder[3] = selectedCountry;
						rankingOrder[0] = opponentThree;
						rankingOrder[1] = opponentTwo;
						rankingOrder[2] = opponentOne;
						this.finishTimes[0] = opponentThreeTicks;
						this.finishTimes[1] = opponentTwoTicks;
						this.finishTimes[2] = opponentOneTicks;
						this.finishTimes[3] = playerTicks;
						resultsReady = true;
					} else {
						rankingOrder[3] = selectedCountry;
						rankingOrder[1] = opponentThree;
						rankingOrder[0] = opponentTwo;
						rankingOrder[2] = opponentOne;
						this.finishTimes[0] = opponentTwoTicks;
						this.finishTimes[1] = opponentThreeTicks;
						this.finishTimes[2] = opponentOneTicks;
						this.finishTimes[3] = playerTicks;
						resultsReady = true;
					}
				} else if (opponentTwoTicks >= opponentOneTicks && opponentTwoTicks >= opponentThreeTicks) {
					if (opponentOneTicks >= opponentThreeTicks) {
						rankingOrder[3] = selectedCountry;
						rankingOrder[0] = opponentThree;
						rankingOrder[2] = opponentTwo;
						rankingOrder[1] = opponentOne;
						this.finishTimes[0] = opponentThreeTicks;
						this.finishTimes[1] = opponentOneTicks;
						this.finishTimes[2] = opponentTwoTicks;
						this.finishTimes[3] = playerTicks;
						resultsReady = true;
					} else {
						rankingOrder[3] = selectedCountry;
						rankingOrder[1] = opponentThree;
						rankingOrder[2] = opponentTwo;
						rankingOrder[0] = opponentOne;
						this.finishTimes[0] = opponentOneTicks;
						this.finishTimes[1] = opponentThreeTicks;
						this.finishTimes[2] = opponentTwoTicks;
						this.finishTimes[3] = playerTicks;
						resultsReady = true;
					}
				} else if (opponentThreeTicks >= opponentOneTicks && opponentThreeTicks >= opponentTwoTicks) {
					if (opponentOneTicks >= opponentTwoTicks) {
						rankingOrder[3] = selectedCountry;
						rankingOrder[2] = opponentThree;
						rankingOrder[0] = opponentTwo;
						rankingOrder[1] = opponentOne;
						this.finishTimes[0] = opponentTwoTicks;
						this.finishTimes[1] = opponentOneTicks;
						this.finishTimes[2] = opponentThreeTicks;
						this.finishTimes[3] = playerTicks;
						resultsReady = true;
					} else {
						rankingOrder[3] = selectedCountry;
						rankingOrder[2] = opponentThree;
						rankingOrder[1] = opponentTwo;
						rankingOrder[0] = opponentOne;
						this.finishTimes[0] = opponentOneTicks;
						this.finishTimes[1] = opponentTwoTicks;
						this.finishTimes[2] = opponentThreeTicks;
						this.finishTimes[3] = playerTicks;
						resultsReady = true;
					}
				}
			}

		}
	}

	/**
	 * Draws the start panel: the charge bar and its marker, a shrinking timing line, the start
	 * button, the countdown image and the prompt. It advances animTick, so the button blinks at
	 * the paint rate.
	 */
	private void drawStartGauge(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(gameImages[2], 120, 110, 17);
		// The bar image is clipped to 2 + speedBar pixels, so a full charge of 90 shows 92, and
		// its marker sits at 70 + speedBar.
		DrawUtil.drawRegion(g, 0, 0, 2 + speedBar, gameImages[10].getHeight(), 70, 125, gameImages[10]);
		g.drawImage(statusBarImages[1], 70 + speedBar, 124, 20);
		g.setColor(16386838);
		// The line is 100 pixels less speedBarLoss; with the countdown starting at 99 and both
		// changing on the same tick, it is 1 pixel wide when the countdown reaches 0.
		g.fillRect(70, 141, 100 - speedBarLoss, 3);
		if (speedBar == 68) {
			g.drawImage(statusBarImages[8], 131, 118, 20);
		}

		++this.animTick;
		if (this.animTick == 5) {
			this.animToggle = 1;
		} else if (this.animTick == 10) {
			this.animToggle = 0;
			this.animTick = 0;
		}

		// A held start button shows frame 0 of gameImages[3]; otherwise the frame alternates with
		// animToggle.
		if (pressed) {
			DrawUtil.drawFrame(g, 108, 150, gameImages[3].getWidth() / 2, gameImages[3].getHeight(), 0, gameImages[3]);
		} else {
			DrawUtil.drawFrame(g, 108, 150, gameImages[3].getWidth() / 2, gameImages[3].getHeight(), this.animToggle, gameImages[3]);
		}

		g.setClip(0, 0, 240, 320);
		if (promptTimer <= 100) {
			g.drawImage(gameImages[6], 120, 80, 17);
		} else if (startCountdown != 0) {
			// Picks one of images 11–15 from startCountdown: 99/20 = 4 gives 11, and 19/20 = 0
			// gives 15. Nothing is drawn at 0.
			g.drawImage(gameImages[15 - startCountdown / 20], 120, 80, 17);
		}

		if (promptVisible) {
			g.drawImage(gameImages[18], 90, 186, 20);
		}

		if (promptVisible && promptTimer <= 100 && tickPhase(10) < 5) {
			g.drawImage(skipImage, 150, 180, 20);
		}

	}

	/**
	 * Shows the four lanes before the start: rows 26 pixels apart, even rows sliding in from the
	 * left and odd rows from the right, each with a lane number from gameImages[8], a label and a
	 * flag.
	 */
	private void drawEntrants(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(gameImages[1], 120, 110, 17);
		// gameImages[17] holds three round titles stacked vertically; round picks one.
		DrawUtil.drawRegion(g, 0, round * gameImages[17].getHeight() / 3, gameImages[17].getWidth(), gameImages[17].getHeight() / 3, 160, 117, gameImages[17]);

		for (int i = 0; i < 4; ++i) {
			g.setColor(16763904);
			if (i % 2 == 0) {
				g.drawImage(gameImages[0], entrantsLeftX, 136 + i * 26, 20);
				DrawUtil.drawRegion(g, i * gameImages[8].getWidth() / 4, 0, gameImages[8].getWidth() / 4, gameImages[8].getHeight(), 7 + entrantsLeftX, 142 + i * 26, gameImages[8]);
				g.drawString(this.entrantLabels[i], 60 + entrantsLeftX, 138 + i * 26, 20);
			} else {
				g.drawImage(gameImages[0], entrantsRightX, 136 + i * 26, 20);
				DrawUtil.drawRegion(g, i * gameImages[8].getWidth() / 4, 0, gameImages[8].getWidth() / 4, gameImages[8].getHeight(), 7 + entrantsRightX, 142 + i * 26, gameImages[8]);
				g.drawString(this.entrantLabels[i], 60 + entrantsRightX, 138 + i * 26, 20);
			}
		}

		DrawUtil.drawRegion(g, 0, selectedEvent * gameImages[7].getHeight() / 3, gameImages[7].getWidth(), gameImages[7].getHeight() / 3, 120, 119, gameImages[7]);
		if (phase == 0) {
			// gameImages[9] is a strip of nine flags indexed by country id: rows one to three show
			// the rivals and row four the player.
			DrawUtil.drawRegion(g, opponentOne * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + entrantsLeftX, 138, gameImages[9]);
			DrawUtil.drawRegion(g, opponentTwo * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + entrantsRightX, 164, gameImages[9]);
			DrawUtil.drawRegion(g, opponentThree * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + entrantsLeftX, 190, gameImages[9]);
			DrawUtil.drawRegion(g, selectedCountry * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + entrantsRightX, 216, gameImages[9]);
		}

		drawSoftKeys(g, 2);
	}

	/**
	 * Same layout as drawEntrants, but the rows follow rankingOrder and show finish values instead
	 * of labels, and the board slides with boardLeftX and boardRightX.
	 */
	private void drawRankingBoard(Graphics g) {
		g.drawImage(gameImages[1], 120, 110, 17);
		DrawUtil.drawRegion(g, 0, round * gameImages[17].getHeight() / 3, gameImages[17].getWidth(), gameImages[17].getHeight() / 3, 160, 117, gameImages[17]);

		for (int i = 0; i < 4; ++i) {
			g.setColor(16763904);
			if (i % 2 == 0) {
				g.drawImage(gameImages[0], boardLeftX, 136 + i * 26, 20);
				DrawUtil.drawRegion(g, i * gameImages[8].getWidth() / 4, 0, gameImages[8].getWidth() / 4, gameImages[8].getHeight(), 7 + boardLeftX, 142 + i * 26, gameImages[8]);
			} else {
				g.drawImage(gameImages[0], boardRightX, 136 + i * 26, 20);
				DrawUtil.drawRegion(g, i * gameImages[8].getWidth() / 4, 0, gameImages[8].getWidth() / 4, gameImages[8].getHeight(), 7 + boardRightX, 142 + i * 26, gameImages[8]);
			}
		}

		DrawUtil.drawRegion(g, 0, selectedEvent * gameImages[7].getHeight() / 3, gameImages[7].getWidth(), gameImages[7].getHeight() / 3, 120, 119, gameImages[7]);
		DrawUtil.drawRegion(g, rankingOrder[0] * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + boardLeftX, 138, gameImages[9]);
		DrawUtil.drawRegion(g, rankingOrder[1] * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + boardRightX, 164, gameImages[9]);
		DrawUtil.drawRegion(g, rankingOrder[2] * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + boardLeftX, 190, gameImages[9]);
		DrawUtil.drawRegion(g, rankingOrder[3] * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + boardRightX, 216, gameImages[9]);
		time0 = this.finishTimes[0];
		time1 = this.finishTimes[1];
		time2 = this.finishTimes[2];
		time3 = this.finishTimes[3];
		g.setClip(0, 0, 240, 320);
		// In round 2 an extra marker, gameImages[19], sits on the top row.
		if (round == 2) {
			g.drawImage(gameImages[19], 140 + boardLeftX, 141, 20);
		}

		// A value v is shown as "00:" then v / 60 and v % 60, each padded to two digits: 754 shows
		// 00:12:34 and 65 shows 00:01:05.
		if (time0 / 60 < 10 && time0 % 60 < 10) {
			g.drawString("00:0" + time0 / 60 + ":0" + time0 % 60, 66 + boardLeftX, 138, 20);
		} else if (time0 / 60 > 9 && time0 % 60 > 9) {
			g.drawString("00:" + time0 / 60 + ":" + time0 % 60, 66 + boardLeftX, 138, 20);
		} else if (time0 / 60 > 9 && time0 % 60 < 10) {
			g.drawString("00:" + time0 / 60 + ":0" + time0 % 60, 66 + boardLeftX, 138, 20);
		} else {
			g.drawString("00:0" + time0 / 60 + ":" + time0 % 60, 66 + boardLeftX, 138, 20);
		}

		if (time1 / 60 < 10 && time1 % 60 < 10) {
			g.drawString("00:0" + time1 / 60 + ":0" + time1 % 60, 66 + boardRightX, 164, 20);
		} else if (time1 / 60 > 9 && time1 % 60 > 9) {
			g.drawString("00:" + time1 / 60 + ":" + time1 % 60, 66 + boardRightX, 164, 20);
		} else if (time1 / 60 > 9 && time1 % 60 < 10) {
			g.drawString("00:" + time1 / 60 + ":0" + time1 % 60, 66 + boardRightX, 164, 20);
		} else {
			g.drawString("00:0" + time1 / 60 + ":" + time1 % 60, 66 + boardRightX, 164, 20);
		}

		if (time2 / 60 < 10 && time2 % 60 < 10) {
			g.drawString("00:0" + time2 / 60 + ":0" + time2 % 60, 66 + boardLeftX, 190, 20);
		} else if (time2 / 60 > 9 && time2 % 60 > 9) {
			g.drawString("00:" + time2 / 60 + ":" + time2 % 60, 66 + boardLeftX, 190, 20);
		} else if (time2 / 60 > 9 && time2 % 60 < 10) {
			g.drawString("00:" + time2 / 60 + ":0" + time2 % 60, 66 + boardLeftX, 190, 20);
		} else {
			g.drawString("00:0" + time2 / 60 + ":" + time2 % 60, 66 + boardLeftX, 190, 20);
		}

		if (time3 / 60 < 10 && time3 % 60 < 10) {
			g.drawString("00:0" + time3 / 60 + ":0" + time3 % 60, 66 + boardRightX, 216, 20);
		} else if (time3 / 60 > 9 && time3 % 60 > 9) {
			g.drawString("00:" + time3 / 60 + ":" + time3 % 60, 66 + boardRightX, 216, 20);
		} else if (time3 / 60 > 9 && time3 % 60 < 10) {
			g.drawString("00:" + time3 / 60 + ":0" + time3 % 60, 66 + boardRightX, 216, 20);
		} else {
			g.drawString("00:0" + time3 / 60 + ":" + time3 % 60, 66 + boardRightX, 216, 20);
		}

		drawSoftKeys(g, 2);
	}

	/**
	 * Draws the game menu over the race frame: the panel centred with anchor 3 (HCENTER |
	 * VCENTER), four row labels from a four-row strip 20 pixels apart, and a blinking highlight on
	 * cursorRow from a matching strip.
	 */
	private void drawGameMenu(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(gameMenuImages[0], 120, 160, 3);
		int w = gameMenuImages[1].getWidth();
		int h = gameMenuImages[1].getHeight();

		for (int i = 0; i < 4; ++i) {
			DrawUtil.drawRegion(g, 0, i * h / 4, w, h / 4, (240 - w) / 2, 118 + i * 20, gameMenuImages[1]);
		}

		if (tickPhase(10) < 5) {
			DrawUtil.drawRegion(g, 0, cursorRow * h / 4, w, h / 4, (240 - w) / 2, 118 + cursorRow * 20, gameMenuImages[2]);
		}
	}

	/**
	 * Each style grows fadeAmount per paint with input disabled; when the screen is covered it
	 * calls setState(pendingState, false) to switch behind the cover, then shrinks fadeAmount back
	 * to 0, clears transitioning and enables input.
	 */
	private void drawTransition(Graphics g, int style) {
		g.setClip(0, 0, 240, 320);
		switch (style) {
		// A black disc centred on the screen grows 30 per paint to 480 across, wider than the
		// 400-pixel screen diagonal, in 16 paints, then shrinks.
		case 0:
			g.setColor(0);
			if (!fadingOut) {
				inputEnabled = false;

				fadeAmount += 30;
				if (fadeAmount >= 480) {
					setState(pendingState, false);
					fadingOut = true;
					// setState(..., false) has just cleared transitioning, so it is set again to
					// keep the uncovering half of the wipe running.
					transitioning = true;
					fadeAmount = 480;
				}
			}

			if (fadingOut) {
				fadeAmount -= 30;
				if (fadeAmount <= 0) {
					inputEnabled = true;
					transitioning = false;
					fadeAmount = 0;
				}
			}

			g.fillArc(120 - (fadeAmount >> 1), 160 - (fadeAmount >> 1), fadeAmount, fadeAmount, 0, 360);
			break;
		// A 480-pixel circle centred at 120, 160 is swept 18 degrees per paint; fadeAmount passes
		// 360 on the 21st paint, which switches screens, and the sweep then runs back.
		case 1:
			g.setColor(0);
			if (!fadingOut) {
				inputEnabled = false;

				fadeAmount += 18;
				g.fillArc(-120, -80, 480, 480, 0, -fadeAmount);
				if (fadeAmount > 360) {
					setState(pendingState, false);
					fadingOut = true;
					transitioning = true;
					fadeAmount = 360;
				}
			}

			if (fadingOut) {
				fadeAmount -= 18;
				g.fillArc(-120, -80, 480, 480, 0, fadeAmount);
				if (fadeAmount <= 0) {
					inputEnabled = true;
					transitioning = false;
					fadeAmount = 0;
				}
			}
			break;
		// Four columns starting every 60 pixels widen 4 per paint; past 68 the width is reset to
		// 60, exactly covering 4 * 60 = 240, before narrowing.
		case 2:
			g.setColor(0);
			if (!fadingOut) {
				inputEnabled = false;

				fadeAmount += 4;
				if (fadeAmount > 68) {
					setState(pendingState, false);
					fadingOut = true;
					transitioning = true;
					fadeAmount = 60;
				}
			}

			if (fadingOut) {
				fadeAmount -= 4;
				if (fadeAmount <= 0) {
					inputEnabled = true;
					transitioning = false;
					fadeAmount = 0;
				}
			}

			for (int i = 0; i < 4; ++i) {
				g.fillRect(0 + i * 60, 0, fadeAmount, 320);
			}
			break;
		// A grid of 15 by 21 cells of 16 pixels (240 by 336) grows a centred square in each cell
		// by 2 per paint up to 20, which overlaps the cells and covers the screen.
		case 3:
			g.setColor(0);
			if (!fadingOut) {
				inputEnabled = false;

				fadeAmount += 2;
				if (fadeAmount > 20) {
					setState(pendingState, false);
					fadingOut = true;
					transitioning = true;
					fadeAmount = 20;
				}
			}

			if (fadingOut) {
				fadeAmount -= 2;
				if (fadeAmount <= 0) {
					inputEnabled = true;
					transitioning = false;
					fadeAmount = 0;
				}
			}

			for (int i = 0; i < 15; ++i) {
				for (int j = 0; j < 21; ++j) {
					g.fillRect(i * 16 + (8 - (fadeAmount >> 1)), j * 16 + (8 - (fadeAmount >> 1)), fadeAmount, fadeAmount);
				}
			}
			break;
		// Horizontal bands follow an edge moving down 30 per paint to 464; the solid part ends at
		// fadeAmount - 66, which is 398 at the top value, past the bottom, with stripes 18, 12 and
		// 6 pixels tall below it.
		case 4:
			g.setColor(0);
			if (!fadingOut) {
				inputEnabled = false;

				fadeAmount += 30;
				if (fadeAmount > 464) {
					setState(pendingState, false);
					fadingOut = true;
					transitioning = true;
					fadeAmount = 464;
				}
			}

			if (fadingOut) {
				fadeAmount -= 30;
				if (fadeAmount <= 0) {
					inputEnabled = true;
					transitioning = false;
					fadeAmount = 0;
				}
			}

			g.fillRect(0, 0, 240, fadeAmount - 72 + 6);
			g.fillRect(0, fadeAmount - 60, 240, 18);
			g.fillRect(0, fadeAmount - 30, 240, 12);
			g.fillRect(0, fadeAmount, 240, 6);
			break;
		// The same banding sideways, moving right 24 per paint to 360; the solid part is
		// fadeAmount - 56 wide, 304 at the top value, wider than the screen.
		case 5:
			g.setColor(0);
			if (!fadingOut) {
				inputEnabled = false;

				fadeAmount += 24;
				if (fadeAmount > 360) {
					setState(pendingState, false);
					fadingOut = true;
					transitioning = true;
					fadeAmount = 360;
				}
			}

			if (fadingOut) {
				fadeAmount -= 24;
				if (fadeAmount <= 0) {
					inputEnabled = true;
					transitioning = false;
					fadeAmount = 0;
				}
			}

			g.fillRect(0, 0, fadeAmount - 60 + 4, 320);
			g.fillRect(fadeAmount - 48, 0, 12, 320);
			g.fillRect(fadeAmount - 24, 0, 8, 320);
			g.fillRect(fadeAmount, 0, 4, 320);
			break;
		// Switches with no animation; setState clears transitioning, so the next paint enables
		// input again.
		case 6:
			setState(pendingState, false);
		}

	}

	/**
	 * Only while input is enabled, maps the device code to an internal key id and stores it in
	 * both the press and held slots of keyState for handleInput to read on its next tick; it also
	 * picks a new random wipe style.
	 */
	public final void keyPressed(int keyCode) {
		if (inputEnabled) {
			fadeStyle = DrawUtil.randomRange(0, 5);
			// Map device key codes to the game's internal key ids.
			int key;
			switch (keyCode) {
			// Negative codes are the device's soft and navigation keys. Positive codes are the
			// keypad's, so both the arrows and 2/4/6/8 produce ids 1–4.
			case -7:
				// -7 becomes 6 and -6 and -5 become 5, the ids handleInput treats as back and
				// confirm.
				key = 6;
				break;
			case -6:
			case -5:
				key = 5;
				break;
			case -4:
			case KEY_NUM6:
				key = 4;
				break;
			case -3:
			case KEY_NUM4:
				key = 3;
				break;
			case -2:
			case KEY_NUM8:
				key = 2;
				break;
			case -1:
			case KEY_NUM2:
				key = 1;
				break;
			case KEY_POUND:
				key = 11;
				break;
			case KEY_STAR:
				key = 12;
				break;
			case KEY_NUM0:
				key = 7;
				break;
			case KEY_NUM1:
				key = 8;
				break;
			case KEY_NUM3:
				key = 9;
				break;
			case KEY_NUM5:
				key = 10;
				break;
			case KEY_NUM7:
				key = 13;
				break;
			case KEY_NUM9:
				key = 14;
				break;
			default:
				key = 0;
				break;
			}
			// A second press before the next tick overwrites the first.
			keyState[3] = key;
			keyState[2] = key;
		}

	}

	/**
	 * Clears only the held slot, so a press released before the next tick still reaches
	 * handleInput once through slot 2; the code argument is not examined.
	 */
	public final void keyReleased(int key) {
		keyState[3] = 0;
	}

	/**
	 * Game loop on its own thread: input, then this tick's update for the intro or race, then a
	 * synchronous repaint, then a sleep to fill 50 ms. It exits when mainState becomes -1.
	 */
	public final void run() {
		int step = 0;

		try {
			while (mainState != -1) {
				long startTime = System.currentTimeMillis();
				this.handleInput();
				step = 1;
				++tickCounter;
				switch (mainState) {
				case 0: /* intro */
					try {
						// The logo flag is cleared after 20 loop ticks.
						if (LogoScreen.logoShowing && ++LogoScreen.logoTicks >= 20) {
							LogoScreen.logoShowing = false;
						}

						if (LogoScreen.animating) {
							// Column 6 of the current animScript row gives that frame's delay;
							// after it, a further sleep keeps frames frameInterval apart when they
							// would come sooner.
							Thread.sleep(LogoScreen.animScript[LogoScreen.frameIndex][6]);
							++LogoScreen.frameIndex;
							long elapsed;
							if (LogoScreen.lastFrameTime != 0L && (elapsed = System.currentTimeMillis() - LogoScreen.lastFrameTime) < LogoScreen.frameInterval) {
								Thread.sleep(LogoScreen.frameInterval - elapsed);
							}

							LogoScreen.lastFrameTime = System.currentTimeMillis();
							// The intro ends only after the script is exhausted and
							// LogoScreen.answered is set; music starts at volume 60 when
							// LogoScreen.phase is 0.
							if (LogoScreen.frameIndex >= LogoScreen.animScript.length && LogoScreen.answered) {
								LogoScreen.animating = false;
								this.setState(1, false);
								if (LogoScreen.phase == 0) {
									SoundManager.volume = 60;
									SoundManager.setPlaying(true);
								} else {
									SoundManager.volume = 0;
								}

								// This runs after the phase branch, so when musicOn is set its
								// volume of 68 wins.
								if (LogoScreen.musicOn) {
									LogoScreen.releaseImages();
									SoundManager.volume = 68;
									SoundManager.setPlaying(true);
								} else {
									LogoScreen.releaseImages();
									SoundManager.volume = 0;
								}
							}
						}
					} catch (Exception e) {
					}
					break;
				case 3: /* race */
					// After the matchTimer delay, the ranking board slides 10 pixels per tick
					// until boardLeftX reaches 39.
					if (raceState == -1 && matchTimer > 10 && boardLeftX < 39) {
						boardLeftX += this.scrollStep;
						boardRightX -= this.scrollStep;
					}

					if (phase == 0) {
						if (entrantsLeftX < 39) {
							entrantsLeftX += this.scrollStep;
							entrantsRightX -= this.scrollStep;
						}
					} else if (phase == 1) {
						// promptTimer advances only while the prompt is visible; the # key sets it
						// to 101 directly.
						if (promptVisible) {
							++this.promptTimer;
						}

						if (this.promptTimer > 100) {
							// After the prompt, startCountdown drops by one per tick from 99 and
							// stops at 0. That takes about 5 seconds at the 50 ms tick (99*50 =
							// 4950 ms).
							--startCountdown;
							++speedBarLoss;
							if (startCountdown <= 0) {
								startCountdown = 0;
							}
						}

						// A foul replays the banner: it slides out from the right edge 10 pixels
						// per tick and back, and the foul is counted only when it has returned.
						// round goes back to 0.
						if (fouled) {
							if (promptVisible) {
								this.promptTimer = 0;
							}

							round = 0;
							beforeStart = false;
							bannerShown = true;
							if (bannerPhase == 0) {
								bannerOffset += 10;
								// The banner turns back when bannerOffset equals the banner
								// image's width exactly.
								if (bannerOffset == gameImages[4].getWidth()) {
									bannerPhase = 1;
								}
							} else if (bannerPhase == 1) {
								bannerOffset -= 10;
								if (bannerOffset == 0) {
									bannerPhase = -1;
									bannerOffset = 0;
									++this.foulCount;
									// The first foul reloads the same race through state 5; the
									// second resets the count and returns to event select with a
									// wipe.
									if (this.foulCount > 1) {
										this.foulCount = 0;
										this.setState(16, true);
									} else {
										this.setState(5, false);
									}
								}
							}
						}
					} else if (phase == -1 && pressed && startCountdown > 0 && startCountdown <= 19) {
						// computeRanking runs before the racers move, so it ranks the finish
						// values left by the previous tick.
						this.computeRanking();
						opponents[opponentOne].update();
						opponents[opponentTwo].update();
						opponents[opponentThree].update();
						players[selectedCountry].updatePhysics();
					}
					break;
				default:
					break;
				}

				step = 2;
				this.repaint();
				step = 3;
				this.serviceRepaints();
				Thread.yield();

				long elapsed;
				// Sleeps the rest of a 50 ms frame, giving at most 20 ticks per second; a tick
				// longer than 50 ms is not made up.
				if ((elapsed = System.currentTimeMillis() - startTime) < 50L) {
					try {
						Thread.sleep(50L - elapsed);
					} catch (InterruptedException e) {
					}
				}
			}

			// mainState -1, set by the quit and portal paths, ends the loop and shuts the MIDlet
			// down.
			MIDlet1.instance.destroyApp(true);
			MIDlet1.instance.notifyDestroyed();
			MIDlet1.instance = null;
		} catch (Exception e) {
			// An exception escaping a tick ends the loop. step is 1 during the state update, 2
			// during repaint, and 3 from serviceRepaints until the next update, which also covers
			// the sleep and the next handleInput.
			System.out.println(new StringBuffer().append("run ex1===").append(e).append("  ,bug ==").append(step).toString());
		}
	}

	/**
	 * Sets up a race: picks three rivals, builds the four racers in their lanes, loads their
	 * images and the background, and fills missing race images. It clears DrawUtil.loadDone first,
	 * so drawLoading keeps the bar slow until that flag is set again.
	 */
	public final void startGame() {
		DrawUtil.loadDone = false;
		// Each country has three fixed ranges for its rivals; in each branch the ranges are
		// disjoint and leave out the player's country, so rivals drawn inside their ranges cannot
		// collide with each other or with the player.
		if (selectedCountry == 0) {
			opponentOne = DrawUtil.randomRange(8, 8);
			opponentTwo = DrawUtil.randomRange(1, 1);
			opponentThree = DrawUtil.randomRange(2, 2);
		} else if (selectedCountry == 1) {
			opponentOne = DrawUtil.randomRange(0, 0);
			opponentTwo = DrawUtil.randomRange(2, 4);
			opponentThree = DrawUtil.randomRange(5, 7);
		} else if (selectedCountry == 2) {
			opponentOne = DrawUtil.randomRange(0, 1);
			opponentTwo = DrawUtil.randomRange(3, 5);
			opponentThree = DrawUtil.randomRange(6, 8);
		} else if (selectedCountry == 3) {
			opponentOne = DrawUtil.randomRange(0, 2);
			opponentTwo = DrawUtil.randomRange(4, 5);
			opponentThree = DrawUtil.randomRange(6, 8);
		} else if (selectedCountry == 4) {
			opponentOne = DrawUtil.randomRange(0, 2);
			opponentTwo = DrawUtil.randomRange(3, 3);
			opponentThree = DrawUtil.randomRange(5, 8);
		} else if (selectedCountry == 5) {
			opponentOne = DrawUtil.randomRange(0, 1);
			opponentTwo = DrawUtil.randomRange(2, 4);
			opponentThree = DrawUtil.randomRange(6, 8);
		} else if (selectedCountry == 6) {
			opponentOne = DrawUtil.randomRange(0, 2);
			opponentTwo = DrawUtil.randomRange(3, 5);
			opponentThree = DrawUtil.randomRange(7, 8);
		} else if (selectedCountry == 7) {
			opponentOne = DrawUtil.randomRange(0, 3);
			opponentTwo = DrawUtil.randomRange(4, 6);
			opponentThree = DrawUtil.randomRange(8, 8);
		} else if (selectedCountry == 8) {
			opponentOne = DrawUtil.randomRange(0, 3);
			opponentTwo = DrawUtil.randomRange(4, 5);
			opponentThree = DrawUtil.randomRange(6, 7);
		}

		System.out.println(new StringBuffer().append("random0==").append(opponentOne).append(" ,random1==").append(opponentTwo).append(" ,random2==").append(opponentThree).toString());
		players[selectedCountry] = new Player2((byte) selectedCountry);
		opponents[opponentOne] = new ActorAnimation((byte) opponentOne);
		opponents[opponentTwo] = new ActorAnimation((byte) opponentTwo);
		opponents[opponentThree] = new ActorAnimation((byte) opponentThree);
		// Rivals start at x 45 in lanes at y 179, 207 and 238, and the player at y 272.
		opponents[opponentOne].reset(45, 179, (byte) 0);
		opponents[opponentTwo].reset(45, 207, (byte) 2);
		opponents[opponentThree].reset(45, 238, (byte) 1);
		players[selectedCountry].reset(45, 272);
		ActorAnimation.loadActor(opponentOne);
		ActorAnimation.loadActor(opponentTwo);
		ActorAnimation.loadActor(opponentThree);
		Player2.loadActorImages(selectedCountry);
		Background.load();

		int i;
		// Race images are loaded only where missing, so a reload between rounds costs nothing for
		// images already present.
		for (i = 0; i < gameImages.length; ++i) {
			if (gameImages[i] == null) {
				gameImages[i] = loadImage(new StringBuffer().append("game/g").append(i).toString());
			}
		}

		for (i = 2; i < levelImages.length; ++i) {
			if (levelImages[i] == null) {
				levelImages[i] = loadImage(new StringBuffer().append("level/l").append(i).toString());
			}
		}

	}

	/**
	 * The loading bar grows 2 pixels per frame up to 240 until DrawUtil.loadDone is set. It then
	 * grows 4 per frame up to the bar image's width, and the race starts at that point.
	 */
	private void drawLoading(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (DrawUtil.loadDone) {
			loadProgress += 4;
			// Reaching the bar image's full width switches to the race without a wipe, which runs
			// setState(3) and resets the race fields.
			if (loadProgress >= loadImages[1].getWidth()) {
				loadProgress = loadImages[1].getWidth();
				this.setState(3, false);
			}
		} else if (loadProgress < 240) {
			loadProgress += 2;
		}

		g.setColor(16711680);
		g.drawString("温 馨 提 示", 120, 30, 17);
		g.setColor(16763904);
		g.drawString("按照屏幕提示进行游戏", 120, 80, 17);
		g.drawString("左软键/中心键/5键：确定", 120, 105, 17);
		g.drawString("右软键：返回/弹出菜单", 120, 130, 17);
		g.drawImage(loadImages[0], 120, 320 - loadImages[0].getHeight() - 12, 17);
		// Near the end the moving marker stops at x 218 instead of following the bar.
		if (loadProgress >= loadImages[1].getWidth() - 10) {
			g.drawImage(loadImages[2], 218, 320 - loadImages[2].getHeight() - 22, 20);
		} else {
			g.drawImage(loadImages[2], loadProgress - 10, 320 - loadImages[2].getHeight() - 22, 20);
		}

		// The clip reveals loadImages[1] only up to loadProgress pixels wide.
		g.setClip(2, 0, loadProgress, 320);
		g.drawImage(loadImages[1], 2, 320 - loadImages[1].getHeight() - 14, 20);
	}

	/**
	 * Asks the platform to open the portal; a ConnectionNotFoundException is only logged. Both
	 * callers set mainState to -1 around this call, so the game exits either way.
	 */
	private static void openWebsite() {
		try {
			MIDlet1.instance.platformRequest("http://portal.example");
		} catch (ConnectionNotFoundException e) {
			System.out.println(new StringBuffer().append("访问网站出错").append(e).toString());
		}

	}

	/**
	 * Writes the nine unlock arrays as 27 ints in country order into one record: record 1 is
	 * replaced when the store has records, otherwise a record is added. Errors are logged and the
	 * save is skipped.
	 */
	private static void saveRecord(String recordName) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(outputStream);

			int i;
			for (i = 0; i < unlocked0.length; ++i) {
				dataStream.writeInt(unlocked0[i]);
			}

			for (i = 0; i < unlocked1.length; ++i) {
				dataStream.writeInt(unlocked1[i]);
			}

			for (i = 0; i < unlocked2.length; ++i) {
				dataStream.writeInt(unlocked2[i]);
			}

			for (i = 0; i < unlocked3.length; ++i) {
				dataStream.writeInt(unlocked3[i]);
			}

			for (i = 0; i < unlocked4.length; ++i) {
				dataStream.writeInt(unlocked4[i]);
			}

			for (i = 0; i < unlocked5.length; ++i) {
				dataStream.writeInt(unlocked5[i]);
			}

			for (i = 0; i < unlocked6.length; ++i) {
				dataStream.writeInt(unlocked6[i]);
			}

			for (i = 0; i < unlocked7.length; ++i) {
				dataStream.writeInt(unlocked7[i]);
			}

			for (i = 0; i < unlocked8.length; ++i) {
				dataStream.writeInt(unlocked8[i]);
			}

			byte[] tempArray = outputStream.toByteArray();
			outputStream.close();
			dataStream.close();
			RecordStore saveRecordStore;
			// The store is created if missing; in a new store the first addRecord gets id 1, the
			// id setRecord and loadRecord use.
			if ((saveRecordStore = RecordStore.openRecordStore(recordName, true)).getNumRecords() == 0) {
				saveRecordStore.addRecord(tempArray, 0, tempArray.length);
			} else {
				saveRecordStore.setRecord(1, tempArray, 0, tempArray.length);
			}

			saveRecordStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("saveBookmark err----").append(e).toString());
		}

	}

	/**
	 * Reads record 1 back into the unlock arrays in the order saveRecord wrote them. With create
	 * false a missing store throws, the error is logged and the default unlocks stay.
	 */
	private static void loadRecord(String recordName) {
		try {
			if ((recordStore = RecordStore.openRecordStore(recordName, false)) == null) {
				return;
			}

			// The ints are read in the order saveRecord writes them, so both methods must change
			// together.
			ByteArrayInputStream bas = new ByteArrayInputStream(recordStore.getRecord(1));
			DataInputStream ins = new DataInputStream(bas);

			int j;
			for (j = 0; j < unlocked0.length; ++j) {
				unlocked0[j] = ins.readInt();
			}

			for (j = 0; j < unlocked1.length; ++j) {
				unlocked1[j] = ins.readInt();
			}

			for (j = 0; j < unlocked2.length; ++j) {
				unlocked2[j] = ins.readInt();
			}

			for (j = 0; j < unlocked3.length; ++j) {
				unlocked3[j] = ins.readInt();
			}

			for (j = 0; j < unlocked4.length; ++j) {
				unlocked4[j] = ins.readInt();
			}

			for (j = 0; j < unlocked5.length; ++j) {
				unlocked5[j] = ins.readInt();
			}

			for (j = 0; j < unlocked6.length; ++j) {
				unlocked6[j] = ins.readInt();
			}

			for (j = 0; j < unlocked7.length; ++j) {
				unlocked7[j] = ins.readInt();
			}

			for (j = 0; j < unlocked8.length; ++j) {
				unlocked8[j] = ins.readInt();
			}

			bas.close();
			ins.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {
			System.err.println(new StringBuffer().append("LoadBookmark err---------").append(e).toString());
		}

	}
}
