/*
 * render runs once per frame and moves the actor through three states. Walking shifts the actor
 * left by one pixel every 20 ticks. Animating runs a 13-frame strike and then switches to resting.
 * Resting shows a swing loop for 200 frames and then clears placed, so the next render puts a new
 * mark on the board. drawTransition is a separate per-frame path that bounces the critter while
 * the strip flashes, then hands control on through GameScreen.state. Every actor sprite is placed
 * at 144 minus offsetX.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Draws the bottom strip: a walking actor, a strike sequence while animating, then a rest
 * sequence. transitionStep and blinkState are static, so they carry across instances.
 */
public class MiningScene {
    /**
     * Frame index into the 11-pixel-wide strip images[19]; advancePose cycles it.
     */
    private int pose;
    private int poseTimer;
    /**
     * drawTransition reads this but never advances it, so the critter keeps its last blink frame
     * during the transition.
     */
    private static int blinkState;
    private int blinkCounter;
    private static int transitionStep;
    private long tickCount;
    /**
     * Pixels the actor has moved left from x 144.
     */
    private int offsetX;
    public boolean placed;
    public boolean animating;
    public boolean resting;
    /**
     * Only drawTransition uses this; it is reset to 0 when a run ends.
     */
    private int critterY;
    /**
     * Frames 0-6 show the raised pose, 7-12 the lowered pose, and any other value ends the strike.
     */
    private int strikeFrame;
    private int swingStep;
    private int swingFrame;
    private int restFrames;

    private void drawGround(Graphics g) {
        // Clipping to the strip from y 173 down keeps the fill off the rest of the screen.
        g.setClip(0, 173, GameScreen.screenWidth, GameScreen.screenHeight - 173);
        g.setColor(184, 159, 126);
        g.fillRect(0, 173, GameScreen.screenWidth, GameScreen.screenHeight - 173);
    }

    public void render(Graphics g) {
        // Returns at once while placed is true, so a mark is only placed after a rest has cleared
        // placed.
        this.placeMark();
        this.drawGround(g);
        for (int i = 0; i < 13; ++i) {
            g.drawImage(GameScreen.images[16], i * GameScreen.images[16].getWidth(), GameScreen.screenHeight - GameScreen.images[16].getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        this.advanceBlink();
        Board.drawCritter(11, GameScreen.screenHeight - 22, g, blinkState);
        this.drawActor(g);
    }

    private void advancePose() {
        // Timer values 0-3 set the pose directly; at 4 the timer drops to -1 and is incremented
        // back to 0 with pose left at 3, so pose runs 0,1,2,3,3 over five calls.
        switch (this.poseTimer) {
            case 0: {
                this.pose = 0;
                break;
            }
            case 1: {
                this.pose = 1;
                break;
            }
            case 2: {
                this.pose = 2;
                break;
            }
            case 3: {
                this.pose = 3;
                break;
            }
            default: {
                this.poseTimer = -1;
                break;
            }
        }
        ++this.poseTimer;
    }

    private void drawActor(Graphics g) {
        // animating takes priority over resting; walking only happens when both are false.
        if (this.animating) {
            this.drawStrike(g);
        } else if (this.resting) {
            if (this.restFrames < 200) {
                ++this.restFrames;
                this.drawSwing(g);
            } else {
                this.restFrames = 0;
                this.resting = false;
                this.placed = false;
            }
        } else {
            this.advanceTick();
            this.advancePose();
            g.setClip(144 - this.offsetX, GameScreen.screenHeight - 26, 25, 16);
            g.drawImage(GameScreen.images[17], 144 - this.offsetX, GameScreen.screenHeight - 26, Graphics.TOP | Graphics.LEFT);
            // The legs strip is drawn shifted left by pose*11 so the 11-pixel clip shows one
            // frame; for example, pose 2 draws the strip at 155-offsetX-22.
            g.setClip(155 - this.offsetX, GameScreen.screenHeight - 14, 11, 11);
            g.drawImage(GameScreen.images[19], 155 - this.offsetX - this.pose * 11, GameScreen.screenHeight - 14, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawStrike(Graphics g) {
        // A frame outside 0-12 draws the final pose, switches to resting and resets to 0, then
        // returns before the increment.
        if (this.strikeFrame < 0 || this.strikeFrame > 6) {
            if (this.strikeFrame < 7 || this.strikeFrame > 12) {
                g.setClip(144 - this.offsetX + 2, GameScreen.screenHeight - 26 + 6, 15, 16);
                g.drawImage(GameScreen.images[18], 144 - this.offsetX + 2, GameScreen.screenHeight - 26 + 6, Graphics.TOP | Graphics.LEFT);
                g.setClip(144 - this.offsetX + 8, GameScreen.screenHeight - 26 - 8, 14, 14);
                g.drawImage(GameScreen.images[20], 144 - this.offsetX + 8, GameScreen.screenHeight - 26 - 8, Graphics.TOP | Graphics.LEFT);
                this.animating = false;
                this.resting = true;
                this.strikeFrame = 0;
                return;
            }
            if (this.strikeFrame == 7) {
                // The sound starts only on the first lowered frame, not on every lowered frame.
                GameScreen.instance.playSong(6, 1);
            }
            g.setClip(144 - this.offsetX + 2, GameScreen.screenHeight - 26 + 6, 15, 16);
            g.drawImage(GameScreen.images[18], 144 - this.offsetX + 2, GameScreen.screenHeight - 26 + 6, Graphics.TOP | Graphics.LEFT);
            g.setClip(144 - this.offsetX + 8, GameScreen.screenHeight - 26 - 8, 14, 14);
            g.drawImage(GameScreen.images[20], 144 - this.offsetX + 8, GameScreen.screenHeight - 26 - 8, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(144 - this.offsetX, GameScreen.screenHeight - 26, 25, 16);
            g.drawImage(GameScreen.images[17], 144 - this.offsetX, GameScreen.screenHeight - 26, Graphics.TOP | Graphics.LEFT);
            g.setClip(144 - this.offsetX + 14, GameScreen.screenHeight - 26 - 15, 14, 14);
            g.drawImage(GameScreen.images[21], 144 - this.offsetX + 14, GameScreen.screenHeight - 26 - 15, Graphics.TOP | Graphics.LEFT);
        }
        ++this.strikeFrame;
    }

    private void drawSwing(Graphics g) {
        this.advanceSwing();
        // restFrames is incremented before drawSwing, so the tool image appears only for rest
        // frames 1-3.
        if (this.restFrames < 4) {
            g.setClip(144 - this.offsetX + 8, GameScreen.screenHeight - 26 - 8, 14, 14);
            g.drawImage(GameScreen.images[20], 144 - this.offsetX + 8, GameScreen.screenHeight - 26 - 8, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(144 - this.offsetX + 2, GameScreen.screenHeight - 26 + 6, 15, 16);
        g.drawImage(GameScreen.images[18], 144 - this.offsetX + 2, GameScreen.screenHeight - 26 + 6, Graphics.TOP | Graphics.LEFT);
        g.setClip(144 - this.offsetX, GameScreen.screenHeight - 26, 19, 8);
        // Like the legs, the 19-pixel swing frame is chosen by shifting the strip left by
        // swingFrame*19.
        g.drawImage(GameScreen.images[22], 144 - this.offsetX - this.swingFrame * 19, GameScreen.screenHeight - 26, Graphics.TOP | Graphics.LEFT);
    }

    private void advanceSwing() {
        // Each swing frame shows for two calls, a six-call cycle of 0,0,1,1,2,2 once step 6 has
        // reset the counter.
        if (this.swingStep == 2) {
            this.swingFrame = 1;
        } else if (this.swingStep == 4) {
            this.swingFrame = 2;
        } else if (this.swingStep >= 6) {
            this.swingStep = 0;
            this.swingFrame = 0;
        }
        ++this.swingStep;
    }

    // Picks random cells of the 12-column board until an empty one is found and marks it.
    private void placeMark() {
        while (!this.placed) {
            int cell = GameScreen.randomInt(143);
            // The cell index is split over the 12 columns; for example, cell 30 gives row 2, col
            // 6.
            int row = cell / 12;
            int col = cell % 12;
            if (Board.levelmarkers[row][col] != 0) continue;
            // 13 is the value written into levelmarkers for this mark; placement only ever takes a
            // zero cell.
            Board.levelmarkers[row][col] = 13;
            this.placed = true;
        }
    }

    public static void drawMark(int row, int col, Graphics g) {
        // Board cells are 14 pixels wide with a 4-pixel margin, so row 2, col 6 is drawn at (88,
        // 32).
        g.setClip(4 + col * 14, 4 + row * 14, 14, 14);
        g.drawImage(GameScreen.images[20], 4 + col * 14, 4 + row * 14, Graphics.TOP | Graphics.LEFT);
    }

    private void advanceTick() {
        if (this.tickCount >= 0L) {
            ++this.tickCount;
            // Moves one pixel every 20th tick. The actor's x reaches 40 at offsetX 104, which
            // plays song 7, and reaches 21 at offsetX 123, which sets state 128.
            if (this.tickCount % 20L == 0L) {
                ++this.offsetX;
                if (144 - this.offsetX == 40) {
                    GameScreen.instance.playSong(7, 1);
                }
                if (144 - this.offsetX == 21) {
                    GameScreen.state = 128;
                }
            }
        }
    }

    private void advanceBlink() {
        // The 25-call cycle shows state 0 for counters 0-5, 1 for 6-11, 0 for 12-17 and 2 for
        // 18-24, because at 24 the counter drops to -1 and is incremented to 0.
        if (this.blinkCounter == 0 || this.blinkCounter == 12) {
            blinkState = 0;
        } else if (this.blinkCounter == 6) {
            blinkState = 1;
        } else if (this.blinkCounter == 18) {
            blinkState = 2;
        } else if (this.blinkCounter >= 24) {
            this.blinkCounter = -1;
        }
        ++this.blinkCounter;
    }

    /**
     * Each call advances the static transitionStep by one. Only even steps 0-12 move the sprite:
     * it goes up to 37 pixels above the bottom, then back down to 10. So it moves every second
     * call.
     */
    public void drawTransition(Graphics g) {
        switch (transitionStep) {
            case 0: {
                this.critterY = GameScreen.screenHeight - 28;
                ++transitionStep;
                break;
            }
            case 2: {
                this.critterY = GameScreen.screenHeight - 32;
                ++transitionStep;
                break;
            }
            case 4: {
                this.critterY = GameScreen.screenHeight - 36;
                ++transitionStep;
                break;
            }
            case 6: {
                this.critterY = GameScreen.screenHeight - 37;
                ++transitionStep;
                break;
            }
            case 8: {
                this.critterY = GameScreen.screenHeight - 30;
                ++transitionStep;
                break;
            }
            case 10: {
                this.critterY = GameScreen.screenHeight - 20;
                ++transitionStep;
                break;
            }
            case 12: {
                this.critterY = GameScreen.screenHeight - 10;
                ++transitionStep;
                break;
            }
            // Step 20 resets everything for the next run and returns without drawing, making 21
            // calls per run.
            case 20: {
                transitionStep = 0;
                this.critterY = 0;
                GameScreen.state = 132;
                return;
            }
            // Odd steps and steps 13-19 only count, so critterY keeps the value set by the
            // previous even step.
            default: {
                ++transitionStep;
            }
        }
        g.setClip(0, 173, GameScreen.screenWidth, GameScreen.screenHeight - 173);
        // Tested after the increment, so the flash colour shows while transitionStep is 4-6 or
        // 10-12.
        if (transitionStep >= 4 && transitionStep <= 6 || transitionStep >= 10 && transitionStep <= 12) {
            g.setColor(254, 100, 25);
        } else {
            g.setColor(184, 159, 126);
        }
        g.fillRect(0, 173, GameScreen.screenWidth, GameScreen.screenHeight - 173);
        for (int i = 0; i < 13; ++i) {
            g.drawImage(GameScreen.images[16], i * GameScreen.images[16].getWidth(), GameScreen.screenHeight - GameScreen.images[16].getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        // advancePose keeps the legs moving, but advanceTick is not called, so the actor stays at
        // its current offsetX.
        this.advancePose();
        g.setClip(144 - this.offsetX, GameScreen.screenHeight - 26, 25, 16);
        g.drawImage(GameScreen.images[17], 144 - this.offsetX, GameScreen.screenHeight - 26, Graphics.TOP | Graphics.LEFT);
        g.setClip(155 - this.offsetX, GameScreen.screenHeight - 14, 11, 11);
        g.drawImage(GameScreen.images[19], 155 - this.offsetX - this.pose * 11, GameScreen.screenHeight - 14, Graphics.TOP | Graphics.LEFT);
        Board.drawCritter(11, this.critterY, g, blinkState);
    }
}
