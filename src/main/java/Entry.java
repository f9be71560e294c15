/*
 * MIDlet entry point. The constructor takes the Display, builds a GameScreen with false and keeps
 * itself in the static instance. startApp makes that screen current and then calls startGame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Entry extends MIDlet {
    public Display display;
    private GameScreen mainScreen;
    public static Entry instance;
   
    public Entry() {
        display = Display.getDisplay(this);
        mainScreen = new GameScreen(false);
        instance = this;
    }

    public void startApp() throws MIDletStateChangeException {
        display.setCurrent(mainScreen);
        mainScreen.startGame();
    }

    public void pauseApp() {
        // no implementation
    }

    public void destroyApp(boolean force) {
        notifyDestroyed();
    }
}
