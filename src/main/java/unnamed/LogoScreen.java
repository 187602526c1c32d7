/*
 * Shows the start-up sequence: a logo on black, then the same logo with a sound prompt, then an
 * animated logo in three slots scripted by animScript. The static flags logoShowing, inAskPhase
 * and animating decide what paint draws, and handleKey ends the prompt. The constructor loads the
 * images paint draws and prepares a MIDI player, which handleKey starts if sound is chosen and
 * releaseImages closes.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class LogoScreen {

	/**
	 * Set by handleKey: true for key 5, false for key 6.
	 */
	public static boolean musicOn = false;

	/**
	 * When this is false after the prompt, paint draws only a black screen.
	 */
	public static boolean animating = true;

	public static boolean logoShowing = true;

	/**
	 * True until key 5 or 6 answers the sound prompt; nothing here sets it back.
	 */
	private static boolean inAskPhase = true;

	private static Image gameLogoImage;

	private static Image soundAskImage;

	static boolean answered;

	/**
	 * handleKey sets this to 0 when sound is chosen and to 1 when it is not.
	 */
	static int phase = 0;

	static long lastFrameTime = 0L;

	public static int frameInterval = 40;

	static int logoTicks;

	private static Image logo51Image = null;

	private static Image logo52Image = null;

	private static Player player;

	private static Image bgImage = null;

	private static Image[] logoImages;

	public static int frameIndex = 0;

	/**
	 * Centre x of each of the three slots; paint also uses slot 0's x for image 3 and slot 2's x
	 * for image 4, in whichever slot they appear.
	 */
	private static int[] logoX = {
			67, 120, 172
	};

	/**
	 * Offsets added to 156 to give the centre y of ordinary logo images; for example, 16 places an
	 * image at 172.
	 */
	private static int[] logoYOffsets = {
			16, 14, 5, 1, -3, -2, 2
	};

	/**
	 * For image 5 these values act as selectors, not offsets: 18 draws logo51, 15 draws logo image
	 * 5 at y 156, -2 draws logo52, and 0 draws nothing.
	 */
	private static int[] logoSpecial = {
			18, 15, -2, 0
	};

	/**
	 * Each row holds three (image index, y offset) pairs, one per slot, followed by index 6. Index
	 * 6 is frameInterval in most rows and 800 or 1000 in the second and last rows; rows 3 and 10
	 * carry an eighth value. An image index of -1 leaves the slot empty. The frameInterval value is
	 * copied when the class initializes, so changing it later does not alter this table.
	 */
	static int[][] animScript = {
			{
					2, logoYOffsets[6], 0, logoYOffsets[6], 1, logoYOffsets[6],
					frameInterval
			}, {
			2, logoYOffsets[2], 0, logoYOffsets[2], 1, logoYOffsets[2], 800
	}, {
			2, logoYOffsets[1], 0, logoYOffsets[1], 1, logoYOffsets[1],
			frameInterval
	}, {
			2, logoYOffsets[0], 0, logoYOffsets[0], 1, logoYOffsets[0],
			frameInterval, 2
	}, {
			-1, logoSpecial[0], -1, logoSpecial[0], -1, logoSpecial[0],
			frameInterval
	}, {
			-1, logoSpecial[0], 5, logoSpecial[0], -1, logoSpecial[0],
			frameInterval
	}, {
			-1, logoSpecial[0], 5, logoSpecial[1], -1, logoSpecial[0],
			frameInterval
	}, {
			-1, logoSpecial[0], 5, logoSpecial[2], -1, logoSpecial[0],
			frameInterval
	}, {
			-1, logoSpecial[0], 5, logoSpecial[3], -1, logoSpecial[0],
			frameInterval
	}, {
			-1, logoSpecial[0], 5, logoSpecial[0], -1, logoSpecial[0],
			frameInterval
	}, {
			-1, logoSpecial[0], 5, logoSpecial[1], 5, logoSpecial[0],
			frameInterval, 1
	}, {
			-1, logoSpecial[0], 5, logoSpecial[2], 5, logoSpecial[1],
			frameInterval
	}, {
			5, logoSpecial[0], 5, logoSpecial[3], 5, logoSpecial[2], frameInterval
	}, {
			5, logoSpecial[1], 5, logoSpecial[0], 5, logoSpecial[3], frameInterval
	}, {
			5, logoSpecial[2], 5, logoSpecial[1], 5, logoSpecial[0], frameInterval
	}, {
			5, logoSpecial[3], 5, logoSpecial[2], 5, logoSpecial[1], frameInterval
	}, {
			5, logoSpecial[0], 5, logoSpecial[3], 5, logoSpecial[2], frameInterval
	}, {
			5, logoSpecial[1], 5, logoSpecial[0], 5, logoSpecial[3], frameInterval
	}, {
			5, logoSpecial[2], 2, logoYOffsets[0], 5, logoSpecial[0], frameInterval
	}, {
			5, logoSpecial[3], 2, logoYOffsets[1], 5, logoSpecial[1], frameInterval
	}, {
			5, logoSpecial[0], 2, logoYOffsets[2], 5, logoSpecial[2], frameInterval
	}, {
			5, logoSpecial[1], 2, logoYOffsets[3], 5, logoSpecial[3], frameInterval
	}, {
			5, logoSpecial[2], 2, logoYOffsets[4], 5, logoSpecial[0], frameInterval
	}, {
			5, logoSpecial[3], 2, logoYOffsets[5], 5, logoSpecial[1], frameInterval
	}, {
			3, logoYOffsets[0], 2, logoYOffsets[6], 5, logoSpecial[2],
			frameInterval
	}, {
			3, logoYOffsets[1], 2, logoYOffsets[6], 5, logoSpecial[3],
			frameInterval
	}, {
			3, logoYOffsets[2], 2, logoYOffsets[6], 5, logoSpecial[0],
			frameInterval
	}, {
			3, logoYOffsets[3], 2, logoYOffsets[6], 5, logoSpecial[1],
			frameInterval
	}, {
			3, logoYOffsets[4], 2, logoYOffsets[6], 5, logoSpecial[2],
			frameInterval
	}, {
			3, logoYOffsets[5], 2, logoYOffsets[6], 5, logoSpecial[3],
			frameInterval
	}, {
			4, logoYOffsets[0], 2, logoYOffsets[6], 3, logoYOffsets[6],
			frameInterval
	}, {
			4, logoYOffsets[1], 2, logoYOffsets[6], 3, logoYOffsets[6],
			frameInterval
	}, {
			4, logoYOffsets[2], 2, logoYOffsets[6], 3, logoYOffsets[6],
			frameInterval
	}, {
			4, logoYOffsets[6], 2, logoYOffsets[6], 3, logoYOffsets[6], 1000
	}
	};

	/**
	 * The player is realized and prefetched here, so handleKey only has to start it; if the player
	 * is never created it stays null, which handleKey checks.
	 */
	public LogoScreen() {
		loadImages();
		DataInputStream dis = null;
		try{
			dis = new DataInputStream("".getClass().getResourceAsStream("/res/logo/sound1.mid"));
			player = Manager.createPlayer(dis, "audio/midi");
			player.realize();
			player.prefetch();
			dis.close();
			System.gc();
		} catch (Exception ex)
		{
			System.out.println((new StringBuffer()).append("load G+ music ex = ").append(ex).toString());
			try{
				if (dis != null)
					dis.close();
			} catch (Exception e) {}
		}
	}

	// key 5 answers the sound prompt with music on, key 6 with music off
	public static void handleKey(int key) {
		// Keys are ignored while the first logo is up and after the prompt has been answered.
		if (logoShowing)
			return;
		if (inAskPhase) {
			if (key == 5) {
				answered = true;
				musicOn = true;
				animating = true;
				inAskPhase = false;
				frameIndex = 0;
				phase = 0;
				try{
					if (musicOn){
						// With no player, the return skips only the music; the flags above are
						// already set.
						if (player == null)
							return;
						player.start();
					} else
					{
						player.close();
						player = null;
					}
				} catch (Exception ex){
					System.out.println((new StringBuffer()).append("play G+ music ex = ").append(ex).toString());
				}
			} else
			if (key == 6) {
				answered = true;
				musicOn = false;
				animating = true;
				inAskPhase = false;
				frameIndex = 0;
				phase = 1;
			}
		}
	}

	public static void paint(Graphics g) {
		// Draws for a fixed 240 by 320 screen. Anchor 3 centres an image on the point, and anchor
		// 36 puts its bottom-left corner there, so the prompt sits along the bottom edge.
		g.setClip(0, 0, 240, 320);
		if (logoShowing) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(gameLogoImage, 240 / 2, 320 / 2, 3);
			return;
		}
		if (inAskPhase) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(gameLogoImage, 240 / 2, 320 / 2, 3);
			g.drawImage(soundAskImage, 0, 320, 36);
			return;
		}
		// When animating is false, only a black screen is drawn.
		if (animating) {
			g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
			g.setColor(0xffffff);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			g.drawImage(bgImage, 0, 0, 0);
			// Slot i reads its image index at position i*2 and its y offset at i*2+1 in the row
			// for frameIndex.
			for (int i = 0; i < 3; i++) {
				if (animScript[frameIndex][i << 1] != -1) {
					int x = logoX[i];
					if (animScript[frameIndex][i << 1] == 3)
						x = logoX[0];
					else
					if (animScript[frameIndex][i << 1] == 4)
						x = logoX[2];

					// Image 5 uses the offset as a selector; logo51 and logo52 are anchored
					// top-centre (17) at a fixed y, with slots 1 and 2 shifted one pixel left.
					if (animScript[frameIndex][i << 1] == 5) {
						int adjX[] = {
								0, -1, -1
						};
						if (animScript[frameIndex][(i << 1) + 1] == logoSpecial[0])
							g.drawImage(logo51Image, x + adjX[i],
									129, 17);
						else
						if (animScript[frameIndex][(i << 1) + 1] == logoSpecial[1])
							g.drawImage(logoImages[animScript[frameIndex][i << 1]], x, 156, 3);
						else
						if (animScript[frameIndex][(i << 1) + 1] == logoSpecial[2])
							g.drawImage(logo52Image, x + adjX[i],
									128, 17);
					} else
						g.drawImage(logoImages[animScript[frameIndex][i << 1]], x, animScript[frameIndex][(i << 1) + 1] + 100 + 56, 3);
				}
			}
			return;
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			return;
		}
	}

	private void loadImages() {
		// If a load throws, the images after the failing one stay unloaded and only a message is
		// printed.
		try{
			gameLogoImage = GameCanvas.loadImage("logo/gameLogo");
			soundAskImage = GameCanvas.loadImage("logo/soundAsk");
			bgImage = GameCanvas.loadImage("logo/bg");
			logoImages = new Image[6];
			for (int i = 0; i < 6; i++)
				logoImages[i] = GameCanvas.loadImage((new StringBuffer()).append("logo/logo").append(i).toString());

			logo51Image = GameCanvas.loadImage("logo/logo51");
			logo52Image = GameCanvas.loadImage("logo/logo52");
		} catch (Exception ex)
		{
			System.out.println("there is a error when init");
		}
	}

	static void releaseImages() {
		// Drops every logo image and the player so they can be collected.
		gameLogoImage = null;
		soundAskImage = null;
		bgImage = null;
		logoImages = null;
		logo51Image = null;
		logo52Image = null;
		// The logo's tune is closed with the logo screen, whether it was started or not.
		if (player != null)
			player.close();
		player = null;
		System.gc();
	}
}
