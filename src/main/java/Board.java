/*
 * Keeps the state of a 12x12 puzzle board and draws it with MIDP Graphics. Each cell has a tile id
 * in levelarray, which decides what is drawn, and a marker in levelmarkers, which decides what
 * occupies the cell. loadLevel fills both from the levels table and must run before paint or any
 * move. moveCritter slides every critter one cell per input, and isComplete reports when no open
 * tile-2 cell remains. A crate dropped by placeCrate turns the critter that enters it into a
 * carrier; findPickup, seekTarget and pickupActor, in that order, choose an adjacent block
 * matching the crate kind and turn it into floor.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Board {

	/**
	 * Draws marker-13 cells through drawMark and its own layer through render after the board;
	 * moveCritter sets its animating flag when a critter enters a marker-13 cell.
	 */
	public MiningScene	effects			= new MiningScene();

	/**
	 * Static, so every Board shares one grid, and each constructor call replaces it. Values used
	 * here: 0 free floor, 2 open tile-2 cell, 3 block, 5 water, 9 critter, 10 critter carrying a
	 * crate, 11 and 12 crates, 13 a cell drawn by effects.drawMark.
	 */
	public static byte[][] levelmarkers;								// per-cell markers: critters, crates, blocks and walls
	/**
	 * Indexed [row][column], so the cell at row i, column j is drawn at x = j * 14, y = i * 14.
	 * After loadLevel no cell holds tile 9.
	 */
	public byte[][]	levelarray;											// tile ids of the loaded level

	/**
	 * Counts paint calls for advanceWater, running 0..18 before it wraps.
	 */
	private int		waterCounter;
	private int		waterFrame				= 0;
	/**
	 * Counts paint calls for advanceBlink, running 0..24 before it wraps.
	 */
	private int		blinkCounter;
	/**
	 * Frame of the images[6] strip passed to drawCritter: 0, 1 or 2.
	 */
	private int		blinkState				= 0;
	/**
	 * Counts drawCarrier calls, not paints, so with two carrier cells it advances twice per paint.
	 */
	private int		carrierCounter;
	/**
	 * Strip frame of images[6] used for carriers; stays 0 until carrierCounter first reaches 10.
	 */
	private int		carrierFrame;
	public int		frame;
	public int		frameCount;
	public Random	rand;
	/**
	 * 0 means no crate, so paint draws none; placeCrate sets 11 or 12, and kind - 8 gives the
	 * block tile id, 3 or 4, that findTarget and seekTarget look for.
	 */
	public byte		crateKind;
	/**
	 * Set by placeCrate and cleared by pickupActor, so only one crate is placed per pickup.
	 */
	public boolean	cratePlaced;
	/**
	 * While true, paint outlines the target cell in red; pickupActor clears it.
	 */
	public boolean	selecting;
	/**
	 * Carrier cell stored by findPickup; seekTarget and pickupActor read it, so findPickup must
	 * succeed first.
	 */
	private int		carrierCol;
	private int		carrierRow;
	/**
	 * Chosen block cell, set by findTarget and moved by seekTarget; drawIndicator, drawTarget and
	 * pickupActor all use it.
	 */
	private int		targetCol;
	private int		targetRow;

	/**
	 * Twelve levels, each 12 rows of 12 tile ids, read as levels[level][row][col]. Tiles 0 and 1
	 * are floor, 2 is the cell isComplete waits on, 3 and 4 are blocks, 5 to 8 are animated tiles
	 * where drawDrowning removes critters, and 9 starts a critter on floor.
	 */
	public static byte[][][] levels = {
			// Level 0
			{ { 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 }, { 7, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 7 }, { 7, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 7 }, { 7, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 7 }, { 7, 1, 0, 2, 0, 1, 0, 1, 2, 1, 0, 7 },
					{ 7, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 7 }, { 7, 1, 0, 4, 3, 3, 3, 3, 4, 1, 0, 7 }, { 7, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 7 }, { 7, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 7 }, { 7, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 7 },
					{ 7, 1, 0, 9, 0, 1, 0, 1, 9, 1, 0, 7 }, { 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8 } },
			// Level 1
			{ { 5, 1, 0, 1, 0, 1, 0, 1, 3, 1, 0, 5 }, { 7, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 7 }, { 7, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 7 }, { 7, 0, 1, 2, 1, 0, 1, 0, 2, 0, 1, 7 }, { 7, 1, 0, 1, 0, 5, 6, 1, 0, 1, 0, 7 },
					{ 7, 0, 1, 0, 1, 4, 3, 0, 1, 0, 1, 7 }, { 7, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 7 }, { 7, 0, 1, 2, 1, 0, 1, 0, 2, 0, 1, 7 }, { 7, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 7 }, { 7, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 7 },
					{ 7, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 7 }, { 7, 0, 1, 4, 9, 9, 9, 9, 1, 0, 1, 7 } },
			// Level 2
			{ { 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 }, { 7, 0, 1, 0, 1, 0, 1, 0, 1, 0, 3, 7 }, { 7, 1, 0, 9, 4, 4, 0, 1, 0, 9, 3, 7 }, { 7, 0, 1, 0, 1, 0, 1, 0, 1, 0, 9, 7 }, { 7, 1, 3, 1, 0, 1, 0, 1, 0, 1, 0, 7 },
					{ 7, 0, 3, 0, 1, 0, 1, 0, 4, 0, 1, 7 }, { 7, 1, 3, 1, 0, 1, 0, 1, 4, 1, 0, 7 }, { 7, 0, 3, 0, 1, 0, 1, 0, 4, 0, 1, 7 }, { 7, 1, 3, 1, 2, 2, 2, 2, 0, 1, 0, 7 }, { 7, 0, 1, 0, 1, 5, 6, 0, 9, 0, 1, 7 },
					{ 7, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 7 }, { 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8 } },
			// Level 3
			{ { 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 }, { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 }, { 0, 1, 2, 1, 0, 1, 0, 1, 0, 2, 0, 1 }, { 1, 0, 1, 0, 1, 5, 1, 0, 1, 0, 1, 0 }, { 0, 1, 0, 1, 4, 7, 3, 1, 0, 1, 0, 1 },
					{ 1, 0, 1, 0, 1, 7, 1, 0, 1, 0, 1, 0 }, { 9, 1, 9, 1, 4, 7, 3, 1, 0, 1, 0, 1 }, { 1, 9, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 }, { 0, 1, 0, 1, 0, 2, 0, 1, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 },
					{ 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 } },
			// Level 4
			{ { 5, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 5 }, { 1, 5, 1, 0, 1, 0, 1, 0, 1, 0, 5, 0 }, { 0, 1, 5, 1, 0, 5, 0, 1, 0, 5, 0, 1 }, { 1, 0, 1, 0, 1, 7, 1, 0, 1, 3, 1, 0 }, { 0, 1, 0, 1, 0, 1, 0, 1, 0, 3, 0, 1 },
					{ 1, 9, 4, 0, 2, 2, 2, 2, 1, 3, 9, 0 }, { 0, 9, 4, 1, 0, 1, 0, 1, 0, 3, 9, 1 }, { 1, 0, 4, 0, 1, 0, 5, 0, 1, 0, 1, 0 }, { 0, 1, 4, 1, 0, 1, 7, 1, 0, 1, 0, 1 }, { 1, 0, 5, 0, 1, 0, 1, 0, 1, 5, 1, 0 },
					{ 0, 5, 0, 1, 0, 1, 0, 1, 0, 1, 5, 1 }, { 5, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 5 } },
			// Level 5
			{ { 5, 1, 0, 1, 0, 1, 0, 1, 5, 6, 6, 6 }, { 7, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 }, { 7, 1, 0, 1, 0, 1, 3, 1, 0, 2, 0, 1 }, { 7, 0, 1, 0, 1, 0, 1, 0, 1, 2, 1, 0 }, { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 },
					{ 1, 0, 1, 0, 4, 4, 9, 9, 1, 0, 1, 0 }, { 0, 1, 0, 1, 9, 9, 3, 3, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 }, { 0, 1, 2, 1, 0, 1, 0, 1, 0, 1, 0, 5 }, { 1, 0, 2, 0, 1, 4, 1, 0, 1, 0, 1, 7 },
					{ 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 7 }, { 5, 6, 6, 6, 1, 0, 1, 0, 1, 0, 1, 7 } },
			// Level 6
			{ { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 1, 4, 4, 4, 4, 4, 5, 0, 1, 0, 1, 0 }, { 0, 1, 2, 1, 0, 1, 7, 1, 0, 1, 0, 1 }, { 1, 0, 2, 0, 1, 0, 7, 0, 1, 0, 1, 0 }, { 0, 1, 2, 1, 3, 1, 4, 1, 0, 1, 0, 1 },
					{ 5, 0, 1, 3, 1, 0, 4, 0, 1, 0, 1, 0 }, { 0, 1, 3, 1, 9, 1, 3, 1, 9, 1, 0, 1 }, { 1, 0, 1, 0, 1, 0, 3, 4, 4, 3, 1, 0 }, { 0, 1, 5, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 },
					{ 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 7, 6, 6, 6, 6, 6, 9, 0, 1, 0, 1, 0 } },
			// Level 7
			{ { 0, 1, 0, 1, 0, 1, 3, 1, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 }, { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 9, 9, 0, 1, 0, 1, 0 }, { 0, 1, 0, 1, 0, 5, 0, 1, 0, 1, 0, 1 },
					{ 5, 0, 9, 0, 1, 4, 3, 0, 1, 9, 1, 5 }, { 7, 2, 2, 2, 2, 1, 0, 2, 2, 2, 2, 7 }, { 7, 0, 9, 0, 1, 3, 4, 0, 1, 9, 1, 7 }, { 0, 1, 0, 1, 0, 1, 5, 1, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 9, 9, 0, 1, 0, 1, 0 },
					{ 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 4, 1, 0, 1, 0, 1, 0 } },
			// Level 8
			{ { 5, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 5 }, { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 }, { 0, 1, 0, 4, 3, 3, 3, 4, 0, 1, 0, 1 }, { 1, 0, 4, 0, 1, 0, 1, 0, 4, 0, 1, 0 }, { 0, 4, 0, 1, 3, 1, 3, 1, 0, 4, 0, 1 },
					{ 1, 3, 1, 0, 5, 0, 5, 0, 1, 0, 1, 9 }, { 0, 3, 0, 2, 0, 1, 0, 2, 0, 4, 0, 1 }, { 1, 4, 1, 0, 2, 2, 2, 0, 1, 3, 1, 0 }, { 0, 1, 3, 1, 0, 1, 0, 1, 4, 1, 0, 1 }, { 1, 0, 1, 4, 1, 4, 3, 4, 1, 0, 1, 0 },
					{ 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 5, 0, 9, 0, 9, 0, 9, 0, 9, 0, 1, 5 } },
			// Level 9
			{ { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 5, 1, 0, 1, 0, 1, 0 }, { 0, 1, 0, 4, 3, 3, 0, 1, 0, 1, 0, 1 }, { 1, 0, 1, 4, 5, 2, 4, 0, 5, 0, 1, 0 }, { 0, 1, 0, 3, 2, 2, 4, 1, 7, 1, 0, 1 },
					{ 1, 0, 1, 4, 1, 4, 1, 0, 1, 0, 1, 0 }, { 0, 1, 0, 5, 0, 1, 0, 1, 0, 1, 0, 1 }, { 1, 0, 5, 8, 1, 0, 1, 0, 1, 0, 1, 0 }, { 0, 1, 9, 1, 0, 5, 0, 1, 0, 1, 0, 1 }, { 1, 9, 9, 0, 1, 0, 5, 0, 1, 0, 1, 0 },
					{ 0, 1, 0, 1, 0, 1, 0, 5, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 } },
			// Level 10
			{ { 9, 9, 0, 1, 0, 1, 0, 1, 0, 1, 2, 2 }, { 9, 9, 1, 0, 1, 0, 1, 0, 1, 0, 2, 2 }, { 9, 9, 0, 1, 0, 1, 0, 1, 0, 1, 2, 2 }, { 9, 9, 1, 0, 1, 0, 1, 0, 1, 0, 2, 2 }, { 9, 9, 0, 1, 0, 1, 0, 1, 0, 1, 2, 2 },
					{ 9, 9, 1, 0, 1, 4, 3, 0, 1, 0, 2, 2 }, { 9, 9, 0, 1, 0, 3, 4, 1, 0, 1, 2, 2 }, { 9, 9, 1, 0, 1, 0, 1, 0, 1, 0, 2, 2 }, { 9, 9, 0, 1, 0, 1, 0, 1, 0, 1, 2, 2 }, { 9, 9, 1, 0, 1, 0, 1, 0, 1, 0, 2, 2 },
					{ 9, 9, 0, 1, 0, 1, 0, 1, 0, 1, 2, 2 }, { 9, 9, 1, 0, 1, 0, 1, 0, 1, 0, 2, 2 } },
			// Level 11
			{ { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 }, { 0, 1, 0, 1, 0, 2, 2, 1, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 }, { 0, 1, 0, 1, 2, 1, 0, 2, 0, 1, 0, 1 },
					{ 1, 0, 2, 0, 1, 4, 3, 0, 1, 2, 1, 0 }, { 0, 1, 2, 1, 0, 3, 4, 1, 0, 2, 0, 1 }, { 1, 0, 1, 0, 2, 0, 1, 2, 1, 0, 1, 0 }, { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 1, 0, 1, 0, 1, 2, 2, 0, 1, 0, 1, 0 },
					{ 0, 1, 0, 9, 9, 9, 9, 9, 9, 1, 0, 1 }, { 1, 0, 1, 9, 9, 9, 9, 9, 9, 0, 1, 0 } } };

	/**
	 * Both grids start all zero until loadLevel fills them.
	 */
	public Board() {
		levelmarkers = new byte[12][12];
		levelarray = new byte[12][12];
		rand = new Random();
	}

	public void loadLevel(int level) {
		// level must be 0..11. Copying keeps the level table unchanged when cells are altered in
		// play.
		for (int i = 0; i < 12; ++i)
			for (int j = 0; j < 12; ++j)
				levelarray[i][j] = levels[level][i][j];

		// Markers are derived in the same pass that turns critter tiles into floor, and the marker
		// step comes first, so the 9 is still seen. For example tile 7 gives marker 5 and tile 4
		// gives marker 3.
		for (int i = 0; i < 12; ++i)
			for (int j = 0; j < 12; ++j) {
				if (levelarray[i][j] == 0 || levelarray[i][j] == 1) {
					levelmarkers[i][j] = 0;
				} else if (levelarray[i][j] == 9)
					levelmarkers[i][j] = 9;
				else if (levelarray[i][j] > 4) {
					// Only tiles 5 to 8 reach this branch, because 9 was handled above.
					levelmarkers[i][j] = 5;

				} else if (levelarray[i][j] == 2) {
					levelmarkers[i][j] = 2;
				} else {
					// Only tiles 3 and 4 are left here, and both block movement.
					levelmarkers[i][j] = 3;
				}

				// critter cells become plain checkerboard floor
				if (levelarray[i][j] == 9) {
					// Gives tile (i + j) % 2: row 4, column 3 becomes 1, matching the surrounding
					// checkerboard.
					if (i % 2 == 0)
						if (j % 2 == 0)
							levelarray[i][j] = 0;
						else
							levelarray[i][j] = 1;
					else if (j % 2 == 0)
						levelarray[i][j] = 1;
					else
						levelarray[i][j] = 0;
				}

			}

	}

	/**
	 * The animation counters advance before drawing, so this call already shows the new frame.
	 * Each cell is drawn as tile, crate, mark, critter, carrier; the indicator and effects come
	 * after the loop so they cover the whole board.
	 */
	public void paint(Graphics g) {
		advanceWater();
		advanceBlink();
		for (int i = 0; i < 12; ++i) {
			for (int j = 0; j < 12; ++j) {
				if (levelarray[i][j] > 4)
					drawWaterTile(j * 14, i * 14, g, levelarray[i][j], waterFrame);
				else
					drawTile(j * 14, i * 14, g, levelarray[i][j]);

				// Only crates of the current crateKind are drawn, using images[7] for 11 and
				// images[8] for 12.
				if (levelmarkers[i][j] == crateKind && crateKind != 0) {
					// Crates sit 1 px up and left of the cell, unlike tiles.
					g.setClip(4 + j * 14 - 1, 4 + i * 14 - 1, 14, 14);
					g.drawImage(GameScreen.images[crateKind - 4], 4 + j * 14 - 1, 4 + i * 14 - 1, Graphics.TOP | Graphics.LEFT);
				}
				if (levelmarkers[i][j] == 13)
					effects.drawMark(i, j, g);

				// Critters on tiles 5..8 are left to drawDrowning, and none are drawn while
				// GameScreen.state is 121.
				if (levelmarkers[i][j] == 9 && (levelarray[i][j] < 5 || levelarray[i][j] > 8) && GameScreen.state != 121)
					drawCritter(j * 14, i * 14, g, blinkState);
				if (levelmarkers[i][j] == 10)
					drawCarrier(j * 14, i * 14, g);
			}
		}
		if (selecting)
			drawIndicator(targetCol, targetRow, g);

		effects.render(g);
	}

	/**
	 * Selects the given frame of the horizontal strip in images[6]; the 14x14 clip shows only the
	 * frame shifted under it, and 4 is the board's pixel margin.
	 */
	public static void drawCritter(int x, int y, Graphics g, int frame) {
		g.setClip(4 + x, 4 + y, 14, 14);
		g.drawImage(GameScreen.images[6], 4 + x - frame * 14, 4 + y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Called once per paint. blinkState is 0 for counter 0..5, 1 for 6..11, 0 for 12..17 and 2 for
	 * 18..24; at 24 the counter is set to -1 and the increment below brings it to 0, a 25-call
	 * cycle.
	 */
	private void advanceBlink() {
		if (blinkCounter == 0 || blinkCounter == 12)
			blinkState = 0;
		else if (blinkCounter == 6)
			blinkState = 1;
		else if (blinkCounter == 18)
			blinkState = 2;

		else if (blinkCounter >= 24)
			blinkCounter = -1;
		blinkCounter++;

	}

	/**
	 * The counter runs 0..20: at 10 the frame becomes 3 and at 20 it becomes 4 and the counter
	 * resets, so frame 3 shows for ten calls and frame 4 for eleven. Before the first reset the
	 * frame stays 0.
	 */
	private void drawCarrier(int x, int y, Graphics g) {
		if (carrierCounter >= 20) {
			carrierFrame = 4;
			carrierCounter = 0;
		} else if (carrierCounter == 10) {
			carrierFrame = 3;
			carrierCounter++;
		} else {
			carrierCounter++;
		}
		g.setClip(4 + x, 4 + y, 14, 14);
		g.drawImage(GameScreen.images[6], 4 + x - carrierFrame * 14, 4 + y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Tile ids index 14 px frames of the images[0] strip, so tile 3 draws the strip shifted 42 px
	 * left inside the cell clip.
	 */
	private void drawTile(int x, int y, Graphics g, int tile) {
		g.setClip(4 + x, 4 + y, 14, 14);
		g.drawImage(GameScreen.images[0], 4 + x - tile * 14, 4 + y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Called once per paint. waterFrame becomes 0 at counter 6, 1 at 12 and 2 at 18, where the
	 * counter returns to 0; frames 0 and 1 last six calls and frame 2, shown for counters 18 and
	 * 0..5, lasts seven.
	 */
	private void advanceWater() {
		if (waterCounter == 6) {
			waterFrame = 0;
			waterCounter++;
		} else if (waterCounter == 12) {
			waterFrame = 1;
			waterCounter++;
		} else if (waterCounter == 18) {
			waterFrame = 2;
			waterCounter = 0;
		} else {
			waterCounter++;
		}
	}

	private void drawWaterTile(int x, int y, Graphics g, int tile, int frame) {
		// Frame 2 shows the tile's plain image. Other frames come from images[tile - 4], so tiles
		// 5..8 use images[1] to images[4].
		if (frame == 2)
			drawTile(x, y, g, tile);
		else {
			g.setClip(4 + x, 4 + y, 14, 14);
			g.drawImage(GameScreen.images[tile - 4], 4 + x - frame * 14, 4 + y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws only the critters, not the tiles, lifting half of them by 3 px according to the frame
	 * argument, which hides the frame field.
	 */
	public void drawHoppingCritters(Graphics g, int frame) {
		int y = 0;
		for (int i = 0; i < 12; ++i) {
			for (int j = 0; j < 12; ++j) {
				// Carriers are turned back into plain critters first and drawn with them.
				if (levelmarkers[i][j] == 10)
					levelmarkers[i][j] = 9;
				if (levelmarkers[i][j] == 9) {
					// Checkerboard bob: on an even frame, cells with even row and column sit at rest
					// and the others rise 3 px; an odd frame swaps the two sets.
					if (frame % 2 == 0)
						if (i % 2 == 0 && j % 2 == 0)
							y = i * 14;
						else
							y = i * 14 - 3;
					else if (i % 2 == 0 && j % 2 == 0)
						y = i * 14 - 3;
					else
						y = i * 14;

					drawCritter(j * 14, y, g, blinkState);
				}
			}
		}
	}

	/**
	 * Draws only critters standing on tiles 5 to 8, over a 22 px splash frame; other critters are
	 * not drawn here. Carriers are turned into critters first so they are included.
	 */
	public void drawDrowning(Graphics g, int frame) {
		for (int i = 0; i < 12; ++i) {
			for (int j = 0; j < 12; ++j) {
				if (levelmarkers[i][j] == 10)
					levelmarkers[i][j] = 9;
				if (levelmarkers[i][j] == 9)
					if (levelarray[i][j] > 4 && levelarray[i][j] < 9) {
						drawSplash(4 + j * 14, 4 + i * 14, g, frame);
						// Frame 0 adds the whole critter; frame 1 adds a 5 px slice of its top,
						// placed 2 px lower; frames 2 and 3 show the splash alone; frame 4 sets
						// the marker back to 5, which removes the critter.
						if (frame == 0) {
							g.setClip(j * 14 + 4, i * 14 + 4, 14, 14);
							g.drawImage(GameScreen.images[6], j * 14 + 4, i * 14 + 4, Graphics.TOP | Graphics.LEFT);
						} else if (frame == 1) {
							g.setClip(j * 14 + 4, i * 14 + 4 + 2, 14, 5);
							g.drawImage(GameScreen.images[6], j * 14 + 4, i * 14 + 4 + 2, Graphics.TOP | Graphics.LEFT);
						} else if (frame == 4)
							levelmarkers[i][j] = 5;
					}

			}
		}

	}

	private void drawSplash(int x, int y, Graphics g, int frame) {
		// Selects the given 22x22 frame of images[5], starting 6 px above and left of the cell.
		g.setClip(x - 6, y - 6, 22, 22);
		g.drawImage(GameScreen.images[5], x - 6 - frame * 22, y - 6, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Marker 2 stays only on tile-2 cells that are empty, because moveCritter overwrites it with
	 * the arriving critter and restores it when the critter leaves; so the result turns true once
	 * every tile-2 cell holds a critter or carrier.
	 */
	public boolean isComplete() {
		boolean complete = true;
		for (int i = 0; i < 12; ++i) {
			for (int j = 0; j < 12; ++j) {
				if (levelmarkers[i][j] == 2)
					complete = false;
			}
		}
		return complete;
	}

	// returns 0 if nothing moved, 1 if a critter moved, 2 if a critter moved onto a cell marked 5
	public int moveCritter(int direction) {
		// Once the flag is 2 it stays 2; otherwise any move sets it to 1.
		int flag = 0;
		// Directions are MIDP Canvas game actions; any other value moves nothing and returns 0.
		switch (direction) {
		case Canvas.DOWN:
			// Rows are scanned from the side the critters move toward, so a moved critter lands in
			// a row already passed and moves at most one cell per call. A line of touching
			// critters advances together: with critters in rows 9 and 10 of a column, row 10 moves
			// to 11 first, then row 9 finds row 10 free. Row 11 is never a source, which keeps i +
			// 1 on the grid.
			for (int i = 10; i >= 0; --i) {
				for (int j = 0; j < 12; ++j) {
					if (levelmarkers[i][j] == 9 || levelmarkers[i][j] == 10) {
						// Blocks (3), critters (9) and carriers (10) stop a move; free floor,
						// tile-2 cells, water, crates and marks can be entered.
						if (levelmarkers[i + 1][j] != 3 && levelmarkers[i + 1][j] != 9 && levelmarkers[i + 1][j] != 10) {
							if (flag != 2 && levelmarkers[i + 1][j] == 5)
								flag = 2;
							else if (flag == 0)
								flag = 1;

							// Entering a marker-13 cell starts the effects animation; the cell
							// then takes the mover's marker below.
							if (levelmarkers[i + 1][j] == 13) {
								levelmarkers[i + 1][j] = 9;
								effects.animating = true;
							}

							// A critter entering a crate cell becomes a carrier.
							if (levelmarkers[i + 1][j] == 11 || levelmarkers[i + 1][j] == 12)
								levelmarkers[i + 1][j] = 10;

							else {
								// Copies 9 or 10, so a carrier stays a carrier.
								levelmarkers[i + 1][j] = levelmarkers[i][j];
							}
							// A vacated tile-2 cell gets its marker 2 back, so isComplete counts
							// it as open again.
							if (levelarray[i][j] == 2)
								levelmarkers[i][j] = 2;
							else
								levelmarkers[i][j] = 0;
						}
					}
				}
			}
			break;
		// Same rules as DOWN, mirrored: columns run from 10 down to 0, so column 11 is never a
		// source.
		case Canvas.RIGHT:
			for (int i = 0; i < 12; ++i) {
				for (int j = 10; j >= 0; --j) {
					if (levelmarkers[i][j] == 9 || levelmarkers[i][j] == 10) {
						if (levelmarkers[i][j + 1] != 3 && levelmarkers[i][j + 1] != 9 && levelmarkers[i][j + 1] != 10) {
							if (flag != 2 && levelmarkers[i][j + 1] == 5)
								flag = 2;
							else if (flag == 0)
								flag = 1;

							if (levelmarkers[i][j + 1] == 13) {
								levelmarkers[i][j + 1] = 9;
								effects.animating = true;
							}

							if (levelmarkers[i][j + 1] == 11 || levelmarkers[i][j + 1] == 12)
								levelmarkers[i][j + 1] = 10;

							else {
								levelmarkers[i][j + 1] = levelmarkers[i][j];
							}
							if (levelarray[i][j] == 2)
								levelmarkers[i][j] = 2;
							else
								levelmarkers[i][j] = 0;
						}
					}
				}
			}
			break;
		// Columns run upward from 1, the side moved toward, so column 0 is never a source and j -
		// 1 stays on the grid.
		case Canvas.LEFT:
			for (int i = 0; i < 12; ++i) {
				for (int j = 1; j < 12; ++j) {
					if (levelmarkers[i][j] == 9 || levelmarkers[i][j] == 10) {

						if (levelmarkers[i][j - 1] != 3 && levelmarkers[i][j - 1] != 9 && levelmarkers[i][j - 1] != 10) {
							if (flag != 2 && levelmarkers[i][j - 1] == 5)
								flag = 2;
							else if (flag == 0)
								flag = 1;

							if (levelmarkers[i][j - 1] == 13) {
								levelmarkers[i][j - 1] = 9;
								effects.animating = true;
							}

							if (levelmarkers[i][j - 1] == 11 || levelmarkers[i][j - 1] == 12)
								levelmarkers[i][j - 1] = 10;

							else {
								levelmarkers[i][j - 1] = levelmarkers[i][j];
							}
							if (levelarray[i][j] == 2)
								levelmarkers[i][j] = 2;
							else
								levelmarkers[i][j] = 0;
						}
					}
				}
			}
			break;
		// Rows run upward from 1, so row 0 is never a source and i - 1 stays on the grid.
		case Canvas.UP:
			for (int i = 1; i < 12; ++i) {
				for (int j = 0; j < 12; ++j) {
					if (levelmarkers[i][j] == 9 || levelmarkers[i][j] == 10) {
						if (levelmarkers[i - 1][j] != 3 && levelmarkers[i - 1][j] != 9 && levelmarkers[i - 1][j] != 10) {
							if (flag != 2 && levelmarkers[i - 1][j] == 5)
								flag = 2;
							else if (flag == 0)
								flag = 1;

							if (levelmarkers[i - 1][j] == 13) {
								levelmarkers[i - 1][j] = 9;
								effects.animating = true;
							}

							if (levelmarkers[i - 1][j] == 11 || levelmarkers[i - 1][j] == 12)
								levelmarkers[i - 1][j] = 10;

							else {
								levelmarkers[i - 1][j] = levelmarkers[i][j];
							}
							if (levelarray[i][j] == 2)
								levelmarkers[i][j] = 2;
							else
								levelmarkers[i][j] = 0;
						}
					}
				}
			}
			break;
		}

		return flag;

	}

	public void placeCrate() {
		// Retries until a marker-0 cell is hit; does nothing while cratePlaced is true.
		while (!cratePlaced) {
			// cell covers 0..142, so row 11, column 11 is never chosen. For example, cell 25 gives
			// row 2, column 1 and, being odd, kind 12.
			int cell = Math.abs(rand.nextInt()) % 143;
			int row = cell / 12;
			int col = cell % 12;
			// Marker 0 is plain free floor, so a crate never lands on a tile-2 cell, block, water,
			// critter or another crate.
			if (levelmarkers[row][col] == 0) {
				if (cell % 2 == 0)
					crateKind = 11;
				else
					crateKind = 12;

				// The marker equals crateKind, which is how paint finds the crate to draw.
				levelmarkers[row][col] = crateKind;
				cratePlaced = true;
			}
		}
	}

	/**
	 * Outlines one cell in red; paint calls it with the target cell while selecting is true.
	 */
	public void drawIndicator(int col, int row, Graphics g) {
		g.setColor(0xff0000);
		// The clip is 15 px because drawRect with width 14 covers 15 pixels.
		g.setClip(4 + col * 14, 4 + row * 14, 15, 15);
		g.drawRect(4 + col * 14, 4 + row * 14, 14, 14);

	}

	/**
	 * Only the first carrier in row-major order is tried: if it has no adjacent block of the
	 * crate's kind, false is returned without checking other carriers. On success the target cell
	 * has already been set by findTarget.
	 */
	public boolean findPickup() {
		for (int i = 0; i < 12; ++i) {
			for (int j = 0; j < 12; ++j) {
				if (levelmarkers[i][j] == 10) {
					if (findTarget(i, j, crateKind)) {
						carrierCol = j;
						carrierRow = i;
						return true;
					}
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Tests the neighbours up, down, left, right and keeps the last match, so right wins over
	 * left, down and up. Example: carrier at row 5, column 5 with kind 12 and tile 4 both above
	 * and to the right gives target row 5, column 6. The bounds checks keep edge cells from
	 * reading off the grid.
	 */
	private boolean findTarget(int i, int j, int kind) {
		boolean found = false;
		for (int c = 0; c < 4; ++c) {
			switch (c) {
			case 0:
				if (i > 0)
					if (levelarray[i - 1][j] == kind - 8) {
						this.targetCol = j;
						this.targetRow = i - 1;
						found = true;
					}
				break;
			case 1:
				if (i < 11)
					if (levelarray[i + 1][j] == kind - 8) {
						this.targetCol = j;
						this.targetRow = i + 1;
						found = true;
					}
				break;
			case 2:
				if (j > 0)
					if (levelarray[i][j - 1] == kind - 8) {
						this.targetCol = j - 1;
						this.targetRow = i;
						found = true;
					}
				break;
			case 3:
				if (j < 11)
					if (levelarray[i][j + 1] == kind - 8) {
						this.targetCol = j + 1;
						this.targetRow = i;
						found = true;
					}
				break;
			}
		}
		return found;
	}

	/**
	 * Lets the player move the target to the carrier's neighbour in the given direction when that
	 * neighbour is a block of kind - 8; otherwise the target stays.
	 */
	public void seekTarget(int direction, int kind) {

		switch (direction) {
		case Canvas.DOWN:
			// The target changes only when the neighbour in that direction is on the grid and
			// matches kind - 8; otherwise the previous target stays.
			if (this.carrierRow < 11 && levelarray[this.carrierRow + 1][this.carrierCol] == kind - 8) {
				targetRow = carrierRow + 1;
				targetCol = carrierCol;
			}
			break;
		case Canvas.RIGHT:
			if (this.carrierCol < 11 && levelarray[this.carrierRow][this.carrierCol + 1] == kind - 8) {
				targetRow = carrierRow;
				targetCol = carrierCol + 1;
			}
			break;
		case Canvas.LEFT:
			if (this.carrierCol > 0 && levelarray[this.carrierRow][this.carrierCol - 1] == kind - 8) {
				targetRow = carrierRow;
				targetCol = carrierCol - 1;
			}
			break;
		case Canvas.UP:
			if (this.carrierRow > 0 && levelarray[this.carrierRow - 1][this.carrierCol] == kind - 8) {
				targetRow = carrierRow - 1;
				targetCol = carrierCol;
			}
			break;
		}
	}

	/**
	 * Draws frame kind of the images[9] strip over the target, 2 px up and left of the cell.
	 */
	public void drawTarget(int kind, Graphics g) {
		g.setClip(4 + targetCol * 14 - 2, 4 + targetRow * 14 - 2, 15, 15);
		g.drawImage(GameScreen.images[9], 4 + targetCol * 14 - 2 - kind * 14, 4 + targetRow * 14 - 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Completes the pickup: the carrier reverts to a critter, and the target block loses its
	 * marker and becomes floor, so it no longer blocks moves and findTarget no longer matches it.
	 */
	public void pickupActor() {
		if (levelmarkers[carrierRow][carrierCol] == 10)
			levelmarkers[carrierRow][carrierCol] = 9;
		levelmarkers[targetRow][targetCol] = 0;
		// The target is one step from the carrier, so its parity is the opposite. With
		// (carrierRow + carrierCol) even the target gets floor 1, the same (i + j) % 2 rule loadLevel
		// uses.
		if (carrierRow % 2 == 0)
			if (carrierCol % 2 == 0)
				levelarray[targetRow][targetCol] = 1;
			else
				levelarray[targetRow][targetCol] = 0;
		else if (carrierCol % 2 == 0)
			levelarray[targetRow][targetCol] = 0;
		else
			levelarray[targetRow][targetCol] = 1;

		selecting = false;
		// Clearing cratePlaced lets the next placeCrate drop a new crate.
		cratePlaced = false;
	}

}
