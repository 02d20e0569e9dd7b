/*
 * Drives the MIDlet lifecycle: the first start hands control to Checks, and later starts show a
 * screen again. showScreen builds the canvas and an AudioState around it on first use, and
 * afterwards shows the canvas directly. display is set only by initDisplay, reached through init,
 * and must exist before showScreen runs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SportsMIDlet extends MIDlet
{        
    static SportsMIDlet instance = null;
    private static SportsCanvas canvas = null;

    private Display display;
    private AudioState mainScreen;
    
    public static int startCount = 0;
    protected void startApp(){
        // The static counter tells the first start apart from a resume after pauseApp.
        if (startCount == 0){
            new Checks(this, 0).begin();
            startCount++;
        } else {
            showScreen();
        }
    }
    
    /**
     * Called when MIDlet is paused.
     */
    protected void pauseApp() {
        
        // A pause before the canvas exists does nothing.
        if (canvas != null)
        {
            canvas.hideNotify();
        }
        
    }    

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional ignored, the MIDlet is always destroyed
     */
    protected void destroyApp(boolean unconditional) {
        
        notifyDestroyed();
        
    }
    
    public final void exitApp(){
        canvas = null;
        System.gc();
        destroyApp(true);
    }
     
    public void initDisplay()
    { 
        display = null;
        mainScreen = null;
        instance = this;
        display = Display.getDisplay(instance); 
    }     
    
    public void showScreen()
    {
        // The first call shows the AudioState, not the canvas; once exitApp clears canvas while
        // mainScreen is set, neither branch shows anything.
        if (mainScreen == null && canvas == null) {
            canvas = new SportsCanvas(instance);
            mainScreen = new AudioState(instance, canvas);
            display.setCurrent(mainScreen);
        } else {
            if (canvas != null)
                display.setCurrent(canvas);
        }
    }
    
    public void init()
    {   
        initDisplay();
    }
    
    public void resumeScreen()
    {
        showScreen();
    }
    
}
