/*
 * Runs a touch-screen artillery game on a MIDP canvas, using the shared stage number in
 * GameConstants.stage as a screen state machine. The constructor loads every image, sound and
 * saved value and fetches an advertisement over HTTP. setupLevel places players, enemies and
 * floating objects for the current levelId. paint draws whichever screen the stage selects and
 * also advances several animation counters, so those counters move once per paint. Touch events go
 * to GameView.handleInput, except releases on the two advertisement stages (18 and 19), which are
 * handled here; run only keeps requesting repaints.
 */
package CaltaDor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so that loopThread can drive the repaint loop. Most fields are
 * package-private, so code in the same package, such as GameView, can read and change the game
 * state directly.
 */
public final class ChampsGameCanvas extends Canvas implements Runnable
{
    /**
     * Used for platformRequest when opening links and for notifyDestroyed when the exit
     * advertisement is skipped.
     */
    MIDlet midlet;
    private GameView view;
    /**
     * Set from getWidth in the constructor and then replaced by 640 in initScreen. The
     * advertisement layout and its touch areas use this value.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Keeps the device size read in the constructor, which initScreen does not overwrite; stage 0
     * fills this area with black through view.game.
     */
    float scaledWidth;
    float scaledHeight;
    Random random;
    Image manoImage;
    Image splashImage;
    Image[] menuImages;
    Image[] newGameImages;
    Image[] helpImages;
    Image[] highScoreImages;
    Image[] moreGamesImages;
    Image helpTextImage;
    Image unlockImage;
    Image[] backImages;
    Image[] unlockImages;
    Image fontStripImage;
    Image lockLevelImage;
    Image skyImage;
    Image desertImage;
    Image[][] bombImages;
    Image cloudImage;
    Image cloud1Image;
    Image[] fishImages;
    Image[] treeImages;
    Image[] waveImages;
    Image[] bubbleImages;
    Image[] gunStripImages;
    Image[] enemyBodyImages;
    Image opoHandImage;
    Image[][] enemyFaceImages;
    Image[] boatImages;
    Image[] reflectionImages;
    Image[] enemyFallImages;
    Image[] userBodyImages;
    Image userHandImage;
    Image[][] userFaceImages;
    Image[] userFallImages;
    Image[] objectImages;
    Image[] objectReflectionImages;
    Image gunsImage;
    Image[] blastImages;
    Image gunBlastImage;
    Image boxImage;
    Image nextLevelImage;
    Image congratulationsImage;
    Image gameOverImage;
    Image levelImage;
    Image scoreImage;
    /**
     * Set when the projectile bounces off the box on levels 5, 8 and 10, which allows only one
     * bounce. The shown code never clears it, including in setupLevel.
     */
    boolean boxHit;
    boolean isBusy;
    int loadStep;
    /**
     * Index of the highlighted control. 1 to 4 are main-menu entries, 100 is exit and 200 is the
     * about button, or the play button on the next-level screen. 300 is the pause or play toggle
     * in game. On level select, value minus one is the highlighted level slot.
     */
    int menuSelection;
    /**
     * Blast animation frame, drawn while below 5; setupLevel resets it to 0 and parks the blast at
     * -500, -500, off screen.
     */
    int blastFrame;
    float shotPower;
    /**
     * Enemy firing timer read by paint: above 0 draws the enemy gun strip and above 13 adds the
     * muzzle flash. A falling actor resets it to 0 on each paint.
     */
    int turnTicks;
    /**
     * World width in pixels for the current level, set by setupLevel; it also decides how many
     * desert tiles are drawn.
     */
    int levelWidth;
    /**
     * 0 while the bomb is in flight (it is drawn only then). After a splash, 1 pans the view
     * toward the enemy and 2 pans it back.
     */
    int turnPhase;
    int updateCount;
    /**
     * Read modulo 4 to pick an idle face frame, so only frames 0 to 3 of each face strip are used
     * while idle.
     */
    int faceFrame;
    int tickCounter;
    /**
     * Shared animation counter: modulo 2 picks the fish frame, modulo 4 the bomb frame, and modulo
     * 8 below 4 shows the waves for half of each 8-step cycle.
     */
    int animFrame;
    int bubbleFrame;
    /**
     * Used for two things: the horizontal offset subtracted from the desert tiles, and the size of
     * the pan velocity set after a splash.
     */
    int scrollSpeed;
    /**
     * Subtracted from the starting y of trees, fish and desert, so raising it moves that scenery
     * up by the same amount. At 41, treeY1 is 242 - 41 = 201.
     */
    int groundOffset;
    float treeX1;
    float treeX2;
    float treeX3;
    float cloudX1;
    float cloudX2;
    float treeY1;
    float treeY2;
    float treeY3;
    float cloudY1;
    float cloudY2;
    float fishY;
    int playerIndex;
    int enemyIndex;
    /**
     * One vertical speed shared by every falling actor. Each paint of a falling actor adds it to
     * that actor's y and then adds 3. From -20 the first seven steps move the actor up by 77 in
     * total (-20, -17, ..., -2), and after that it drops faster each step.
     */
    float fallSpeed;
    /**
     * Frame index into the enemy gun strip, from 0 to 11. paint derives it from enemyGunAngle, and
     * it also picks the aiming face band for the current player.
     */
    int gunFrame;
    int playerCount;
    int enemyCount;
    /**
     * Enemy shot strength chosen per level by setupLevel, from 10 up to 22 on level 10.
     */
    int enemyPower;
    int scoreLimit;
    float boxX;
    float boxY;
    float fishX;
    float fishDirection;
    /**
     * Count of playable levels, read from the store. Level slot i is locked when this is at most
     * i.
     */
    int unlockedLevels;
    /**
     * Current level number that selects the layout in setupLevel and the objects and boats in
     * paint. Unlisted values, 0 included, use the default layout.
     */
    int levelId;
    int score;
    int shotState;
    /**
     * Non-zero while the player's gun is shown. Values from 1 to 5 count down by one each paint,
     * and values below 4 also draw the muzzle flash.
     */
    int gunState;
    /**
     * Vertical bob added to the y of bodies, boats and floating objects when they are drawn. It is
     * not added to falling actors or to the box hit test.
     */
    byte verticalOffset;
    float blastX;
    float blastY;
    /**
     * World-to-screen shift added to every world x in the water layer, such as actors, boats,
     * bombs, fish and bubbles.
     */
    float scrollX;
    /**
     * Sign picks the pan direction. While the bomb flies, the second bomb sprite row is also drawn
     * unless this is positive. setupLevel starts it at -10.
     */
    float scrollVelocity;
    float bubbleX;
    float groundY;
    /**
     * Horizontal shift for desert tiles and trees, kept apart from scrollX so that this layer can
     * move at its own rate.
     */
    float groundShift;
    float cloudScrollX;
    /**
     * Anchor pairs set by setupLevel for floating props. 1 and 2 sit on the player side and 3 and
     * 4 on the enemy side, and paint draws boats, tubes and waves at them.
     */
    float anchorX1;
    float anchorY1;
    float anchorX2;
    float anchorY2;
    float anchorX3;
    float anchorY3;
    float anchorX4;
    float anchorY4;
    /**
     * Enemy aim value that paint turns into gunFrame by steps of 5 from 38.
     */
    float enemyGunAngle;
    /**
     * Player gun aim in degrees. 90 draws the gun image unrotated, since paint rotates it by
     * gunAngle - 90.
     */
    float gunAngle;
    /**
     * Hit-test zones for up to 2 players and 4 enemies. An actor's state of 0 means standing, 1 to
     * 19 means falling, and 20 or more means it is no longer drawn.
     */
    Actor[] playerZones;
    Actor[] enemyZones;
    /**
     * A single projectile. posX and posY hold its world position, and width and height are flipped
     * as its velocity when it hits the box.
     */
    Rect[] shots;
    Image[] exitGameImages;
    Image[] aboutUsImages;
    Image aboutUsImage;
    Image[] pauseImages;
    Image[] soundImages;
    Image[] playGameImages;
    /**
     * 0 means sound on and 1 means sound off. The sound icon shows soundImages[1] when it is 1.
     */
    int soundOff;
    boolean buttonTouched;
    /**
     * Saved progress: a first-run flag, the unlocked level count and the best score, written as
     * strings.
     */
    SaveStore store;
    /**
     * Created around this canvas in the constructor; run repaints forever once the thread is
     * started.
     */
    public Thread loopThread;
    public Player hitSound;
    public Player blastSound;
    public Player bgSound;
    /**
     * Last six hex digits of the current time, added to the request so that successive
     * advertisement requests differ.
     */
    private String timeSuffix;
    /**
     * Host and path part of the advertisement request, placed after the scheme; the constructor
     * sets it.
     */
    private String adUrlPrefix;
    private String adImageUrl;
    private String adLinkUrl;
    /**
     * Advertisement picture downloaded by fetchAds. While it is null, the ad screen draws
     * adPlaceholderImage and the ad link opens the fixed store page instead.
     */
    private Image remoteAdImage;
    private Image adPlaceholderImage;
    private String requestUrl;
    private Image downloadAdImage;
    private Image skipAdImage;
    private Image exitAdImage;
    
    /**
     * Opens a fixed publisher page through the platform browser; any exception, for example when
     * the platform refuses the request, is ignored.
     */
    public final void openPublisherStore() {
        try {
            this.midlet.platformRequest("http://store.ovi.com/publisher/Sample%20Studio/");
        }
        catch (Exception ex) {}
    }
    
    /**
     * Builds the request URL, reads the reply, picks the link and image URLs from it and downloads
     * the image. It runs from initScreen during construction, so the network round trip happens
     * before the constructor finishes. Any failure is swallowed and leaves remoteAdImage
     * unchanged.
     */
    public final void fetchAds() {
        // Radix 16 gives lowercase hex. For example, 12345678 becomes "bc614e", six digits kept
        // whole, while 0x1234567 has seven and is cut to "234567".
        this.timeSuffix = Long.toString(System.currentTimeMillis(), 16);
        if (this.timeSuffix.length() > 6) {
            this.timeSuffix = this.timeSuffix.substring(this.timeSuffix.length() - 6);
        }
        this.requestUrl = new StringBuffer().append("http://").append(this.adUrlPrefix).append("&n=").append(this.timeSuffix).toString();
        try {
            final String response = fetchText(this.requestUrl);
            // The response is cut at single quotes. The first piece that starts with the prefix
            // becomes adLinkUrl and the second becomes adImageUrl. Any later matches are ignored.
            for (int found = 0, index = 0; index < split(response, "'").length; ++index) {
                // split is called again on every iteration, so the whole reply is re-split each
                // time; the result is the same every time, only slower.
                if (split(response, "'")[index].startsWith("http://www.aditute.com/openx-server/www/")) {
                    if (found == 0) {
                        this.adLinkUrl = split(response, "'")[index];
                    }
                    if (found == 1) {
                        this.adImageUrl = split(response, "'")[index];
                    }
                    ++found;
                }
            }
            // If fewer than two matching pieces were found, adImageUrl keeps its earlier value;
            // whatever exception follows lands in the catch below.
            this.remoteAdImage = loadRemoteImage(this.adImageUrl);
        }
        catch (Exception ex) {}
    }
    
    // collects the pieces of text that follow each occurrence of the separator
    private static String[] split(final String text, final String separator) {
        // First pass: counts separator occurrences to size the result, one entry per occurrence.
        int count = 0;
        String rest = text;
        int index;
        while ((index = rest.indexOf(separator)) != -1) {
            rest = rest.substring(index + separator.length());
            ++count;
        }
        // Text before the first separator is dropped. For "a'b'c" with "'", count is 2 and the
        // result is {"b", "c"}: the first pass takes "b" and leaves "'c", and the last piece "c"
        // runs to the end of the text.
        final String[] parts = new String[count];
        int partIndex = 0;
        String remaining = text;
        int nextIndex;
        while ((nextIndex = remaining.indexOf(separator)) != -1) {
            // When another separator follows, the piece ends there and remaining restarts at that
            // separator. Otherwise the last piece runs to the end of the text and the loop stops.
            if ((nextIndex = remaining.indexOf(separator, nextIndex + 1)) != -1) {
                parts[partIndex++] = remaining.substring(remaining.indexOf(separator) + separator.length(), remaining.indexOf(separator, nextIndex));
                remaining = remaining.substring(remaining.indexOf(separator, nextIndex));
            }
            else {
                parts[partIndex++] = remaining.substring(remaining.indexOf(separator) + separator.length());
                remaining = remaining.substring(remaining.indexOf(separator) + 1);
            }
        }
        return parts;
    }
    
    /**
     * Downloads the whole body into memory in 1 KB chunks and decodes it as an image. IOExceptions
     * reach the caller, and the finally block closes the connection and then the stream on both
     * the success and the failure paths.
     */
    private static Image loadRemoteImage(final String url) throws IOException {
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        try {
            httpConnection = (HttpConnection)Connector.open(url);
            dataInputStream = new DataInputStream(httpConnection.openInputStream());
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final byte[] chunk = new byte[1024];
            int read;
            while ((read = dataInputStream.read(chunk)) != -1) {
                output.write(chunk, 0, read);
            }
            final byte[] data = output.toByteArray();
            return Image.createImage(data, 0, data.length);
        }
        finally {
            if (httpConnection != null) {
                httpConnection.close();
            }
            if (dataInputStream != null) {
                dataInputStream.close();
            }
        }
    }
    
    /**
     * Returns the body as text when the status is 200 and otherwise throws an IOException that
     * carries the status code. Each byte becomes one char from 0 to 255, so multi-byte UTF-8
     * characters are not decoded.
     */
    private static String fetchText(final String url) throws IOException {
        final StringBuffer buffer = new StringBuffer();
        final HttpConnection httpConnection = (HttpConnection)Connector.open(url);
        final InputStream stream = httpConnection.openInputStream();
        final long length = httpConnection.getLength();
        final int responseCode;
        if ((responseCode = httpConnection.getResponseCode()) == HttpConnection.HTTP_OK) {
            // With a known length, exactly that many reads are made and any -1 is skipped. With an
            // unknown length (-1), reading continues until end of stream.
            if (length != -1L) {
                for (int i = 0; i < length; ++i) {
                    final int read;
                    if ((read = stream.read()) != -1) {
                        buffer.append((char)read);
                    }
                }
            }
            else {
                int read;
                while ((read = stream.read()) != -1) {
                    stream.available();
                    buffer.append((char)read);
                }
            }
            stream.close();
            httpConnection.close();
            return buffer.toString();
        }
        throw new IOException(new StringBuffer().append("HTTP response code: ").append(responseCode).toString());
    }
    
    /**
     * Sends the user to the downloaded advertisement's link only when its image loaded; otherwise
     * it falls back to a fixed store page. Exceptions are ignored.
     */
    private void openAdLink() {
        try {
            if (this.remoteAdImage != null) {
                this.midlet.platformRequest(this.adLinkUrl);
            }
            else {
                this.midlet.platformRequest("http://store.ovi.com/content/328061");
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Fixes the advertisement layout size at 640 by 360, fetches the advertisement and sets stage
     * 0. It then loads the fixed images for the ad screen; any of them is null if its resource is
     * missing.
     */
    private void initScreen() {
        this.screenWidth = 640;
        this.screenHeight = 360;
        this.fetchAds();
        GameConstants.stage = 0;
        this.downloadAdImage = loadImage("downloadAD.png");
        this.skipAdImage = loadImage("skipAD.png");
        this.adPlaceholderImage = loadImage("add0.jpg");
        this.exitAdImage = loadImage("ExitAD.png");
    }
    
    private static void drawImageCentered(final Graphics graphics, final Image image, final int x, final int y) {
        graphics.drawImage(image, x, y, Graphics.VCENTER | Graphics.HCENTER);
    }
    
    /**
     * In MIDP an anchor of 0 is treated as TOP | LEFT, so x, y is the image's top-left corner.
     */
    private static void drawImageTopLeft(final Graphics graphics, final Image image, final int x, final int y) {
        graphics.drawImage(image, x, y, 0);
    }
    
    /**
     * soundOff 0 means sound is on. The pause stage (4) and sound-off both stop the player.
     * Exceptions are ignored, including a player that was never created.
     */
    public final void playHitSound() {
        try {
            if (this.soundOff == 0) {
                if (GameConstants.stage != 4) {
                    this.hitSound.start();
                }
                else {
                    this.hitSound.stop();
                }
            }
            else {
                this.hitSound.stop();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Follows the same rules as playHitSound, applied to blastSound.
     */
    public final void playBlastSound() {
        try {
            if (this.soundOff == 0) {
                if (GameConstants.stage != 4) {
                    this.blastSound.start();
                }
                else {
                    this.blastSound.stop();
                }
            }
            else {
                this.blastSound.stop();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * All three stops share one try, so an exception from an earlier player skips the stops after
     * it.
     */
    public final void stopAllSounds() {
        try {
            this.hitSound.stop();
            this.bgSound.stop();
            this.blastSound.stop();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Sets default field values and then turns on full-screen mode before reading the size, so
     * that getWidth and getHeight report the full-screen area. The outer try ends the rest of the
     * setup silently on any exception, which leaves later fields null.
     */
    public ChampsGameCanvas(final MIDlet midlet) {
        this.random = new Random();
        this.boxHit = false;
        this.loadStep = 0;
        this.menuSelection = 0;
        this.blastFrame = 0;
        this.shotPower = 0.0f;
        this.turnTicks = 0;
        this.levelWidth = 1200;
        this.turnPhase = 0;
        this.bubbleFrame = 10;
        this.scrollSpeed = 100;
        this.groundOffset = 41;
        this.treeX1 = 200.0f;
        this.treeX2 = 500.0f;
        this.treeX3 = 1000.0f;
        this.cloudX1 = 350.0f;
        this.cloudX2 = 700.0f;
        this.treeY1 = 242 - this.groundOffset;
        this.treeY2 = 210 - this.groundOffset;
        this.treeY3 = 215 - this.groundOffset;
        this.cloudY1 = 25.0f;
        this.cloudY2 = 25.0f;
        this.fishY = 280 - this.groundOffset;
        this.playerIndex = 1;
        this.enemyIndex = 1;
        this.fallSpeed = -20.0f;
        this.gunFrame = 0;
        this.playerCount = 2;
        this.enemyCount = 2;
        this.enemyPower = 10;
        this.scoreLimit = 100;
        this.levelId = 0;
        this.score = 0;
        this.blastX = 0.0f;
        this.blastY = 0.0f;
        this.bubbleX = -100.0f;
        this.soundOff = 0;
        this.buttonTouched = false;
        new SaveStore();
        this.hitSound = null;
        this.blastSound = null;
        this.bgSound = null;
        this.adUrlPrefix = "100";
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.scaledWidth = this.screenWidth;
        this.scaledHeight = this.screenHeight;
        GameConstants.stage = 0;
        try {
            // The view is created before initScreen and loadImages; loadImages ends by calling
            // setupLevel, which fills the level state.
            this.view = new GameView(this);
            this.loopThread = new Thread(this);
            this.initScreen();
            this.loadImages();
            this.store = new SaveStore();
            // A stored value of 0 means first run. The store is then seeded with the flag "1", one
            // unlocked level and a best score of 0, so that loadLevel below returns at least 1.
            if (this.store.loadValue() == 0) {
                this.store.saveValue("1");
                this.store.saveLevel("1");
                this.store.saveScore("0");
            }
            this.unlockedLevels = this.store.loadLevel();
            System.out.println(new StringBuffer().append("UnlockNo  =  ").append(this.unlockedLevels).toString());
            try {
                // Each player is built from a WAV resource; if any creation fails, the players
                // after it stay null and the sound methods swallow the resulting exceptions.
                this.hitSound = Manager.createPlayer(this.getClass().getResourceAsStream("/hit.wav"), "audio/x-wav");
                this.blastSound = Manager.createPlayer(this.getClass().getResourceAsStream("/blast.wav"), "audio/x-wav");
                this.bgSound = Manager.createPlayer(this.getClass().getResourceAsStream("/bgsound.wav"), "audio/x-wav");
            }
            catch (Exception ex) {}
        }
        catch (Exception ex2) {}
    }
    
    /**
     * Loads every screen and sprite image, cuts the strip images into frames and creates the hit
     * zones and the projectile before calling setupLevel. loadImage returns null for a missing
     * file, so a missing strip makes the getWidth call throw. The catch then skips everything
     * after that point, setupLevel included.
     */
    private void loadImages() {
        try {
            this.loadStep = 0;
            (this.playGameImages = new Image[2])[0] = loadImage("playgame0.png");
            this.playGameImages[1] = loadImage("playgame1.png");
            (this.pauseImages = new Image[2])[0] = loadImage("pause0.png");
            this.pauseImages[1] = loadImage("pause1.png");
            (this.soundImages = new Image[2])[0] = loadImage("sound0.png");
            this.soundImages[1] = loadImage("sound1.png");
            this.lockLevelImage = loadImage("locklevel.png");
            (this.exitGameImages = new Image[2])[0] = loadImage("exitgame0.png");
            this.exitGameImages[1] = loadImage("exitgame1.png");
            this.manoImage = loadImage("mano.png");
            this.splashImage = loadImage("splash.jpg");
            (this.menuImages = new Image[2])[0] = loadImage("menu0.jpg");
            this.menuImages[1] = loadImage("menu1.jpg");
            (this.newGameImages = new Image[2])[0] = loadImage("newgame0.png");
            this.newGameImages[1] = loadImage("newgame1.png");
            (this.helpImages = new Image[2])[0] = loadImage("help0.png");
            this.helpImages[1] = loadImage("help1.png");
            (this.highScoreImages = new Image[2])[0] = loadImage("highscore0.png");
            this.highScoreImages[1] = loadImage("highscore1.png");
            (this.moreGamesImages = new Image[2])[0] = loadImage("MoreGames0.png");
            this.moreGamesImages[1] = loadImage("MoreGames1.png");
            (this.aboutUsImages = new Image[2])[0] = loadImage("aboutus0.png");
            this.aboutUsImages[1] = loadImage("aboutus1.png");
            this.aboutUsImage = loadImage("abous-us.png");
            this.helpTextImage = loadImage("helptext.png");
            this.unlockImage = loadImage("unlock.png");
            (this.unlockImages = new Image[2])[0] = loadImage("unlock.png");
            this.unlockImages[1] = loadImage("unlockse.png");
            (this.backImages = new Image[2])[0] = loadImage("back.png");
            this.backImages[1] = loadImage("backse.png");
            this.skyImage = loadImage("sky.png");
            this.desertImage = loadImage("desert.png");
            this.cloudImage = loadImage("cloud.png");
            this.cloud1Image = loadImage("cloud1.png");
            this.gunsImage = loadImage("guns.png");
            this.bubbleImages = new Image[4];
            for (int i = 0; i < 4; ++i) {
                this.bubbleImages[i] = loadImage(new StringBuffer().append("bubble").append(i).append(".png").toString());
            }
            this.blastImages = new Image[5];
            for (int j = 0; j < 5; ++j) {
                this.blastImages[j] = loadImage(new StringBuffer().append("blast").append(j).append(".png").toString());
            }
            this.waveImages = new Image[4];
            for (int k = 0; k < 4; ++k) {
                this.waveImages[k] = loadImage(new StringBuffer().append("wave").append(k).append(".png").toString());
            }
            final Image image = loadImage("bom.png");
            this.bombImages = new Image[2][4];
            this.bombImages[0] = new Image[4];
            this.bombImages[1] = new Image[4];
            // Frames are cut by integer division. For a 200-pixel-wide strip each frame is 50
            // wide, and frame 2 starts at x = 100.
            for (int l = 0; l < 4; ++l) {
                // bom.png is a strip of 4 equal frames. Row 0 holds the frames as they are; row 1
                // holds the same frames turned by 180 degrees.
                this.bombImages[0][l] = Image.createImage(image, l * image.getWidth() / 4, 0, image.getWidth() / 4, image.getHeight(), Sprite.TRANS_NONE);
                this.bombImages[1][l] = Image.createImage(image, l * image.getWidth() / 4, 0, image.getWidth() / 4, image.getHeight(), Sprite.TRANS_ROT180);
            }
            this.treeImages = new Image[3];
            for (int t = 0; t < 3; ++t) {
                this.treeImages[t] = loadImage(new StringBuffer().append("tree").append(t).append(".png").toString());
            }
            final Image gunStrip = loadImage("opo_gunstrip.png");
            this.gunStripImages = new Image[12];
            // frames are taken from the strip in reverse order
            int column = 12;
            for (int g = 0; g < 12; ++g) {
                // g = 0 reads column 11 and g = 11 reads column 0, so a rising gunFrame walks the
                // strip from right to left.
                --column;
                this.gunStripImages[g] = Image.createImage(gunStrip, column * gunStrip.getWidth() / 12, 0, gunStrip.getWidth() / 12, gunStrip.getHeight(), Sprite.TRANS_NONE);
            }
            this.enemyBodyImages = new Image[3];
            this.enemyBodyImages[0] = loadImage("opo_kingboady.png");
            this.enemyBodyImages[1] = loadImage("opo_oppboady.png");
            this.enemyBodyImages[2] = loadImage("opo_changuboady.png");
            this.opoHandImage = loadImage("opo_hand.png");
            final Image[] opoFaces = new Image[3];
            opoFaces[0] = loadImage("opo_face.png");
            opoFaces[1] = loadImage("opo_oppface.png");
            opoFaces[2] = loadImage("opo_changuface.png");
            this.enemyFaceImages = new Image[3][12];
            this.enemyFaceImages[0] = new Image[12];
            this.enemyFaceImages[1] = new Image[12];
            this.enemyFaceImages[2] = new Image[12];
            // The three enemy face strips are matched by index to enemyBodyImages and
            // enemyFallImages.
            for (int face = 0; face < 3; ++face) {
                // Only slots 0 to 6 of each 12-slot row are filled, and slots 7 to 11 stay null.
                // Idle drawing uses faceFrame % 4, so it reaches only frames 0 to 3.
                for (int frame = 0; frame < 7; ++frame) {
                    this.enemyFaceImages[face][frame] = Image.createImage(opoFaces[face], frame * opoFaces[face].getWidth() / 7, 0, opoFaces[face].getWidth() / 7, opoFaces[face].getHeight(), Sprite.TRANS_NONE);
                }
            }
            this.reflectionImages = new Image[4];
            this.boatImages = new Image[4];
            this.boatImages[0] = loadImage("opo_boat.png");
            this.reflectionImages[0] = loadImage("reflaction_naw.png");
            this.boatImages[1] = loadImage("opo_scooter.png");
            this.reflectionImages[1] = loadImage("reflaction_scooter.png");
            this.boatImages[2] = loadImage("opo_blackboat.png");
            this.reflectionImages[2] = loadImage("reflaction_blackboat.png");
            this.boatImages[3] = loadImage("opo_stone.png");
            this.reflectionImages[3] = loadImage("reflaction_stone.png");
            this.enemyFallImages = new Image[3];
            this.enemyFallImages[0] = loadImage("opo_d2.png");
            this.enemyFallImages[1] = loadImage("opo_oppd2.png");
            this.enemyFallImages[2] = loadImage("opo_changud.png");
            loadImage("user_gunstrip.png");
            this.userBodyImages = new Image[2];
            this.userBodyImages[0] = loadImage("user_kidboady.png");
            this.userBodyImages[1] = loadImage("user_girlboady.png");
            this.userHandImage = loadImage("user_hand.png");
            final Image[] userFaces = new Image[2];
            userFaces[0] = loadImage("user_kidfacestrip.png");
            userFaces[1] = loadImage("user_girlstrip.png");
            this.userFaceImages = new Image[2][7];
            this.userFaceImages[0] = new Image[7];
            this.userFaceImages[1] = new Image[7];
            // Frames 0 to 3 are idle faces. paint uses frames 4, 5 and 6 while the current player
            // aims, chosen by gunFrame band.
            for (int frame = 0; frame < 7; ++frame) {
                this.userFaceImages[0][frame] = Image.createImage(userFaces[0], frame * userFaces[0].getWidth() / 7, 0, userFaces[0].getWidth() / 7, userFaces[0].getHeight(), Sprite.TRANS_NONE);
                this.userFaceImages[1][frame] = Image.createImage(userFaces[1], frame * userFaces[1].getWidth() / 7, 0, userFaces[1].getWidth() / 7, userFaces[1].getHeight(), Sprite.TRANS_NONE);
            }
            this.userFallImages = new Image[2];
            this.userFallImages[0] = loadImage("user_kidd.png");
            this.userFallImages[1] = loadImage("user_girld.png");
            this.objectImages = new Image[3];
            this.objectReflectionImages = new Image[3];
            this.objectImages[0] = loadImage("user_dek.png");
            this.objectReflectionImages[0] = loadImage("reflaction_dek.png");
            this.objectImages[1] = loadImage("user_duck.png");
            this.objectReflectionImages[1] = loadImage("reflaction_duck.png");
            this.objectImages[2] = loadImage("user_redtube.png");
            this.objectReflectionImages[2] = loadImage("reflaction_redtube.png");
            this.fishImages = new Image[4];
            final Image fishLeft = loadImage("fishleft_236.png");
            // Indexes 0 and 1 are the two halves of the left-facing strip and 2 and 3 those of the
            // right-facing strip. paint adds 2 when fishDirection is not negative.
            this.fishImages[0] = Image.createImage(fishLeft, 0, 0, fishLeft.getWidth() / 2, fishLeft.getHeight(), Sprite.TRANS_NONE);
            this.fishImages[1] = Image.createImage(fishLeft, fishLeft.getWidth() / 2, 0, fishLeft.getWidth() / 2, fishLeft.getHeight(), Sprite.TRANS_NONE);
            final Image fishRight = loadImage("fishright236.png");
            this.fishImages[2] = Image.createImage(fishRight, 0, 0, fishRight.getWidth() / 2, fishRight.getHeight(), Sprite.TRANS_NONE);
            this.fishImages[3] = Image.createImage(fishRight, fishRight.getWidth() / 2, 0, fishRight.getWidth() / 2, fishRight.getHeight(), Sprite.TRANS_NONE);
            this.gunBlastImage = loadImage("gunblast.png");
            this.nextLevelImage = loadImage("nextlevel.png");
            this.congratulationsImage = loadImage("congratulations.jpg");
            this.gameOverImage = loadImage("gameover.png");
            this.levelImage = loadImage("level.png");
            this.scoreImage = loadImage("score.png");
            this.boxImage = loadImage("box.png");
            // The zones start at zero size and position; setupLevel places them. enemyCount is at
            // most 3 in setupLevel, so enemyZones[3] keeps its zero values.
            this.playerZones = new Actor[2];
            this.enemyZones = new Actor[4];
            this.playerZones[0] = new Actor(0.0f, 0.0f, 0.0f, 0.0f, 0);
            this.playerZones[1] = new Actor(0.0f, 0.0f, 0.0f, 0.0f, 0);
            this.enemyZones[0] = new Actor(0.0f, 0.0f, 0.0f, 0.0f, 0);
            this.enemyZones[1] = new Actor(0.0f, 0.0f, 0.0f, 0.0f, 0);
            this.enemyZones[2] = new Actor(0.0f, 0.0f, 0.0f, 0.0f, 0);
            this.enemyZones[3] = new Actor(0.0f, 0.0f, 0.0f, 0.0f, 0);
            this.shots = new Rect[1];
            this.shots[0] = new Rect();
            this.fontStripImage = loadImage("fontstrip.png");
            this.setupLevel();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Resets the per-level state (timers, aim, scroll, the bomb parked at -100, -100, the blast
     * parked at -500, -500 and the idle bubble counter). It then lays out the actors and anchors
     * for levelId. It requires loadImages to have created the zones and the projectile, and it
     * reads objectImages widths on levels 1, 2 and 10.
     */
    final void setupLevel() {
        this.turnTicks = 0;
        this.turnPhase = 0;
        this.gunAngle = 90.0f;
        this.scrollX = 0.0f;
        this.groundY = 280.0f;
        this.boxX = this.levelWidth / 2;
        this.boxY = 250.0f;
        this.fishDirection = -1.0f;
        this.scoreLimit = 100;
        this.blastFrame = 0;
        this.blastX = -500.0f;
        this.blastY = -500.0f;
        this.bubbleFrame = 100;
        this.shots[0].height = 0.0f;
        this.shots[0].width = 0.0f;
        this.shots[0].posX = -100.0f;
        this.shots[0].posY = -100.0f;
        this.scrollVelocity = -10.0f;
        this.enemyPower = 10;
        // Each case sets the enemy's first shot power, level width, actor counts and the anchor
        // points for the water objects (anchorX/anchorY). The current player and enemy index start
        // at the last actor.
        switch (this.levelId) {
            case 3:
            case 8: {
                this.setupDefaultLayout();
                break;
            }
            case 1:
            case 2:
            case 10: {
                this.enemyPower = 11;
                this.levelWidth = 1200;
                // Level 10 is the long variant of this layout: 2600 wide with enemy power 22.
                if (this.levelId == 10) {
                    this.enemyPower = 22;
                    this.levelWidth = 2600;
                }
                this.playerCount = 1;
                this.enemyCount = 1;
                this.playerIndex = this.playerCount - 1;
                this.enemyIndex = this.enemyCount - 1;
                // The player starts at (50, 230) and the following +50 moves it to y = 280. The
                // anchor width offset uses integer division, so for a 44-pixel object, 44 / 11 = 4
                // on level 1.
                this.playerZones[0].setPosition(50.0f, this.groundY - 50.0f, 20.0f, 60.0f, -16776961);
                if (this.levelId == 1) {
                    this.playerZones[0].posY += 50.0f;
                    this.anchorX1 = this.playerZones[0].posX - this.objectImages[0].getWidth() / 11;
                    this.anchorY1 = this.playerZones[0].posY + 41.0f;
                }
                else {
                    this.playerZones[0].posY += 50.0f;
                    this.anchorX1 = this.playerZones[0].posX - this.objectImages[1].getWidth() / 50;
                    this.anchorY1 = this.playerZones[0].posY + 20.0f;
                }
                // On level 1 the enemy goes to (1120, 260) and then to y = 270, giving anchor 3 at
                // (1100, 310). On level 2 it stays at (1120, 260) with anchor 3 at (1110, 300).
                this.enemyZones[0].setPosition(this.levelWidth - 80, this.groundY - 20.0f, 20.0f, 60.0f, -16711681);
                if (this.levelId == 1) {
                    this.enemyZones[0].posY += 10.0f;
                    this.anchorX3 = this.enemyZones[0].posX - 20.0f;
                }
                else {
                    this.anchorX3 = this.enemyZones[0].posX - 10.0f;
                }
                this.anchorY3 = this.enemyZones[0].posY + 40.0f;
                break;
            }
            case 4:
            case 5:
            case 7: {
                this.enemyPower = 14;
                this.levelWidth = 1600;
                this.playerCount = 2;
                this.enemyCount = 3;
                this.playerIndex = this.playerCount - 1;
                this.enemyIndex = this.enemyCount - 1;
                // On level 4, player 0 ends at (20, 240) with anchor 1 at (10, 270). Player 1 gets
                // anchor 2 at (160, 270) from x = 180 and is then moved to x = 160.
                this.playerZones[0].setPosition(20.0f, this.groundY - 60.0f, 20.0f, 60.0f, -16776961);
                this.playerZones[0].posY += 20.0f;
                this.anchorX1 = this.playerZones[0].posX - 10.0f;
                this.anchorY1 = this.playerZones[0].posY + 30.0f;
                this.playerZones[1].setPosition(180.0f, this.groundY - 60.0f, 20.0f, 60.0f, -16711936);
                this.playerZones[1].posY += 20.0f;
                this.anchorX2 = this.playerZones[1].posX - 20.0f;
                this.anchorY2 = this.playerZones[1].posY + 30.0f;
                this.playerZones[1].posX -= 20.0f;
                if (this.levelId == 7) {
                    this.enemyZones[0].setPosition(this.levelWidth - 50, this.groundY - 30.0f, 20.0f, 60.0f, -16711681);
                }
                else {
                    this.enemyZones[0].setPosition(this.levelWidth - 50, this.groundY - 60.0f, 20.0f, 60.0f, -16711681);
                }
                // Anchors 3 and 4 are read before the enemies are shifted, so they keep the
                // unshifted positions. On level 4 anchor 3 is (1480, 260) and anchor 4 is (1320,
                // 275).
                this.anchorX3 = this.enemyZones[0].posX - 70.0f;
                this.anchorY3 = this.enemyZones[0].posY + 40.0f;
                this.enemyZones[1].setPosition(this.levelWidth - 100, this.groundY - 60.0f, 20.0f, 60.0f, -65536);
                if (this.levelId == 7) {
                    this.enemyZones[2].setPosition(this.levelWidth - 180, this.groundY - 30.0f, 20.0f, 60.0f, -65536);
                }
                else {
                    this.enemyZones[2].setPosition(this.levelWidth - 250, this.groundY - 60.0f, 20.0f, 60.0f, -65536);
                }
                this.anchorX4 = this.enemyZones[2].posX - 30.0f;
                this.anchorY4 = this.enemyZones[2].posY + 55.0f;
                if (this.levelId == 5) {
                    this.anchorX3 = this.enemyZones[0].posX - 50.0f;
                    this.anchorY4 = this.enemyZones[2].posY + 35.0f;
                    this.anchorY2 -= 10.0f;
                    this.enemyZones[0].posX += 50.0f;
                    this.enemyZones[1].posX += 40.0f;
                }
                if (this.levelId == 7) {
                    this.anchorX3 = this.enemyZones[2].posX - 20.0f;
                    this.anchorY3 = this.enemyZones[0].posY + 15.0f;
                    this.anchorY2 -= 10.0f;
                }
                // Trace for level 4: enemies start at x 1550, 1500 and 1350, move to 1480, 1430
                // and 1320, and then the level 4 block gives 1490, 1440 and 1330, all at y = 235.
                // On level 5, enemies 0 and 1 first move to 1600 and 1540, so they end at 1530 and
                // 1470.
                this.enemyZones[0].posX -= 70.0f;
                this.enemyZones[1].posX -= 70.0f;
                this.enemyZones[2].posX -= 30.0f;
                if (this.levelId == 4) {
                    this.enemyZones[0].posX += 10.0f;
                    this.enemyZones[1].posX += 10.0f;
                    this.enemyZones[2].posX += 10.0f;
                    this.enemyZones[0].posY += 15.0f;
                    this.enemyZones[1].posY += 15.0f;
                    this.enemyZones[2].posY += 15.0f;
                    break;
                }
                break;
            }
            case 6:
            case 9: {
                this.enemyPower = 15;
                this.levelWidth = 1600;
                // Level 9 is the long variant of this layout: 2400 wide with enemy power 20.
                if (this.levelId == 9) {
                    this.enemyPower = 20;
                    this.levelWidth = 2400;
                }
                this.playerCount = 1;
                this.enemyCount = 2;
                this.playerIndex = this.playerCount - 1;
                this.enemyIndex = this.enemyCount - 1;
                // On level 6, player 0 is at (20, 220) with anchor 1 at (10, 245). Enemy 0 ends at
                // (1550, 240) with anchor 3 at (1530, 260), and enemy 1 at (1350, 240) with anchor
                // 4 at (1340, 270).
                this.playerZones[0].setPosition(20.0f, this.groundY - 60.0f, 20.0f, 60.0f, -16776961);
                this.anchorX1 = this.playerZones[0].posX - 10.0f;
                this.anchorY1 = this.playerZones[0].posY + 25.0f;
                this.enemyZones[0].setPosition(this.levelWidth - 50, this.groundY - 60.0f, 20.0f, 60.0f, -16711681);
                this.enemyZones[0].posY += 20.0f;
                this.anchorX3 = this.enemyZones[0].posX - 20.0f;
                this.anchorY3 = this.enemyZones[0].posY + 20.0f;
                this.enemyZones[1].setPosition(this.levelWidth - 250, this.groundY - 60.0f, 20.0f, 60.0f, -65536);
                this.enemyZones[1].posY += 20.0f;
                this.anchorX4 = this.enemyZones[1].posX - 10.0f;
                this.anchorY4 = this.enemyZones[1].posY + 30.0f;
                break;
            }
            default: {
                this.setupDefaultLayout();
                break;
            }
        }
        // Integer division of the width, plus 50. For example 2600 / 2 + 50 = 1350 on level 10 and
        // 1300 / 2 + 50 = 700 on the default layout.
        this.boxX = this.levelWidth / 2 + 50;
    }
    
    /**
     * Levels 8 and the default use two players and two enemies. Level 8 is 2000 wide with enemy
     * power 17, and the others are 1300 wide with enemy power 14.
     */
    private void setupDefaultLayout() {
        this.enemyPower = 14;
        this.levelWidth = 1300;
        if (this.levelId == 8) {
            this.levelWidth = 2000;
            this.enemyPower = 17;
        }
        this.playerCount = 2;
        this.enemyCount = 2;
        this.playerIndex = this.playerCount - 1;
        this.enemyIndex = this.enemyCount - 1;
        if (this.levelId == 8) {
            // On level 8 the anchors are crossed: anchor 2 follows player 0 at (40, 280) and
            // anchor 1 follows player 1 at (190, 275).
            this.playerZones[0].setPosition(50.0f, this.groundY - 60.0f, 20.0f, 60.0f, -16776961);
            this.playerZones[0].posY += 40.0f;
            this.anchorX2 = this.playerZones[0].posX - 10.0f;
            this.anchorY2 = this.playerZones[0].posY + 20.0f;
            this.playerZones[1].setPosition(200.0f, this.groundY - 60.0f, 20.0f, 60.0f, -16711936);
            this.playerZones[1].posY += 25.0f;
            this.anchorX1 = this.playerZones[1].posX - 10.0f;
            this.anchorY1 = this.playerZones[1].posY + 30.0f;
            this.enemyZones[0].setPosition(this.levelWidth - 50, this.groundY - 60.0f, 20.0f, 60.0f, -16711681);
            this.enemyZones[0].posX -= 40.0f;
            // On level 8, anchorX4 ends at the enemy's starting x: (1950 - 40) - 40 + 80 = 1950.
            // The enemy itself is then moved back to 1950.
            this.anchorX4 = this.enemyZones[0].posX - 40.0f;
            this.anchorX4 += 80.0f;
            this.anchorY4 = this.enemyZones[0].posY + 40.0f;
            this.enemyZones[0].posX += 40.0f;
            this.enemyZones[0].posY += 20.0f;
            this.enemyZones[1].setPosition(this.levelWidth - 80, this.groundY - 60.0f, 20.0f, 60.0f, -65536);
            this.enemyZones[1].posX -= 100.0f;
            // On level 8 enemy 1 starts at 1920 and is moved to 1820, anchorX3 becomes 1720 + 80 -
            // 150 = 1650, and the enemy finally moves to 1660.
            this.anchorX3 = this.enemyZones[1].posX - 100.0f;
            this.anchorX3 = this.anchorX3 + 80.0f - 150.0f;
            this.anchorY3 = this.enemyZones[1].posY + 40.0f;
            this.enemyZones[1].posX -= 160.0f;
        }
        else {
            // Default trace: player 0 at (50, 260) with anchor 1 at (90, 300) and player 1 at
            // (130, 260) with anchor 2 at (150, 316). On a 1300-wide level, enemy 0 is at (1250,
            // 250) with anchor 3 at (1230, 270), and enemy 1 at (1200, 250) with anchor 4 at
            // (1160, 270).
            this.playerZones[0].setPosition(50.0f, this.groundY - 20.0f, 20.0f, 60.0f, -16776961);
            this.anchorX1 = this.playerZones[0].posX + 40.0f;
            this.anchorY1 = this.playerZones[0].posY + 40.0f;
            this.playerZones[1].setPosition(130.0f, this.groundY - 20.0f, 20.0f, 60.0f, -16711936);
            this.anchorX2 = this.playerZones[1].posX + 20.0f;
            this.anchorY2 = this.playerZones[1].posY + 56.0f;
            this.enemyZones[0].setPosition(this.levelWidth - 50, this.groundY - 60.0f, 20.0f, 60.0f, -16711681);
            this.enemyZones[0].posY += 30.0f;
            this.anchorX3 = this.enemyZones[0].posX - 20.0f;
            this.anchorY3 = this.enemyZones[0].posY + 20.0f;
            this.enemyZones[1].setPosition(this.levelWidth - 100, this.groundY - 60.0f, 20.0f, 60.0f, -65536);
            this.enemyZones[1].posY += 30.0f;
            this.anchorX4 = this.enemyZones[1].posX - 40.0f;
            this.anchorY4 = this.enemyZones[1].posY + 20.0f;
        }
    }
    
    /**
     * Input codes passed to GameView: 1 is press, 3 is drag and 2 is release. Press and drag are
     * forwarded on every stage, the advertisement stages included.
     */
    public final void pointerPressed(final int x, final int y) {
        this.view.handleInput(1, x, y);
    }
    
    protected final void pointerDragged(final int x, final int y) {
        this.view.handleInput(3, x, y);
    }
    
    /**
     * On advertisement stages only the release is handled here. The ad area is sized from the
     * placeholder image even when the downloaded image is shown, and it is 20 pixels taller. The
     * skip area covers the bottom-right corner, where stage 19 draws its exit image, so the same
     * area skips to the splash (stage 9) or ends the MIDlet.
     */
    public final void pointerReleased(final int x, final int y) {
        if (GameConstants.stage != 18 && GameConstants.stage != 19) {
            this.view.handleInput(2, x, y);
        }
        else {
            if (pointInRect(x, y, this.screenWidth / 2 - this.adPlaceholderImage.getWidth() / 2, this.screenHeight / 2 - this.adPlaceholderImage.getHeight() / 2, this.adPlaceholderImage.getWidth(), this.adPlaceholderImage.getHeight() + 20)) {
                this.openAdLink();
            }
            if (pointInRect(x, y, 0, this.screenHeight - this.downloadAdImage.getHeight(), this.downloadAdImage.getWidth(), this.downloadAdImage.getHeight())) {
                this.openAdLink();
            }
            if (pointInRect(x, y, this.screenWidth - this.skipAdImage.getWidth(), this.screenHeight - this.skipAdImage.getHeight(), this.skipAdImage.getWidth(), this.skipAdImage.getHeight())) {
                if (GameConstants.stage == 18) {
                    GameConstants.stage = 9;
                }
                if (GameConstants.stage == 19) {
                    this.midlet.notifyDestroyed();
                }
            }
        }
    }
    
    /**
     * Strict comparisons leave the border out. For a rectangle at (0, 0) sized 10 by 10, x = 5 is
     * inside, while x = 0 and x = 10 are outside.
     */
    private static boolean pointInRect(final int px, final int py, final int rx, final int ry, final int rw, final int rh) {
        return px > rx && px < rx + rw && py > ry && py < ry + rh;
    }
    
    /**
     * Draws the screen chosen by the stage; screens other than the two advertisement stages need
     * the view to exist. It also moves the game forward: it changes stage after timed screens,
     * advances falling actors, gun and bubble counters, bounces the bomb off the box and sets the
     * pan after a splash.
     */
    public final void paint(final Graphics graphics) {
        if (GameConstants.stage != 18 && GameConstants.stage != 19) {
            if (this.view != null) {
                final GameView view = this.view;
                switch (GameConstants.stage) {
                    case 0: {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, (int)view.game.scaledWidth, (int)view.game.scaledHeight);
                        view.drawAt(graphics, view.game.manoImage, 0.0f, 0.0f);
                        // screenFrames is checked before it is incremented, so the change comes on
                        // the 52nd paint (count 51). The reset to 0 followed by the increment
                        // leaves 1, so the next timed screen starts its count at 1.
                        if (view.screenFrames > 50) {
                            GameConstants.stage = 18;
                            view.screenFrames = 0;
                        }
                        ++view.screenFrames;
                        break;
                    }
                    case 1: {
                        view.drawAt(graphics, view.game.menuImages[0], 0.0f, 0.0f);
                        view.drawAt(graphics, view.game.newGameImages[0], 0.0f, 0.49f);
                        view.drawAt(graphics, view.game.highScoreImages[0], 0.0f, 0.17f);
                        view.drawAt(graphics, view.game.helpImages[0], 0.0f, -0.14f);
                        view.drawAt(graphics, view.game.moreGamesImages[0], 0.0f, -0.46f);
                        // Every button is first drawn in its normal form, and the highlighted
                        // version of the selected one is then drawn on top.
                        switch (view.game.menuSelection) {
                            case 1: {
                                view.drawAt(graphics, view.game.newGameImages[1], 0.0f, 0.49f);
                                break;
                            }
                            case 2: {
                                view.drawAt(graphics, view.game.highScoreImages[1], 0.0f, 0.17f);
                                break;
                            }
                            case 3: {
                                view.drawAt(graphics, view.game.helpImages[1], 0.0f, -0.14f);
                                break;
                            }
                            case 4: {
                                view.drawAt(graphics, view.game.moreGamesImages[1], 0.0f, -0.46f);
                                break;
                            }
                        }
                        if (view.game.menuSelection == 100) {
                            view.drawAt(graphics, view.game.exitGameImages[1], 0.85f, -0.76f);
                        }
                        else {
                            view.drawAt(graphics, view.game.exitGameImages[0], 0.85f, -0.76f);
                        }
                        if (view.game.menuSelection == 200) {
                            view.drawAt(graphics, view.game.aboutUsImages[1], -0.85f, -0.76f);
                            break;
                        }
                        view.drawAt(graphics, view.game.aboutUsImages[0], -0.85f, -0.76f);
                        break;
                    }
                    // Help (2), about (10) and high score (12) share the menu background and the
                    // back button. The high score screen shows the stored best score.
                    case 2:
                    case 10:
                    case 12: {
                        view.drawAt(graphics, view.game.menuImages[0], 0.0f, 0.0f);
                        if (GameConstants.stage == 2) {
                            view.drawAt(graphics, view.game.helpTextImage, 0.0f, 0.0f);
                        }
                        if (GameConstants.stage == 12) {
                            view.drawAt(graphics, view.game.highScoreImages[1], 0.0f, 0.4f);
                            view.drawNumber(graphics, view.game.store.loadScore(), -0.05f, 0.0f);
                        }
                        if (GameConstants.stage == 10) {
                            view.drawAt(graphics, view.game.aboutUsImage, 0.0f, 0.0f);
                        }
                        view.drawBackButton(graphics);
                        break;
                    }
                    case 3: {
                        // Reloaded from the store on every paint, so a level unlocked elsewhere
                        // shows up without further steps.
                        view.game.unlockedLevels = view.game.store.loadLevel();
                        view.drawAt(graphics, view.game.menuImages[1], 0.0f, 0.0f);
                        // Ten slots in two rows of five. x = -0.7 + (i % 5) * 0.35, so slot 7 sits
                        // at x = 0.0 on the lower row (-0.4). The lock overlay is shifted 0.05 to
                        // the right.
                        for (int i = 0; i < 10; ++i) {
                            if (view.game.unlockedLevels <= i) {
                                view.drawAt(graphics, view.game.unlockImage, -0.7f + i % 5 * 0.35f, (i < 5) ? 0.2f : -0.4f);
                                view.drawAt(graphics, view.game.lockLevelImage, -0.65f + i % 5 * 0.35f, (i < 5) ? 0.2f : -0.4f);
                            }
                            else {
                                view.drawAt(graphics, view.game.unlockImages[(view.game.menuSelection - 1 == i) ? 1 : 0], -0.7f + i % 5 * 0.35f, (i < 5) ? 0.2f : -0.4f);
                                view.drawNumber(graphics, i + 1, -0.7f + i % 5 * 0.35f, (i < 5) ? 0.2f : -0.4f);
                            }
                        }
                        view.drawBackButton(graphics);
                        // Called on every paint of this screen, so no sound keeps playing while a
                        // level is being chosen.
                        view.game.stopAllSounds();
                        break;
                    }
                    case 4:
                    case 6:
                    case 7:
                    case 14:
                    case 15:
                    case 17: {
                        // Stage 4 does not call update, which freezes the game, and stops the
                        // background sound; the other in-game stages advance the game once per
                        // paint before drawing.
                        if (GameConstants.stage != 4) {
                            view.update();
                        }
                        else {
                            try {
                                view.game.bgSound.stop();
                            }
                            catch (Exception ex) {}
                        }
                        // Sky tiles are placed at fixed screen positions that do not scroll, with
                        // enough copies to cover a 640-pixel width.
                        for (int j = 0; j * view.game.skyImage.getWidth() < 640.0f; ++j) {
                            final float skyX = j * view.game.skyImage.getWidth();
                            if (skyX > -50.0f && skyX < 690.0f) {
                                graphics.drawImage(view.game.skyImage, j * view.game.skyImage.getWidth(), 0, 0);
                            }
                        }
                        // Enough desert tiles are drawn to span levelWidth, moved by groundShift
                        // and scrollSpeed, at y = 162 - groundOffset = 121.
                        for (int k = 0; k * view.game.desertImage.getWidth() < view.game.levelWidth; ++k) {
                            view.drawScaled(graphics, view.game.desertImage, view.game.groundShift + view.game.desertImage.getWidth() * k - view.game.scrollSpeed, 162 - view.game.groundOffset);
                        }
                        // Trees and clouds are drawn only while their screen x lies between -100
                        // and 740, which skips objects off screen.
                        if (view.game.treeX1 + view.game.groundShift > -100.0f && view.game.treeX1 + view.game.groundShift < 740.0f) {
                            view.drawScaled(graphics, view.game.treeImages[0], view.game.treeX1 + view.game.groundShift, view.game.treeY1 - view.game.treeImages[0].getHeight() / 10);
                        }
                        if (view.game.treeX2 + view.game.groundShift > -100.0f && view.game.treeX2 + view.game.groundShift < 740.0f) {
                            view.drawScaled(graphics, view.game.treeImages[1], view.game.treeX2 + view.game.groundShift, view.game.treeY2);
                        }
                        if (view.game.treeX3 + view.game.groundShift > -100.0f && view.game.treeX3 + view.game.groundShift < 740.0f) {
                            view.drawScaled(graphics, view.game.treeImages[2], view.game.treeX3 + view.game.groundShift, view.game.treeY3);
                        }
                        if (view.game.cloudX1 + view.game.cloudScrollX > -100.0f && view.game.cloudX1 + view.game.cloudScrollX < 740.0f) {
                            view.drawScaled(graphics, view.game.cloudImage, view.game.cloudX1 + view.game.cloudScrollX, view.game.cloudY1);
                        }
                        if (view.game.cloudX2 + view.game.cloudScrollX > -100.0f && view.game.cloudX2 + view.game.cloudScrollX < 740.0f) {
                            view.drawScaled(graphics, view.game.cloud1Image, view.game.cloudX2 + view.game.cloudScrollX, view.game.cloudY2);
                        }
                        view.drawAt(graphics, view.game.scoreImage, -0.85f, 0.9f);
                        view.drawNumber(graphics, view.game.score, -0.7f, 0.9f);
                        view.drawAt(graphics, view.game.levelImage, 0.75f, 0.9f);
                        view.drawNumber(graphics, view.game.levelId, 0.85f, 0.9f);
                        // A negative direction uses the left-facing frames 0 and 1; otherwise the
                        // right-facing frames 2 and 3 are used.
                        if (view.game.fishDirection < 0.0f) {
                            view.drawScaled(graphics, view.game.fishImages[view.game.animFrame % 2], view.game.fishX + view.game.scrollX, view.game.fishY);
                        }
                        else {
                            view.drawScaled(graphics, view.game.fishImages[view.game.animFrame % 2 + 2], view.game.fishX + view.game.scrollX, view.game.fishY);
                        }
                        // On level 7 the stone boat is drawn here, behind the actors, because the
                        // boat switch further down draws nothing for level 7.
                        if (view.game.levelId == 7) {
                            view.drawScaled(graphics, view.game.boatImages[3], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset);
                            view.drawScaled(graphics, view.game.reflectionImages[3], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset + view.game.boatImages[3].getHeight());
                        }
                        if (view.game.turnPhase == 0) {
                            view.drawScaled(graphics, view.game.bombImages[0][view.game.animFrame % 4], view.game.shots[0].posX + view.game.scrollX, view.game.shots[0].posY);
                            if (!(view.game.scrollVelocity > 0.0f)) {
                                view.drawScaled(graphics, view.game.bombImages[1][view.game.animFrame % 4], view.game.shots[0].posX + view.game.scrollX, view.game.shots[0].posY);
                            }
                        }
                        if (view.game.levelId == 5 || view.game.levelId == 8 || view.game.levelId == 10) {
                            view.drawScaled(graphics, view.game.boxImage, view.game.boxX + view.game.scrollX, view.game.boxY + view.game.verticalOffset);
                            // The box can be hit only once per level. A hit within 10 to 90 pixels
                            // of the box's left edge reverses the projectile's vertical velocity
                            // (height). A hit near either end reverses the horizontal velocity
                            // (width).
                            if (!view.game.boxHit && GameView.overlaps(view.game.shots[0].posX + view.game.scrollX, view.game.shots[0].posY, view.game.bombImages[0][0].getWidth() / 2, view.game.boxX + view.game.scrollX, view.game.boxY, 100.0f, 40.0f)) {
                                view.game.boxHit = true;
                                if (view.game.shots[0].posX + view.game.scrollX < view.game.boxX + view.game.scrollX + 10.0f || view.game.shots[0].posX + view.game.scrollX > view.game.boxX + view.game.scrollX + 90.0f) {
                                    view.game.shots[0].width = -view.game.shots[0].width;
                                }
                                else {
                                    view.game.shots[0].height = -view.game.shots[0].height;
                                }
                            }
                        }
                        if (view.game.gunState != 0) {
                            // The enemy gun angle is turned into a strip frame from 0 to 11, one
                            // frame per 5 units, wrapping every 12 frames. For example, 98 gives
                            // (60/5)%12 = 0 and 93 gives 11. The abs keeps positions below 38 in
                            // range.
                            view.game.gunFrame = (int)Math.abs((view.game.enemyGunAngle - 38.0f) / 5.0f % 12.0f);
                            if (view.game.gunState < 6) {
                                --view.game.gunState;
                            }
                            // rotate the gun sprite by the aim angle using 8.8 fixed-point math
                            final Image image = view.game.gunsImage;
                            // The gun is rotated by its offset from 90. At gunAngle 90, sinFixed
                            // is 0 and cosFixed is 256, so each pixel maps to itself.
                            final float angle = view.game.gunAngle - 90.0f;
                            final int width = image.getWidth();
                            final int height = image.getHeight();
                            final int[] source = new int[width * height];
                            image.getRGB(source, 0, width, 0, 0, width, height);
                            final int[] rotated = new int[width * height];
                            final double radians = angle * Math.PI / 180.0;
                            final float sin = (float)Math.sin(radians);
                            final float cos = (float)Math.cos(radians);
                            final int sinFixed = (int)(256.0f * sin);
                            final int cosFixed = (int)(256.0f * cos);
                            // Each destination pixel, relative to the image centre, is turned back
                            // into the source image and takes the nearest source pixel.
                            // Out-of-range samples are clamped to the edge, so border colours
                            // repeat instead of leaving holes.
                            int dy = -(height >> 1);
                            for (int row = 0; row < height; ++row) {
                                int dx = -(width >> 1);
                                for (int col = 0; col < width; ++col) {
                                    final int rotX = dx * cosFixed + dy * sinFixed >> 8;
                                    final int rotY = -dx * sinFixed + dy * cosFixed >> 8;
                                    int srcX = rotX + (width >> 1);
                                    int srcY = rotY + (height >> 1);
                                    if (srcX < 0) {
                                        srcX = 0;
                                    }
                                    if (srcY < 0) {
                                        srcY = 0;
                                    }
                                    if (srcX > width - 1) {
                                        srcX = width - 1;
                                    }
                                    if (srcY > height - 1) {
                                        srcY = height - 1;
                                    }
                                    rotated[col + row * width] = source[srcX + srcY * width];
                                    ++dx;
                                }
                                ++dy;
                            }
                            // A new RGB image is built on every paint while the gun is shown; the
                            // last argument keeps the source alpha.
                            final Image rgbImage = Image.createRGBImage(rotated, width, height, true);
                            final float gunX = view.game.playerZones[view.game.playerIndex].posX + view.game.scrollX;
                            final float gunY = view.game.playerZones[view.game.playerIndex].posY;
                            view.drawScaled(graphics, rgbImage, gunX + 20.0f - 10.0f, gunY + view.game.verticalOffset + 60.0f - view.game.gunsImage.getHeight() / 2);
                            if (view.game.gunState < 4) {
                                view.drawScaled(graphics, view.game.gunBlastImage, view.muzzleX + view.game.scrollX, view.muzzleY + view.game.verticalOffset);
                            }
                        }
                        // Each player who is not the current one, or the current one when the gun
                        // is not shown, shows an idle face and the hand. The current player aiming
                        // shows face 6, 5 or 4 for gunFrame 0 to 3, 4 to 7 or 8 to 11. The hand is
                        // raised by gunFrame - 13, which is -13 at frame 0 and -2 at frame 11.
                        for (int p = 0; p < view.game.playerCount; ++p) {
                            if (view.game.playerZones[p].state == 0) {
                                view.drawScaled(graphics, view.game.userBodyImages[p], view.game.playerZones[p].posX + view.game.scrollX, view.game.playerZones[p].posY + view.game.verticalOffset);
                                if (view.game.playerIndex != p) {
                                    view.drawScaled(graphics, view.game.userFaceImages[p][view.game.faceFrame % 4], view.game.playerZones[p].posX + view.game.scrollX, view.game.playerZones[p].posY + -20.0f + view.game.verticalOffset);
                                    view.drawScaled(graphics, view.game.userHandImage, view.game.playerZones[p].posX + view.game.scrollX + 18.0f, view.game.playerZones[p].posY + view.game.verticalOffset);
                                }
                                else if (view.game.gunState == 0) {
                                    view.drawScaled(graphics, view.game.userFaceImages[p][view.game.faceFrame % 4], view.game.playerZones[p].posX + view.game.scrollX, view.game.playerZones[p].posY + -20.0f + view.game.verticalOffset);
                                    view.drawScaled(graphics, view.game.userHandImage, view.game.playerZones[p].posX + view.game.scrollX + 18.0f, view.game.playerZones[p].posY + view.game.verticalOffset);
                                }
                                else if (view.game.gunFrame < 4) {
                                    view.drawScaled(graphics, view.game.userFaceImages[p][6], view.game.playerZones[p].posX + view.game.scrollX, view.game.playerZones[p].posY + -20.0f + view.game.verticalOffset);
                                    view.drawScaled(graphics, view.game.userHandImage, view.game.playerZones[p].posX + view.game.scrollX + 18.0f, view.game.playerZones[p].posY + view.game.gunFrame - 13.0f + view.game.verticalOffset);
                                }
                                else if (view.game.gunFrame < 8) {
                                    view.drawScaled(graphics, view.game.userFaceImages[p][5], view.game.playerZones[p].posX + view.game.scrollX, view.game.playerZones[p].posY + -20.0f + view.game.verticalOffset);
                                    view.drawScaled(graphics, view.game.userHandImage, view.game.playerZones[p].posX + view.game.scrollX + 18.0f, view.game.playerZones[p].posY + view.game.gunFrame - 13.0f + view.game.verticalOffset);
                                }
                                else if (view.game.gunFrame < 12) {
                                    view.drawScaled(graphics, view.game.userFaceImages[p][4], view.game.playerZones[p].posX + view.game.scrollX, view.game.playerZones[p].posY + -20.0f + view.game.verticalOffset);
                                    view.drawScaled(graphics, view.game.userHandImage, view.game.playerZones[p].posX + view.game.scrollX + 18.0f, view.game.playerZones[p].posY + view.game.gunFrame - 13.0f + view.game.verticalOffset);
                                }
                            }
                            else if (view.game.playerZones[p].state < 20) {
                                view.game.turnTicks = 0;
                                ++view.game.playerZones[p].state;
                                view.game.playerZones[p].posY += view.game.fallSpeed;
                                view.game.fallSpeed += 3.0f;
                                view.drawScaled(graphics, view.game.userFallImages[p], view.game.playerZones[p].posX + view.game.scrollX, view.game.playerZones[p].posY);
                            }
                        }
                        // The front wave shows only on animFrame % 8 from 0 to 3, which also keeps
                        // the index within waveImages. Smaller frames are centred on the width of
                        // frame 3 and drawn one object width to the left of anchor 1.
                        if (view.game.animFrame % 8 < 4) {
                            view.drawScaled(graphics, view.game.waveImages[view.game.animFrame % 8], view.game.anchorX1 + view.game.scrollX + (view.game.waveImages[3].getWidth() - view.game.waveImages[view.game.animFrame % 8].getWidth()) / 2 - view.game.objectImages[0].getWidth(), view.game.anchorY1 + 20.0f + (view.game.waveImages[3].getHeight() - view.game.waveImages[view.game.animFrame % 8].getHeight() / 2) - 10.0f);
                        }
                        // Floating objects on the player side, chosen by level. Level 3 draws a
                        // second copy one image width to the left, overlapped by 10 pixels.
                        switch (view.game.levelId) {
                            case 1:
                            case 3: {
                                view.drawScaled(graphics, view.game.objectImages[0], view.game.anchorX1 + view.game.scrollX, view.game.anchorY1);
                                view.drawScaled(graphics, view.game.objectReflectionImages[0], view.game.anchorX1 + view.game.scrollX, view.game.anchorY1 + view.game.objectImages[0].getHeight());
                                if (view.game.levelId == 3) {
                                    view.drawScaled(graphics, view.game.objectImages[0], view.game.anchorX1 + view.game.scrollX - view.game.objectImages[0].getWidth() + 10.0f, view.game.anchorY1);
                                    view.drawScaled(graphics, view.game.objectReflectionImages[0], view.game.anchorX1 + view.game.scrollX - view.game.objectImages[0].getWidth() + 10.0f, view.game.anchorY1 + view.game.objectImages[0].getHeight());
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                view.drawScaled(graphics, view.game.objectImages[1], view.game.anchorX1 + view.game.scrollX, view.game.anchorY1 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.objectReflectionImages[1], view.game.anchorX1 + view.game.scrollX, view.game.anchorY1 + view.game.verticalOffset + view.game.objectImages[1].getHeight());
                                break;
                            }
                            case 5:
                            case 7: {
                                view.drawScaled(graphics, view.game.objectImages[1], view.game.anchorX1 + view.game.scrollX, view.game.anchorY1 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.objectReflectionImages[1], view.game.anchorX1 + view.game.scrollX, view.game.anchorY1 + view.game.verticalOffset + view.game.objectImages[1].getHeight());
                                view.drawScaled(graphics, view.game.objectImages[1], view.game.anchorX2 + view.game.scrollX, view.game.anchorY2 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.objectReflectionImages[1], view.game.anchorX2 + view.game.scrollX, view.game.anchorY2 + view.game.verticalOffset + view.game.objectImages[1].getHeight());
                                break;
                            }
                            case 4:
                            case 8: {
                                view.drawScaled(graphics, view.game.objectImages[1], view.game.anchorX1 + view.game.scrollX, view.game.anchorY1 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.objectReflectionImages[1], view.game.anchorX1 + view.game.scrollX, view.game.anchorY1 + view.game.verticalOffset + view.game.objectImages[1].getHeight());
                                view.drawScaled(graphics, view.game.objectImages[2], view.game.anchorX2 + view.game.scrollX, view.game.anchorY2 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.objectReflectionImages[2], view.game.anchorX2 + view.game.scrollX, view.game.anchorY2 + view.game.verticalOffset + view.game.objectImages[2].getHeight());
                                break;
                            }
                            default: {
                                view.drawScaled(graphics, view.game.objectImages[1], view.game.anchorX1 + view.game.scrollX, view.game.anchorY1 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.objectReflectionImages[1], view.game.anchorX1 + view.game.scrollX, view.game.anchorY1 + view.game.verticalOffset + view.game.objectImages[1].getHeight());
                                break;
                            }
                        }
                        // For each enemy still standing, the current enemy's gun strip and flash
                        // are drawn, then the body, idle face and hand. A fallen enemy plays its
                        // fall image until state 20.
                        for (int e = 0; e < view.game.enemyCount; ++e) {
                            if (view.game.enemyZones[e].state == 0) {
                                if (view.game.turnTicks > 0) {
                                    view.drawScaled(graphics, view.game.gunStripImages[view.game.gunFrame % 12], view.game.enemyZones[view.game.enemyIndex].posX + view.game.scrollX - 35.0f, view.game.enemyZones[view.game.enemyIndex].posY + -20.0f + view.game.verticalOffset);
                                }
                                if (view.game.turnTicks > 13) {
                                    // The flash offsets are indexed by 11 - gunFrame, so gunFrame
                                    // 0 to 11 uses entries 11 down to 0.
                                    view.drawScaled(graphics, view.game.gunBlastImage, view.game.enemyZones[view.game.enemyIndex].posX + view.game.scrollX - 40.0f + GameConstants.flashOffsetX[11 - view.game.gunFrame], view.game.enemyZones[view.game.enemyIndex].posY + -20.0f + GameConstants.flashOffsetY[11 - view.game.gunFrame] + view.game.verticalOffset - 10.0f);
                                }
                                view.drawScaled(graphics, view.game.enemyBodyImages[e], view.game.enemyZones[e].posX + view.game.scrollX, view.game.enemyZones[e].posY + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.enemyFaceImages[e][view.game.faceFrame % 4], view.game.enemyZones[e].posX + view.game.scrollX + 4.0f, view.game.enemyZones[e].posY + -20.0f + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.opoHandImage, view.game.enemyZones[e].posX + view.game.scrollX + 4.0f - 18.0f, view.game.enemyZones[e].posY + 4.0f + view.game.verticalOffset);
                            }
                            else if (view.game.enemyZones[e].state < 20) {
                                view.game.turnTicks = 0;
                                ++view.game.enemyZones[e].state;
                                view.game.enemyZones[e].posY += view.game.fallSpeed;
                                view.game.fallSpeed += 3.0f;
                                view.drawScaled(graphics, view.game.enemyFallImages[e], view.game.enemyZones[e].posX + view.game.scrollX, view.game.enemyZones[e].posY);
                            }
                        }
                        // The enemy-side wave is skipped on levels 7 and 10.
                        if (view.game.animFrame % 8 < 4 && view.game.levelId != 7 && view.game.levelId != 10) {
                            view.drawScaled(graphics, view.game.waveImages[view.game.animFrame % 8], view.game.anchorX3 + view.game.scrollX + (view.game.waveImages[3].getWidth() - view.game.waveImages[view.game.animFrame % 8].getWidth()) / 2 - 80.0f, view.game.anchorY3 + 20.0f + (view.game.waveImages[3].getHeight() - view.game.waveImages[view.game.animFrame % 8].getHeight()) / 2);
                        }
                        // Boats and floating objects on the enemy side, chosen by level: the plain
                        // boat on 1, 3, 6 and 9 and the scooter on 2, 5 and 8, with the black boat
                        // at anchor 4 on 5 and 8. Level 4 has the black boat and a tube, and level
                        // 10 the stone.
                        switch (view.game.levelId) {
                            case 1:
                            case 3:
                            case 6:
                            case 9: {
                                view.drawScaled(graphics, view.game.boatImages[0], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.reflectionImages[0], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset + view.game.boatImages[0].getHeight());
                                if (view.game.levelId == 6) {
                                    view.drawScaled(graphics, view.game.objectImages[2], view.game.anchorX4 + view.game.scrollX, view.game.anchorY4 + view.game.verticalOffset);
                                    view.drawScaled(graphics, view.game.objectReflectionImages[2], view.game.anchorX4 + view.game.scrollX, view.game.anchorY4 + view.game.verticalOffset + view.game.objectImages[2].getHeight());
                                }
                                if (view.game.levelId == 9) {
                                    view.drawScaled(graphics, view.game.objectImages[2], view.game.anchorX4 + view.game.scrollX, view.game.anchorY4 + view.game.verticalOffset);
                                    view.drawScaled(graphics, view.game.objectReflectionImages[2], view.game.anchorX4 + view.game.scrollX, view.game.anchorY4 + view.game.verticalOffset + view.game.objectImages[2].getHeight());
                                    break;
                                }
                                break;
                            }
                            case 2:
                            case 5:
                            case 8: {
                                view.drawScaled(graphics, view.game.boatImages[1], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.reflectionImages[1], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset + view.game.boatImages[1].getHeight());
                                if (view.game.levelId == 8 || view.game.levelId == 5) {
                                    view.drawScaled(graphics, view.game.boatImages[2], view.game.anchorX4 + view.game.scrollX, view.game.anchorY4 + view.game.verticalOffset);
                                    view.drawScaled(graphics, view.game.reflectionImages[2], view.game.anchorX4 + view.game.scrollX, view.game.anchorY4 + view.game.verticalOffset + view.game.boatImages[2].getHeight());
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                view.drawScaled(graphics, view.game.boatImages[2], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.reflectionImages[2], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset + view.game.boatImages[2].getHeight());
                                view.drawScaled(graphics, view.game.objectImages[2], view.game.anchorX4 + view.game.scrollX, view.game.anchorY4 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.objectReflectionImages[2], view.game.anchorX4 + view.game.scrollX, view.game.anchorY4 + view.game.verticalOffset + view.game.objectImages[2].getHeight());
                                break;
                            }
                            case 7: {
                                break;
                            }
                            case 10: {
                                view.drawScaled(graphics, view.game.boatImages[3], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.reflectionImages[3], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset + view.game.boatImages[3].getHeight());
                                if (view.game.levelId == 7) {
                                    view.drawScaled(graphics, view.game.objectImages[2], view.game.anchorX4 + view.game.scrollX, view.game.anchorY4 + view.game.verticalOffset);
                                    view.drawScaled(graphics, view.game.objectReflectionImages[2], view.game.anchorX4 + view.game.scrollX, view.game.anchorY4 + view.game.verticalOffset + view.game.objectImages[2].getHeight());
                                    break;
                                }
                                break;
                            }
                            default: {
                                view.drawScaled(graphics, view.game.boatImages[0], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset);
                                view.drawScaled(graphics, view.game.reflectionImages[0], view.game.anchorX3 + view.game.scrollX, view.game.anchorY3 + view.game.verticalOffset + view.game.boatImages[0].getHeight());
                                break;
                            }
                        }
                        // The blast position is drawn as given, without scrollX, so it is in
                        // screen coordinates.
                        if (view.game.blastFrame < 5) {
                            view.drawScaled(graphics, view.game.blastImages[view.game.blastFrame % 5], view.game.blastX, view.game.blastY);
                        }
                        // Bubble frames 0 to 3 animate a splash that rises 20 per frame. Frame 4
                        // hides it and applies the pending pan once. Higher values stay idle, and
                        // setupLevel starts at 100.
                        if (view.game.bubbleFrame < 4) {
                            view.drawScaled(graphics, view.game.bubbleImages[view.game.bubbleFrame % 4], view.game.bubbleX + view.game.scrollX - view.game.bubbleImages[view.game.bubbleFrame % 4].getWidth() / 2, view.game.groundY - view.game.bubbleFrame * 20);
                            view.drawScaled(graphics, view.game.waveImages[view.game.bubbleFrame % 4], view.game.bubbleX + view.game.scrollX - view.game.waveImages[view.game.bubbleFrame % 4].getWidth() / 2, view.game.groundY);
                            ++view.game.bubbleFrame;
                        }
                        else if (view.game.bubbleFrame == 4) {
                            view.game.bubbleX = -100.0f;
                            ++view.game.bubbleFrame;
                            if (GameConstants.stage != 15) {
                                // Turn phase 1 scrolls the world left (negative velocity), toward
                                // the enemy, and 2 scrolls it back right. The next-level stage
                                // keeps the old velocity.
                                if (view.game.turnPhase == 1) {
                                    view.game.scrollVelocity = -view.game.scrollSpeed;
                                }
                                else if (view.game.turnPhase == 2) {
                                    view.game.scrollVelocity = view.game.scrollSpeed;
                                }
                            }
                        }
                        // Result overlays go over the scene: congratulations on stage 6, next
                        // level with a play button on 15 and game over on 14.
                        if (GameConstants.stage == 6) {
                            view.drawAt(graphics, view.game.congratulationsImage, 0.0f, 0.0f);
                        }
                        else if (GameConstants.stage == 15) {
                            view.drawAt(graphics, view.game.nextLevelImage, 0.0f, 0.0f);
                            if (view.game.menuSelection == 200) {
                                view.drawAt(graphics, view.game.playGameImages[1], -0.75f, -0.8f);
                            }
                            else {
                                view.drawAt(graphics, view.game.playGameImages[0], -0.75f, -0.8f);
                            }
                        }
                        else if (GameConstants.stage == 14) {
                            view.drawAt(graphics, view.game.gameOverImage, 0.0f, 0.0f);
                        }
                        view.drawBackButton(graphics);
                        if (GameConstants.stage == 7) {
                            if (view.game.menuSelection == 300) {
                                view.drawAt(graphics, view.game.pauseImages[1], -0.2f, 0.8f);
                            }
                            else {
                                view.drawAt(graphics, view.game.pauseImages[0], -0.2f, 0.8f);
                            }
                        }
                        // The sound icon shows on stages 7 and 4. Stage 7 draws the pause button
                        // and stage 4 draws the play button at the same spot, both highlighted at
                        // menuSelection 300.
                        if (GameConstants.stage == 7 || GameConstants.stage == 4) {
                            if (view.game.soundOff == 1) {
                                view.drawAt(graphics, view.game.soundImages[1], 0.15f, 0.8f);
                            }
                            else {
                                view.drawAt(graphics, view.game.soundImages[0], 0.15f, 0.8f);
                            }
                        }
                        if (GameConstants.stage != 4) {
                            break;
                        }
                        if (view.game.menuSelection == 300) {
                            view.drawAt(graphics, view.game.playGameImages[1], -0.2f, 0.8f);
                            break;
                        }
                        view.drawAt(graphics, view.game.playGameImages[0], -0.2f, 0.8f);
                        break;
                    }
                    case 9: {
                        // Timed like stage 0: after the count passes 50 it moves to the main menu
                        // (stage 1).
                        view.drawAt(graphics, view.game.splashImage, 0.0f, 0.0f);
                        if (view.screenFrames > 50) {
                            GameConstants.stage = 1;
                            view.screenFrames = 0;
                        }
                        ++view.screenFrames;
                        break;
                    }
                }
            }
        }
        else {
            // Advertisement screen: black background, then the downloaded ad or the placeholder
            // centred, the download button at the bottom left, and in the bottom-right corner
            // either the skip image (stage 18) or the exit image (stage 19). The exit image is
            // placed by the skip image's size.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            if (this.remoteAdImage != null) {
                drawImageCentered(graphics, this.remoteAdImage, this.screenWidth / 2, this.screenHeight / 2);
            }
            else {
                drawImageCentered(graphics, this.adPlaceholderImage, this.screenWidth / 2, this.screenHeight / 2);
            }
            drawImageTopLeft(graphics, this.downloadAdImage, 0, this.screenHeight - this.downloadAdImage.getHeight());
            if (GameConstants.stage == 18) {
                drawImageTopLeft(graphics, this.skipAdImage, this.screenWidth - this.skipAdImage.getWidth(), this.screenHeight - this.skipAdImage.getHeight());
            }
            if (GameConstants.stage == 19) {
                drawImageTopLeft(graphics, this.exitAdImage, this.screenWidth - this.skipAdImage.getWidth(), this.screenHeight - this.skipAdImage.getHeight());
            }
        }
    }
    
    /**
     * Sleeping for 0 ms only yields before each repaint request, so there is no frame cap.
     * Counters that advance in paint move once per actual paint, not once per loop.
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(0L);
                this.repaint();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Resources are read from the root of the JAR by adding "/". Any failure returns null, and
     * callers that need the image's size will throw when they use it.
     */
    private static Image loadImage(final String s) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(s).toString());
        }
        catch (Exception ex) {
            return null;
        }
    }
}
