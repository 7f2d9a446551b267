/*
 * MIDlet entry point: startApp builds the game canvas, shows it and starts its loop thread, while
 * pauseApp stops the sounds and moves stage 7 back to 4.
 */
package CaltaDor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CaltaDor_2 extends MIDlet {
    private ChampsGameCanvas game;

    public boolean gamestart;

    public void startApp() {
    	try{
        // startApp runs again on resume, so this flag keeps a second canvas from being built and
        // the loop thread from being started twice.
        if (!gamestart) {
        	
            game = new ChampsGameCanvas(this);
            Display display = Display.getDisplay(this);
            display.setCurrent(game);
            gamestart=true;
            game.loopThread.start();

        }
    	}catch(Exception e){}
    }

    protected void pauseApp() {
    	try{
    	if(GameConstants.stage==7)
    	GameConstants.stage=4;
    	game.stopAllSounds();
        game.hitSound.stop();
        game.bgSound.stop();
        game.blastSound.stop();
    	}catch(Exception e){}
       
    }

    protected void destroyApp(boolean unconditional) {
        game.loopThread = null;
    }
}
