/*
 * Moves one actor out to the far end of a level and back again. Each update advances the animation
 * frame, moves the actor along x, then picks the next state and speed from its position. Frame
 * images and the three frame tables are cached per actor type in static arrays: loadActor fills
 * them from resources, unloadActors clears them, and the getters read them for the current
 * actorType, state and frame. A state change takes effect only on the next advanceFrame, which
 * also sets the speed for the new state. Step counters, finish latches and finishTicks are static
 * and indexed by actor type, so all instances share them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActorAnimation extends Sprite {

	/**
	 * One image per actor type 0 to 8, loaded on first use by loadActor and shared by every
	 * instance of that type.
	 */
	private static Image[] actorImages = new Image[9];

	/**
	 * Flat per-type table with four shorts per entry, read by getFrameCoords with a 1-based index.
	 */
	private static short[][] frameCoords = new short[9][];

	/**
	 * Per-type rows of shorts, returned whole by getFrameParts with a 1-based index.
	 */
	private static short[][][] frameParts = new short[9][][];

	/**
	 * Per-type timing rows indexed by mapped state, then by frame; a row's length minus one is the
	 * last frame number before the animation loops.
	 */
	private static byte[][][] frameTimings = new byte[9][][];

	private Background stage = new Background();

	private int moveSpeed;

	/**
	 * Update ticks counted for actor type 0 until its latch is set; the eight fields after it do
	 * the same for types 1 to 8.
	 */
	private static int stepCount0;

	private static int stepCount1;

	private static int stepCount2;

	private static int stepCount3;

	private static int stepCount4;

	private static int stepCount5;

	private static int stepCount6;

	private static int stepCount7;

	private static int stepCount8;

	/**
	 * Per actor type, the tick count copied from its step counter when it finishes; updateState
	 * zeroes the entry on every tick before that, so 0 means not yet finished.
	 */
	public static int[] finishTicks = new int[9];

	/**
	 * 0 while type 1 is still running, -1 once it has finished, which stops its step counter; the
	 * other latch fields do the same for their own types.
	 */
	private static int latch1;

	private static int latch2;

	private static int latch3;

	private static int latch4;

	private static int latch5;

	private static int latch6;

	private static int latch7;

	private static int latch8;

	private static int latch0;

	/**
	 * A quarter of levelLength, rounded down; levelLength minus twice this value marks where state
	 * 6 gives way to state 11.
	 */
	private static int levelQuarter;

	/**
	 * Refreshed at the start of each updateState from the selected event, so move sees the value
	 * from the previous tick, which is 0 before the first one.
	 */
	private int levelLength;

	/**
	 * Set once posX reaches levelLength - 70 and cleared only by reset; it makes move go backwards
	 * and direction return 1.
	 */
	private boolean reachedEnd = false;

	public ActorAnimation(byte actorType) {
		this.actorType = actorType;
		speed = 0;
		// Also rewinds the shared Background.scrollX.
		Background.scrollX = 0;
	}

	/**
	 * Puts the actor back at x 45 on the outward leg. Because the counters, latches and
	 * finishTicks are static, resetting any one actor clears the record of every actor type.
	 */
	final void reset(int startX, int startY, byte newState) {
		posX = 45;
		this.posY = startY;
		speed = 0;
		Background.scrollX = 0;
		// With state and nextState equal, advanceFrame sees no change, so speed stays 0.
		nextState = newState;
		state = newState;
		reachedEnd = false;
		stepCount0 = 0;
		stepCount1 = 0;
		stepCount2 = 0;
		stepCount3 = 0;
		stepCount4 = 0;
		stepCount5 = 0;
		stepCount6 = 0;
		stepCount7 = 0;
		stepCount8 = 0;
		latch0 = 0;
		latch1 = 0;
		latch2 = 0;
		latch3 = 0;
		latch4 = 0;
		latch5 = 0;
		latch6 = 0;
		latch7 = 0;
		latch8 = 0;
		for (int i = 0; i < 9; i++)
			finishTicks[i] = 0;
	}

	/**
	 * The frame number comes from the inherited frame field, so idx only selects the row.
	 */
	final short getFrameIndex(int idx) {
		return frameTimings[actorType][idx][frame];
	}

	/**
	 * idx is 1-based: 1 returns row 0.
	 */
	final short[] getFrameParts(int idx) {
		return frameParts[actorType][idx - 1];
	}

	final short[] getFrameCoords(int idx) {
		// each entry holds four shorts; idx is 1-based and may be negative
		int start = Math.abs(idx) - 1;
		short[] res = new short[4];

		// Example: idx 3 or -3 gives start 2 and copies elements 8 to 11.
		for (int j = 0; j < res.length; j++)
			res[j] = frameCoords[actorType][start * 4 + j];

		return res;
	}

	final Image getImage() {
		return actorImages[actorType];
	}

	/**
	 * States 0 to 10 keep their own timing row, 11 and 12 reuse row 6, and any other value gives
	 * -1.
	 */
	final int mapStateToFrame(int st) {
		switch (st) {
			case 0:
				return 0;

			case 1:
				return 1;

			case 2:
				return 2;

			case 3:
				return 3;

			case 4:
				return 4;

			case 5:
				return 5;

			case 6:
				return 6;

			case 7:
				return 7;

			case 8:
				return 8;

			case 9:
				return 9;

			case 10:
				return 10;

			case 11:
				return 6;

			case 12:
				return 6;
		}
		return -1;
	}

	public final int getFrameCount() {
		// Returns the index of the last frame in the current state's row, for example 3 for a row
		// of four timings.
		return frameTimings[actorType][mapStateToFrame(state)].length - 1;
	}

	final void paint(Graphics g) {
		try {
			// Advances the animation before drawing, so each paint call moves the frame on just as
			// update does; an exception is printed and the rest of the draw is skipped.
			advanceFrame();
			// Forces state 3 during phase 1 while pressed with startCountdown in 20..79. This
			// applies on the next advanceFrame.
			if (GameCanvas.phase == 1 && GameCanvas.pressed
					&& GameCanvas.startCountdown <= 79
					&& GameCanvas.startCountdown > 19) {
				nextState = 3;

			}
			drawParts(g);

		} catch (Exception ex) {
			System.out.println((new StringBuffer()).append("ex ==").append(ex).toString());
		}
	}

	static void loadActor(int aType) {
		// Returns at once if the type's image is already cached, so the tables are not read again
		// either.
		if (actorImages[aType] != null)
			return;
		actorImages[aType] = GameCanvas.loadImage((new StringBuffer()).append("actor/a").append(aType)
				.toString());
		if (aType != 9) {
			try {
				DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream((new StringBuffer())
						.append("/res/actor/").append(aType).append(".mf").toString()));
				// The .mf layout is a short array, then a 2D short array, then a 2D byte array,
				// read back to back from one stream, so this order must be kept.
				frameCoords[aType] = readShortArray(dis);
				frameParts[aType] = readShortArray2D(dis);
				frameTimings[aType] = readByteArray2D(dis);
				dis.close();
				System.gc();
			} catch (Exception ex) {
				System.out.println((new StringBuffer()).append("readActorImgData ex = ").append(ex)
						.toString());
			}
		}
	}

	/**
	 * Drops every cached image and table, so the next loadActor for each type reads them again.
	 */
	static void unloadActors() {
		for (int i = 0; i < 9; i++) {
			actorImages[i] = null;
			frameCoords[i] = null;
			frameParts[i] = null;
			frameTimings[i] = null;
		}

	}

	private static short[] readShortArray(DataInputStream input)
			throws IOException {
		// Format: a short element count, followed by that many shorts.
		short[] tmp = new short[input.readShort()];
		for (int i = 0; i < tmp.length; i++)
			tmp[i] = input.readShort();

		return tmp;
	}

	private static short[][] readShortArray2D(DataInputStream input)
			throws IOException {
		// Format: a byte row count, then for each row a short length followed by that many shorts.
		short[][] tmp = new short[input.readByte()][];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = new short[input.readShort()];
			for (int j = 0; j < tmp[i].length; j++)
				tmp[i][j] = input.readShort();

		}

		return tmp;
	}

	private static byte[][] readByteArray2D(DataInputStream input)
			throws IOException {
		// Same layout as readShortArray2D, except that row lengths and values are single bytes.
		byte[][] tmp = new byte[input.readByte()][];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = new byte[input.readByte()];
			for (int j = 0; j < tmp[i].length; j++)
				tmp[i][j] = input.readByte();

		}

		return tmp;
	}

	private void updateState() {
		// Chooses nextState and moveSpeed by comparing posX with bands of the level. The checks
		// run in order, so a later matching band overrides an earlier one. With levelLength 1000
		// the outward bands are 45..185 for state 5 at speed 20, 186..499 for state 6, 500..808
		// for state 11 and 809..929 for state 12, and 930 sets reachedEnd. On the way back,
		// 809..929 gives state 7 and the bands for 6 and 11 apply again.
		levelLength = Background.levelLengths[GameCanvas.selectedEvent];
		// levelLength - 2 * levelQuarter is not always half the length: 1001 gives a quarter of
		// 250 and a boundary at 501.
		levelQuarter = levelLength / 4;
		switch (actorType) {
			case 0:
				if (!reachedEnd) {
					if (posX >= 45 && posX <= 185) {
						nextState = 5;
						moveSpeed = 20;
					}
				}
				// Once set, reachedEnd stays true, so the state 5 band above no longer applies.
				if (posX >= levelLength - 70)
					reachedEnd = true;
				if (reachedEnd && posX > levelLength - 192 && posX < levelLength - 70)
					nextState = 7;
				if (!reachedEnd && posX > levelLength - 192 && posX < levelLength - 70) {
					nextState = 12;
					moveSpeed = 8;
				}
				if (posX > 185
						&& posX <= (levelLength - 2 * levelQuarter) - 1) {
					nextState = 6;
					moveSpeed = 9;
				}
				if (posX >= levelLength - 2 * levelQuarter
						&& posX <= levelLength - 192) {
					nextState = 11;
					moveSpeed = 8;
				}
				// The tick counter runs on each update until the finish block below sets the
				// latch, and the call that finishes still counts.
				if (latch0 == 0) {
					finishTicks[0] = 0;
					stepCount0++;
				}
				// posX is clamped to 80, so this block runs again on every later tick and rewrites
				// the same finish count and state.
				if (reachedEnd && posX <= 80) {
					posX = 80;
					latch0 = -1;
					finishTicks[0] = stepCount0;
					// State 8 if this type is first or second in rankingOrder, otherwise 9.
					if (GameCanvas.rankingOrder[0] != 0
							&& GameCanvas.rankingOrder[1] != 0)
						nextState = 9;
					else
						nextState = 8;
				}
				break;

			// Types 1 to 8 repeat the type 0 logic, each with its own speeds, counter, latch and
			// finishTicks slot; type 1 uses 7, 6 and 8 for states 12, 6 and 11.
			case 1:
				if (!reachedEnd) {
					if (posX >= 45 && posX <= 185) {
						nextState = 5;
						moveSpeed = 20;
					}
				}
				if (posX >= levelLength - 70)
					reachedEnd = true;
				if (reachedEnd && posX > levelLength - 192 && posX < levelLength - 70)
					nextState = 7;
				if (!reachedEnd && posX > levelLength - 192 && posX < levelLength - 70) {
					nextState = 12;
					moveSpeed = 7;
				}
				if (posX > 185
						&& posX <= (levelLength - 2 * levelQuarter) - 1) {
					nextState = 6;
					moveSpeed = 6;
				}
				if (posX >= levelLength - 2 * levelQuarter
						&& posX <= levelLength - 192) {
					nextState = 11;
					moveSpeed = 8;
				}
				if (latch1 == 0) {
					finishTicks[1] = 0;
					stepCount1++;
				}
				if (reachedEnd && posX <= 80) {
					posX = 80;
					latch1 = -1;
					finishTicks[1] = stepCount1;
					if (GameCanvas.rankingOrder[0] != 1
							&& GameCanvas.rankingOrder[1] != 1)
						nextState = 9;
					else
						nextState = 8;
				}
				break;

			case 2:
				if (!reachedEnd) {
					if (posX >= 45 && posX <= 185) {
						nextState = 5;
						moveSpeed = 20;
					}
				}
				if (posX >= levelLength - 70)
					reachedEnd = true;
				if (reachedEnd && posX > levelLength - 192 && posX < levelLength - 70)
					nextState = 7;
				if (!reachedEnd && posX > levelLength - 192 && posX < levelLength - 70) {
					nextState = 12;
					moveSpeed = 9;
				}
				if (posX > 185
						&& posX <= (levelLength - 2 * levelQuarter) - 1) {
					nextState = 6;
					moveSpeed = 5;
				}
				if (posX >= levelLength - 2 * levelQuarter
						&& posX <= levelLength - 192) {
					nextState = 11;
					moveSpeed = 7;
				}
				if (latch2 == 0) {
					finishTicks[2] = 0;
					stepCount2++;
				}
				if (reachedEnd && posX <= 80) {
					posX = 80;
					latch2 = -1;
					finishTicks[2] = stepCount2;
					if (GameCanvas.rankingOrder[0] != 2
							&& GameCanvas.rankingOrder[1] != 2)
						nextState = 9;
					else
						nextState = 8;
				}
				break;

			case 3:
				if (!reachedEnd) {
					if (posX >= 45 && posX <= 185) {
						nextState = 5;
						moveSpeed = 20;
					}
				}
				if (posX >= levelLength - 70)
					reachedEnd = true;
				if (reachedEnd && posX > levelLength - 192 && posX < levelLength - 70)
					nextState = 7;
				if (!reachedEnd && posX > levelLength - 192 && posX < levelLength - 70) {
					nextState = 12;
					moveSpeed = 7;
				}
				if (posX > 185
						&& posX <= (levelLength - 2 * levelQuarter) - 1) {
					nextState = 6;
					moveSpeed = 8;
				}
				if (posX >= levelLength - 2 * levelQuarter
						&& posX <= levelLength - 192) {
					nextState = 11;
					moveSpeed = 9;
				}
				if (latch3 == 0) {
					finishTicks[3] = 0;
					stepCount3++;
				}
				if (reachedEnd && posX <= 80) {
					posX = 80;
					latch3 = -1;
					finishTicks[3] = stepCount3;
					if (GameCanvas.rankingOrder[0] != 3
							&& GameCanvas.rankingOrder[1] != 3)
						nextState = 9;
					else
						nextState = 8;
				}
				break;

			case 4:
				if (!reachedEnd) {
					if (posX >= 45 && posX <= 185) {
						nextState = 5;
						moveSpeed = 20;
					}
				}
				if (posX >= levelLength - 70)
					reachedEnd = true;
				if (reachedEnd && posX > levelLength - 192 && posX < levelLength - 70)
					nextState = 7;
				if (!reachedEnd && posX > levelLength - 192 && posX < levelLength - 70) {
					nextState = 12;
					moveSpeed = 6;
				}
				if (posX > 185
						&& posX <= (levelLength - 2 * levelQuarter) - 1) {
					nextState = 6;
					moveSpeed = 9;
				}
				if (posX >= levelLength - 2 * levelQuarter
						&& posX <= levelLength - 192) {
					nextState = 11;
					moveSpeed = 7;
				}
				if (latch4 == 0) {
					finishTicks[4] = 0;
					stepCount4++;
				}
				if (reachedEnd && posX <= 80) {
					posX = 80;
					latch4 = -1;
					finishTicks[4] = stepCount4;
					if (GameCanvas.rankingOrder[0] != 4
							&& GameCanvas.rankingOrder[1] != 4)
						nextState = 9;
					else
						nextState = 8;
				}
				break;

			case 5:
				if (!reachedEnd) {
					if (posX >= 45 && posX <= 185) {
						nextState = 5;
						moveSpeed = 20;
					}
				}
				if (posX >= levelLength - 70)
					reachedEnd = true;
				if (reachedEnd && posX > levelLength - 192 && posX < levelLength - 70)
					nextState = 7;
				if (!reachedEnd && posX > levelLength - 192 && posX < levelLength - 70) {
					nextState = 12;
					moveSpeed = 7;
				}
				if (posX > 185
						&& posX <= (levelLength - 2 * levelQuarter) - 1) {
					nextState = 6;
					moveSpeed = 6;
				}
				if (posX >= levelLength - 2 * levelQuarter
						&& posX <= levelLength - 192) {
					nextState = 11;
					moveSpeed = 10;
				}
				if (latch5 == 0) {
					finishTicks[5] = 0;
					stepCount5++;
				}
				if (reachedEnd && posX <= 80) {
					posX = 80;
					latch5 = -1;
					finishTicks[5] = stepCount5;
					if (GameCanvas.rankingOrder[0] != 5
							&& GameCanvas.rankingOrder[1] != 5)
						nextState = 9;
					else
						nextState = 8;
				}
				break;

			case 6:
				if (!reachedEnd) {
					if (posX >= 45 && posX <= 185) {
						nextState = 5;
						moveSpeed = 20;
					}
				}
				if (posX >= levelLength - 70)
					reachedEnd = true;
				if (reachedEnd && posX > levelLength - 192 && posX < levelLength - 70)
					nextState = 7;
				if (!reachedEnd && posX > levelLength - 192 && posX < levelLength - 70) {
					nextState = 12;
					moveSpeed = 7;
				}
				if (posX > 185
						&& posX <= (levelLength - 2 * levelQuarter) - 1) {
					nextState = 6;
					moveSpeed = 5;
				}
				if (posX >= levelLength - 2 * levelQuarter
						&& posX <= levelLength - 192) {
					nextState = 11;
					moveSpeed = 10;
				}
				if (latch6 == 0) {
					finishTicks[6] = 0;
					stepCount6++;
				}
				if (reachedEnd && posX <= 80) {
					posX = 80;
					latch6 = -1;
					finishTicks[6] = stepCount6;
					if (GameCanvas.rankingOrder[0] != 6
							&& GameCanvas.rankingOrder[1] != 6)
						nextState = 9;
					else
						nextState = 8;
				}
				break;

			case 7:
				if (!reachedEnd) {
					if (posX >= 45 && posX <= 185) {
						nextState = 5;
						moveSpeed = 20;
					}
				}
				if (posX >= levelLength - 70)
					reachedEnd = true;
				if (reachedEnd && posX > levelLength - 192 && posX < levelLength - 70)
					nextState = 7;
				if (!reachedEnd && posX > levelLength - 192 && posX < levelLength - 70) {
					nextState = 12;
					moveSpeed = 7;
				}
				if (posX > 185
						&& posX <= (levelLength - 2 * levelQuarter) - 1) {
					nextState = 6;
					moveSpeed = 8;
				}
				if (posX >= levelLength - 2 * levelQuarter
						&& posX <= levelLength - 192) {
					nextState = 11;
					moveSpeed = 9;
				}
				if (latch7 == 0) {
					finishTicks[7] = 0;
					stepCount7++;
				}
				if (reachedEnd && posX <= 80) {
					posX = 80;
					latch7 = -1;
					finishTicks[7] = stepCount7;
					if (GameCanvas.rankingOrder[0] != 7
							&& GameCanvas.rankingOrder[1] != 7)
						nextState = 9;
					else
						nextState = 8;
				}
				break;

			case 8:
				if (!reachedEnd) {
					if (posX >= 45 && posX <= 185) {
						nextState = 5;
						moveSpeed = 20;
					}
				}
				if (posX >= levelLength - 70)
					reachedEnd = true;
				if (reachedEnd && posX > levelLength - 192 && posX < levelLength - 70)
					nextState = 7;
				if (!reachedEnd && posX > levelLength - 192 && posX < levelLength - 70) {
					nextState = 12;
					moveSpeed = 8;
				}
				if (posX > 185
						&& posX <= (levelLength - 2 * levelQuarter) - 1) {
					nextState = 6;
					moveSpeed = 6;
				}
				if (posX >= levelLength - 2 * levelQuarter
						&& posX <= levelLength - 192) {
					nextState = 11;
					moveSpeed = 6;
				}
				if (latch8 == 0) {
					finishTicks[8] = 0;
					stepCount8++;
				}
				if (reachedEnd && posX <= 80) {
					posX = 80;
					latch8 = -1;
					finishTicks[8] = stepCount8;
					if (GameCanvas.rankingOrder[0] != 8
							&& GameCanvas.rankingOrder[1] != 8)
						nextState = 9;
					else
						nextState = 8;
				}
				break;

			// Any other actorType leaves state and moveSpeed unchanged.
			default:
				break;
		}
	}

	/**
	 * 0 on the outward leg, 1 once the far end has been reached.
	 */
	final int direction() {
		int direction = 0;
		if (reachedEnd)
			direction = 1;
		return direction;
	}

	/**
	 * Going out, the actor stops adding once past levelLength - 70, so it can overshoot by up to
	 * speed. Coming back, it stops at or below 78.
	 */
	public final void move() {
		if (!reachedEnd) {
			if (posX <= levelLength - 70)
				posX += speed;
		} else {
			if (posX > 78)
				posX -= speed;
		}
	}

	/**
	 * Loops the frame back to 0 after the last frame of the row. A state change restarts at frame
	 * 0 and sets speed: 0 for states 4, 8, 9 and 10, moveSpeed for 5, 6, 11 and 12, and 8 for
	 * state 7; other states keep the current speed.
	 */
	final void advanceFrame() {
		if (frame < getFrameCount())
			tickFrame();
		else
			frame = 0;
		// Speed is set only here, so a moveSpeed chosen by updateState takes effect when the state
		// next changes, not while the state stays the same.
		if (state != nextState) {
			state = nextState;
			frame = 0;
			switch (state) {
				case 4:
					speed = 0;
					break;

				case 5:
					speed = moveSpeed;
					break;

				case 6:
					speed = moveSpeed;
					break;

				case 7:
					speed = 8;
					break;

				case 8:
					speed = 0;
					break;

				case 9:
					speed = 0;
					break;

				case 10:
					speed = 0;
					break;

				case 11:
					speed = moveSpeed;
					break;

				case 12:
					speed = moveSpeed;
					break;
			}
		}
	}

	final void update() {
		// The order matters: move uses the speed that advanceFrame has just set and the
		// levelLength from the last updateState, and the nextState that updateState picks is
		// applied on the next call.
		advanceFrame();
		move();
		updateState();
	}
}
