/*
 * Runs the whole game screen as a state machine on the shared static int state. The run thread
 * repaints at a fixed pace, and paint steps through the states: intro logos (0 to 6), menu (12),
 * stage setup and play (101 to 113), the win sequence (120 to 122), the drop sequence (130 to 133)
 * and the end screen (160 to 162). keyPressed moves play between these states on input. startGame
 * also starts a thread that runs initGame, which loads images, music, the menu and stored scores
 * and then sets ready so the intro can hand over to the menu. Sound plays on short-lived threads
 * through playSong, and most fields are static, so every GameScreen shares one game state.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable {
    /**
     * Filled by loadImages in the order the images appear in the /g resource; paint draws indexes
     * 10, 11 and 12 as the full-screen pictures for states 133, 122 and 162.
     */
    public static Image[] images;
    private Board board;
    public static GameScreen instance;
    private static Random random;
    private MenuScreen panel;
    /**
     * Copied into currentStage by initGame.
     */
    public static int initialStage = 9;
    public static int currentStage;
    /**
     * Once level reaches this count, states 101 and 121 go to the end sequence (160) instead of
     * loading another stage.
     */
    private int stageCount = 12;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Stage index passed to loadStage. State 120 increments it and state 160 resets it to 0.
     */
    public static int level;
    public static int score;
    private Command selectCommand = new Command("\u9009\u62e9", Command.SCREEN, 0);
    private Command backCommand = new Command("\u8fd4\u56de", Command.SCREEN, 1);
    private Command pageCommand = new Command("\u7ffb\u9875", Command.SCREEN, 0);
    private Command exitCommand = new Command("\u9000\u51fa", Command.SCREEN, 0);
    private Command menuCommand = new Command("\u83dc\u5355", Command.SCREEN, 1);
    private Command pauseCommand = new Command("\u6682\u505c", Command.SCREEN, 0);
    private Command continueCommand = new Command("\u7ee7\u7eed", Command.SCREEN, 0);
    public static boolean soundEnabled;
    /**
     * Frame counter shared by the logo holds and the timed screens; each state resets it before it
     * counts.
     */
    private int animFrame;
    public static int gameAction;
    public static int state;
    /**
     * Saved when the menu takes over from play, either by key 21 in state 111 or by hideNotify.
     */
    public static int previousState;
    public boolean running;
    public static boolean paused;
    private Font font;
    private int cursorOffset;
    /**
     * Set as the last step of initGame, so the intro and hideNotify only use panel after it
     * exists.
     */
    private boolean ready;
    private MidiPlayer music;

    public GameScreen(boolean fullScreen) {
        super(fullScreen);
        // Full-screen mode is set before the size is read, so screenWidth and screenHeight match
        // the full-screen canvas, with the height passed through the getHeight override.
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        screenWidth = getWidth();
        screenHeight = getHeight();
        running = false;
        paused = false;
        soundEnabled=true;
        instance = this;
        ready = false;
    }

    /**
     * The running guard means a second call starts no more threads.
     */
    public void startGame() {
        if (!running) {
            running = true;
            state = 0;
            // This runnable's mode stays 0, so the thread only runs initGame, alongside the
            // repaint thread; the intro waits in state 6 until ready is set.
            new Thread(new Runnable() {
                public int mode=0;
                public int song = 0;
                public int loops = 0;
                public void run() {
                    switch(mode){
                    case 0:
                        GameScreen.initialize(GameScreen.this);
                        break;
                    case 1:
                        ScoreStore.addScore(GameScreen.score,
                                          "XXX");
                        break;
                    case 2:
                        GameScreen.getMusic(GameScreen.this).playSong(song,loops);
                        break;
                    }
                }
            }).start();
            // Starts the repaint loop in run().
            new Thread(this).start();
        }
    }

    /**
     * Each call starts its own thread. Any exception from starting it is printed, not thrown.
     */
    public void playSong(final int which,final int loopCount) {
        try{
            if(soundEnabled) {
                new Thread(new Runnable() {
                    public int mode=2;
                    public int song=which;
                    public int loops=loopCount;
                    public void run() {
                        // mode is always 2 here, so every call plays the song. Calls are ignored
                        // unless soundEnabled is set.
                        switch(mode){
                        case 0:
                            GameScreen.initialize(GameScreen.this);
                            break;
                        case 1:
                            ScoreStore.addScore(GameScreen.score,
                                              "XXX");
                            break;
                        case 2:
                            GameScreen.getMusic(GameScreen.this).playSong(song,loops);
                            break;
                        }
                    }
                }).start();
            }
        }
        catch(Exception e){
            System.out.println("sfsf "+e);
        }
    }

    /**
     * The first loop drives the intro at a flat 50 ms sleep per frame, without subtracting paint
     * time. It exits once state reaches 11, which drawIntro sets in state 6 after ready.
     */
    public void run() {
        while(state<10){
            repaint();
            serviceRepaints();
            try{
                Thread.sleep(50);
            }
            catch(Exception e){}
        }
        // 50 ms per frame caps the game at about 20 frames per second.
        int frameDelay = 50;
        while (running) {
            // frame limiter; the win and drop animations run at a slower pace
          long frameStart = System.currentTimeMillis();

            repaint();
            serviceRepaints();

          // Only repaint time counts, so the sleep tops each frame up to the target; a frame that
          // already took longer gets no sleep.
          long elapsed = System.currentTimeMillis() - frameStart;
          // The win hops (121) and drowning frames (131) are held at 200 ms per frame, so 8 hops
          // take about 1.6 s.
          if(state==121||state==131){
            if (elapsed < 200) {
              try {
                    Thread.sleep(200 - elapsed);
              } catch (InterruptedException e) {
              }
            }
          }
          else{
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (InterruptedException e) {
                }
            }
          }
        }
        try{
            Thread.sleep(200);
        }
        catch(Exception e){}
        Entry.instance.destroyApp(true);
    }

    /**
     * Replaces three reported heights, and 187 and 182 both become 204, so 144 becomes 208; any
     * other height passes through unchanged. screenHeight takes the replaced value in the
     * constructor.
     */
    public int getHeight() {
        int gameHeight = super.getHeight();
 if(gameHeight==129)gameHeight=160; else
	   if(gameHeight==144)gameHeight=208; else
	   if(gameHeight==187||gameHeight==182)gameHeight=204;
    return gameHeight;
    }

    public void hideNotify() {
        // Skipping when already in the menu keeps previousState from being overwritten with 12.
        // Before initGame has finished there is no menu to show.
        if (state != 12 && ready) {
            previousState = state;
            state = 12;
            paused = true;
            // Uses the same menu item that key 21 selects when it opens the menu during play.
            panel.selectedItem= 1;
        }
    }

    public void showNotify() {}

    /**
     * Draws a small downward triangle in an 8 by 8 clip at the bottom left. Its rows are 9, 7, 5,
     * 3 and 1 pixels wide.
     */
    private void drawCursor(Graphics g) {
        g.setClip(4,screenHeight-8,8,8);

        g.setColor(255, 0, 100);

        // Values 0 to 2 lift the triangle by that many pixels on each paint, so it jitters. With
        // an offset of 2 the top row sits at screenHeight-7, still inside the clip.
        cursorOffset = randomInt(3);

        g.drawLine(4, screenHeight - 5-cursorOffset, 12, screenHeight - 5-cursorOffset);
        g.drawLine(5, screenHeight - 4-cursorOffset, 11, screenHeight - 4-cursorOffset);
        g.drawLine(6, screenHeight - 3-cursorOffset, 10, screenHeight - 3-cursorOffset);
        g.drawLine(7, screenHeight - 2-cursorOffset, 9, screenHeight - 2-cursorOffset);
        g.drawLine(8, screenHeight - 1-cursorOffset, 8, screenHeight - 1-cursorOffset);
    }

    /**
     * Each even state draws one logo and advances at once. The odd state after it holds that logo
     * until animFrame reaches 40, about 2 seconds at 50 ms per frame, or until keyPressed advances
     * it.
     */
    private void drawIntro(Graphics g) {
        switch(state){
        case 0:
            animFrame=0;
            g.setClip(0,0,screenWidth,screenHeight);
            g.setColor(255,255,255);
            g.fillRect(0,0,screenWidth,screenHeight);
            try{
                g.drawImage(Image.createImage("/logo1.png"),
                        screenWidth/2-58,screenHeight/2-43,Graphics.TOP|Graphics.LEFT);
            }
            catch(Exception e){e.printStackTrace();}
            ++state;
            break;
        case 1:
            if(animFrame<40&&state==1){
                ++animFrame;
            }
            else{
                ++state;
            }
            break;
        case 2:
            animFrame=0;
            g.setColor(255,255,255);
            g.fillRect(0,0,screenWidth,screenHeight);
            try{
                g.drawImage(Image.createImage("/logo3.png"),
                        (screenWidth-176)/2,(screenHeight-208)/2,Graphics.TOP|Graphics.LEFT);
                g.drawImage(Image.createImage("/logo2.png"),0,0,Graphics.TOP|Graphics.LEFT);
            }
            catch(Exception e){e.printStackTrace();}
            ++state;
            break;
        case 3:
            if(animFrame<40&&state==3){
                ++animFrame;
            }
            else{
                ++state;
            }
            break;
        case 4:
            animFrame=0;
            g.setColor(255,255,255);
            g.fillRect(0,0,screenWidth,screenHeight);
            try{
                g.drawImage(Image.createImage("/logo4.png"),
                        (screenWidth-117)/2,(screenHeight-132)/2,Graphics.TOP|Graphics.LEFT);
            }
            catch(Exception e){e.printStackTrace();}
            ++state;
            break;
        case 5:
            if(animFrame<40&&state==5){
                ++animFrame;
            }
            else{
                ++state;
            }
            break;
        case 6:
            animFrame=0;
            // Once initGame has finished, the intro ends by jumping to 11, which paint turns into
            // the menu state 12.
            if(ready)state=11;
            break;
        }
    }

    /**
     * Creates the Random on first use. The result is in 0 to maxValue-1, so randomInt(3) gives 0,
     * 1 or 2, and a maxValue of 0 returns 0 instead of dividing by zero.
     */
    public static int randomInt(int maxValue) {
        if (random == null) {
            random = new Random();
        }
        return maxValue != 0 ? Math.abs(random.nextInt()) % maxValue : 0;
    }

    /**
     * Passes the raw key code to the menu so it can act on the selected item.
     */
    private void sendKey(int keyCode) {
        panel.handleFire(keyCode);
    }

    /**
     * Key handling depends on the current state; states with no case ignore keys.
     */
    public void keyPressed(int keyCode) {
        try {
            // getGameAction throws for key codes it cannot map, and those keys then count as game
            // action 0.
            gameAction = getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
        }
        switch (state) {
        case 1:
            ++state;
            break;
        case 3:
            ++state;
            break;
        case 5:
            // A key only skips the last logo once initGame is done; without ready, the timer still
            // moves to state 6, which waits.
            if(ready)++state;
            break;
        case 12:
            // Every branch returns, so control never falls through into the case 111 handling
            // below.
            switch(gameAction){
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.RIGHT:
            case Canvas.LEFT:
                panel.moveSelection(gameAction);
                return;
            case Canvas.FIRE:
                sendKey(keyCode);
                return;
            default:
                if (keyCode == 21 || keyCode == 22) {
                    sendKey(keyCode);
                }
                return;
            }
        case 111:
            // Key 21 opens the menu from play and keeps 111 in previousState. Key 22 toggles
            // pause, and all other keys are ignored while paused.
            if (keyCode == 21) {
                paused = true;
                previousState = state;
                state = 12;
                panel.selectedItem= 1;
            } else if (keyCode == 22) {
                paused = !paused;
            } else if (!paused) {
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // A second fire while selecting starts the pickup animation. The first fire only
                    // starts selecting when findPickup finds something.
                    if (board.selecting) {

                        state = 112;
                    } else if (board.findPickup()) {
                        board.selecting = true;
                    } else {
                        board.selecting = false;
                    }
                } else if (board.selecting) {
                    // While selecting, direction keys move the target through seekTarget, using
                    // the kind of the crate being handled.
                    board.seekTarget(gameAction, board.crateKind);
                } else {
                    // A move sound starts on every direction key outside selection, before the
                    // move is tried.
                    playSong(3, 1);

// A moveCritter result of 2 leads to the drop sequence. Otherwise, completing the board leads to
// the win sequence.
if(board.moveCritter(gameAction)==2){
                        state=130;
}
else if (board.isComplete()) {
                        state = 120;
                    }
                }
            }
            break;
        case 122:
            // Key 21 cuts the stage-clear screen short. level was already raised in state 120, so
            // going to 101 loads the next stage.
            if(keyCode==21){
                music.stop();
                animFrame=0;
                state=101;
            }
            break;
        case 133:
            // Skipping after a drop goes to 101 with level unchanged, so the same stage is loaded
            // again.
            if(keyCode==21){
                music.stop();
                state=101;
            }
            break;
        case 162:
            // On the end screen, only key 21 leaves, and it returns to the menu.
            if(keyCode==21){
                music.stop();
                state=12;
            }
            break;

        }
    }

    public void keyReleased(int keyCode) {}

    /**
     * Runs on the background thread from startGame. A failure while creating the MidiPlayer is
     * ignored.
     */
    private void initGame() {
        loadImages();
        try{
        music=new MidiPlayer();
        }
        catch(Exception e){}
        panel = new MenuScreen(this,7,255,220,82,screenHeight-45,true);
        level = 0;
        score = 0;
        // Each session starts at initialStage and at level 0.
        currentStage = initialStage;
        ScoreStore.loadScores();
        ready=true;
    }

    /**
     * A new Board for each load drops everything left from the previous attempt at the stage.
     */
    private void loadStage(int stage, boolean r) {
        board = new Board();
        board.loadLevel(stage);
    }

    /**
     * Fills the screen with the background colour, then outlines a 170 by 170 area, pixels 3 to
     * 172, that frames the board.
     */
    private void drawBackground(Graphics g) {
        g.setColor(184, 159, 126);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0,0,0);
        g.drawRect(3,3,169,169);
    }

    /**
     * Several states only set up and move on within one frame: 11, 101, 102, 112, 120, 128, 130,
     * 132 and 160. The next frame then draws the state they chose.
     */
    public void paint(Graphics g) {
        g.setFont(font);
        if(state<10){
            drawIntro(g);
            return;
        }
        switch(state) {
            case 11:
                state=12;
                break;
            case 12:
                panel.paint(g);
                break;
            case 101:
                // For example, after the twelfth win, level is 12, so state 101 goes to the end
                // sequence instead of loading a stage.
                if (level == stageCount) {
                    state=160;
                } else {
                    loadStage(level, true);
                    // The crate is placed only if loadLevel did not already place it.
                    if(!board.cratePlaced)board.placeCrate();
                    state=111;
                }
                drawCursor(g);
                break;
            case 102:
                state=111;
                drawCursor(g);
                break;
            case 111:
                // While paused the board is not redrawn; only the cursor is.
                if (!paused) {
                    drawBackground(g);
                    board.paint(g);
                }
                drawCursor(g);
                break;
            case 112:
                // Starts the pickup sound and resets both frame counters, so the animation in
                // state 113 starts from its first frame.
                playSong(4,1);
                board.frame = 0;
                board.frameCount = 0;
                state = 113;
                break;
            case 113:
                // board.frameCount counts frames and board.frame picks the drawn frame: counts 0 to
                // 4 draw frame 0, 5 to 8 draw frame 1, 9 and 10 draw frame 2. The pickup is done on
                // the eleventh frame.
                board.drawTarget(board.frame,g);
                if(board.frameCount==4)board.frame=1;
                else if(board.frameCount==8)board.frame=2;
                else if(board.frameCount==10){
                    board.pickupActor();
                    state=111;
                    // This resets the frame index so the next pickup animation starts clean.
                    board.frame=-1;
                }
                ++board.frameCount;
                break;
            case 120:
                drawCursor(g);
                playSong(2,1);
                board.frame = 0;
                // level is raised here, at the start of the win sequence, and not when the next
                // stage loads.
                ++level;
                state = 121;
                animFrame = 0;
                break;
            case 121:
                board.paint(g);
                // Eight hop frames are drawn before choosing between the end screen and the
                // stage-clear screen.
                if (board.frame < 8) {
                    board.drawHoppingCritters(g,board.frame);
                    ++board.frame;
                } else if(level==stageCount) {
                    state = 160;
                } else {
                    state = 122;
                }
                break;
            case 122:
                // 80 frames is about 4 seconds at 50 ms per frame, unless key 21 ends it sooner.
                if (animFrame < 80) {
                    ++animFrame;
                    g.drawImage(images[11],screenWidth/2-images[11].getWidth()/2,
                                           screenHeight/2-images[11].getHeight()/2,Graphics.TOP|Graphics.LEFT);
                } else {
                    animFrame = 0;
                    state = 101;
                }
                break;
            case 128:
                animFrame = 0;
                state = 129;
                // State 129 only draws board.effects' transition. Neither paint nor keyPressed
                // moves state out of 129.
                playSong(0,1);
                break;
            case 129:
                board.effects.drawTransition(g);
                break;
            case 130:
                playSong(5,1);
                board.frame=0;
                animFrame=0;
                state=131;
                drawCursor(g);
break;
            case 131:
                drawBackground(g);
                board.paint(g);
                // At 200 ms per frame, five drowning frames take about 1 second before the drop
                // sound in state 132.
                if(board.frame<5){
                    board.drawDrowning(g,board.frame);
                    ++board.frame;
                }
                else state=132;
                break;
            case 132:
                playSong(1,1);
                state=133;
break;
            case 133:
                // 180 frames is about 9 seconds at 50 ms. The image is centred across the screen,
                // and its top is placed half its height down from the top edge.
                if (animFrame < 180) {
                    ++animFrame;
                    drawBackground(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(114, 174, 103);
        g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(images[10],screenWidth/2-images[10].getWidth()/2,
                                           images[10].getHeight()/2,Graphics.TOP|Graphics.LEFT);
                } else {
                    animFrame = 0;
                    state = 101;
                }
break;
            case 160:
                state = 162;
                // level goes back to 0 here, so the next game from the menu starts at the first
                // stage.
                level = 0;
                playSong(8,1);
                break;
            case 162:
                // The clip is limited to the 56 by 43 area centred on the screen where images[12]
                // is drawn.
                g.setClip(screenWidth/2-28,screenHeight/2-21,56,43);
                g.drawImage(images[12],screenWidth/2-28,screenHeight/2-21,Graphics.TOP|Graphics.LEFT);
                break;
        }
    }

    /**
     * Reads /g as a 4-byte count, a 6-byte header that is skipped, then for each image a 4-byte
     * length followed by that many bytes of image data. Any exception is printed, and every image
     * not yet decoded stays null.
     */
    private void loadImages() {
        try{
            DataInputStream chunksStream = new DataInputStream(getClass().getResourceAsStream("/g"));
            byte[] count=new byte[4];
            chunksStream.readFully(count);
            // Each count byte is weighted by a power of 16. For example, bytes 0, 0, 1, 3 give
            // 1*16+3 = 19 images.
            int chunkCount = count[0]*16*16*16+count[1]*16*16+count[2]*16+count[3];
            images = new Image[chunkCount];
            byte[] size=new byte[4];
            byte[] header=new byte[6];
            chunksStream.readFully(header);
            for (int i = 0; i < images.length; ++i) {
                chunksStream.readFully(size);
                // The length is built from its four bytes the same way as the count.
                byte[] data =new byte[size[0]*16*16*16+size[1]*16*16+size[2]*16+size[3]];
                chunksStream.readFully(data);
                images[i] = Image.createImage(data, 0, data.length);
            }
            chunksStream.close();
            chunksStream=null;
            size=null;
            header=null;
            count=null;
        }
        catch(Exception e){e.printStackTrace();}
    }

    /**
     * Used by the startGame thread to run initGame on the given screen.
     */
    public static void initialize(GameScreen object) {
        object.initGame();
    }

    /**
     * Used by the sound threads to reach the music player; the result is null until initGame has
     * created it.
     */
    public static MidiPlayer getMusic(GameScreen object) {
        return object.music;
    }
}
