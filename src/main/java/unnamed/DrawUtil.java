package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing, menu and random helpers shared by the game classes, and the loader that prepares a
 * race in the background while the loading screen runs.
 */
public final class DrawUtil implements Runnable {
	/**
	 * Set once the background load has finished; the loading screen's bar waits on it.
	 */
	static boolean loadDone;

	private static Random random = new Random();

	/**
	 * The MIDP transform for each drawClip anchor: as stored, mirrored left-right, top-bottom, both.
	 */
	private static final int[] CLIP_TRANSFORMS = { 0, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, javax.microedition.lcdui.game.Sprite.TRANS_ROT180 };

	private GameCanvas canvas;

	public DrawUtil(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Starts loading the race on its own thread.
	 */
	void reset() {
		loadDone = false;
		new Thread(this).start();
	}

	public void run() {
		this.canvas.startGame();
		loadDone = true;
	}

	/**
	 * A value from min to max, both included.
	 */
	static int randomRange(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * One step down, from min to max.
	 */
	static int cycleDown(int min, int max, int value) {
		return value <= min ? max : value - 1;
	}

	/**
	 * One step up, from max to min.
	 */
	static int cycleUp(int min, int max, int value) {
		return value >= max ? min : value + 1;
	}

	/**
	 * Draws the w x h part of the image at (sx, sy) with its top-left at (x, y). It draws through
	 * the clip, so the part may reach outside the image, and gives the caller its clip back.
	 */
	static void drawRegion(Graphics g, int sx, int sy, int w, int h, int x, int y, Image image) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(image, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	static void drawTransformedRegion(Graphics g, int sx, int sy, int w, int h, int x, int y, Image image, int transform) {
		if (transform == 0) {
			drawRegion(g, sx, sy, w, h, x, y, image);
		} else {
			g.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Frame number frame of a horizontal strip of w x h frames.
	 */
	static void drawFrame(Graphics g, int x, int y, int w, int h, int frame, Image image) {
		drawRegion(g, frame * w, 0, w, h, x, y, image);
	}

	/**
	 * Each digit of the string from a strip of ten digit cells, digit i at x + i * step.
	 */
	static void drawNumber(Graphics g, String digits, int x, int y, int step, boolean flag, Image image) {
		int cellWidth = image.getWidth() / 10;

		for (int i = 0; i < digits.length(); ++i) {
			drawRegion(g, (digits.charAt(i) - '0') * cellWidth, 0, cellWidth, image.getHeight(), x + i * step, y, image);
		}
	}

	/**
	 * A filled triangle with its tip at (x, y): direction 0 points up, 1 down.
	 */
	static void drawArrow(Graphics g, int x, int y, int direction, int color, int size) {
		int baseY = direction == 0 ? y + size : y - size;
		g.setColor(color);
		g.fillTriangle(x, y, x - size, baseY, x + size, baseY);
	}

	/**
	 * Splits the text into lines no wider than width in the font, starting a new line at each
	 * separator as well. Lines break between characters.
	 */
	static String[] wrapText(String text, Font font, int width, char separator) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();

		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == separator) {
				lines.addElement(line.toString());
				line.setLength(0);
			} else {
				if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
					lines.addElement(line.toString());
					line.setLength(0);
				}

				line.append(c);
			}
		}

		if (line.length() > 0) {
			lines.addElement(line.toString());
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws the clip {sx, sy, w, h} of the actor image with its top-left at (x, y). Anchor 1
	 * mirrors it left-right, 2 top-bottom and 3 both.
	 */
	static void drawClip(Graphics g, short[] coords, int x, int y, int anchor, Image image) {
		g.drawRegion(image, coords[0], coords[1], coords[2], coords[3], CLIP_TRANSFORMS[anchor], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
