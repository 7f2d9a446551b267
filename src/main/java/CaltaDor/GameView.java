/*
 * Turns touches into menu choices, aiming and shots, advances one frame of play, and provides the
 * coordinate and drawing helpers that both of those use. All game state lives in the fields of the
 * canvas object passed to the constructor, and GameConstants.stage picks which screen's rules
 * handleInput and update apply. Buttons are placed in a space running from -1 to 1 on each axis
 * with y pointing up, and toScreenX and toScreenY turn those places into pixels before a touch is
 * compared. In play, a press aims and a release launches the single shot; update then moves it,
 * scrolls the world, tests it against player and enemy zones, and runs the enemy's reply through
 * turnPhase and turnTicks. Presses record the button touched in game.menuSelection, which the
 * release then uses or clears.
 */
package CaltaDor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Apart from the aim values, the last touch and one stored level number, every value it reads or
 * changes belongs to the canvas held in game.
 */
public class GameView {

    /**
     * Set only by the one-argument constructor; every non-static method dereferences it, so an
     * instance made with the empty constructor can use only the static helpers.
     */
    ChampsGameCanvas game;
    /**
     * Frames the logo or the splash screen has been shown; the canvas counts and resets it.
     */
    int screenFrames = 0;

    /**
     * World position where the player's shot left the gun on the last release that fired; it
     * equals the starting position given to shots[0].
     */
    float muzzleX;
    float muzzleY;

    // Last touch position and the aiming origin at the current player
    private int touchX;
    private int touchY;
    /**
     * The vector from this origin to the touch sets the gun angle on a press and the shot's power
     * and direction on release.
     */
    private float aimOriginX;
    private float aimOriginY;

    /**
     * Holds the level number one above the level just cleared, which saveScore stores as the
     * highest level reached.
     */
    private int levelRecord;

    GameView(ChampsGameCanvas mainGameRef) {
        this.game = mainGameRef;
    }

    /**
     * Positions are in the -1..1 space and the image is centred on the converted point; for
     * example (0, 0) on a 240 by 320 screen lands at pixel (120, 160).
     */
    final void drawAt(Graphics g, Image image, float posX, float posY) {
        g.drawImage(image, toScreenX(posX), toScreenY(posY),
                Graphics.VCENTER | Graphics.HCENTER);
    }

    /*
     *  Draw image with automatic resolution scaling.
     */
    final void drawScaled(Graphics g, Image image, float posX, float posY) {
        float layoutX = posX;
        float layoutY = posY;
        // Scale the object according to the resolution of the device
        layoutX = layoutX * (game.scaledWidth / GameConstants.screenWidth) / game.scaledWidth;
        layoutY = layoutY * (game.scaledHeight / GameConstants.screenHeight) / game.scaledHeight;
        // The fraction found above is moved into the -1..1 space that toScreenX and toScreenY
        // expect, with y negated because pixel rows grow downward. For example an x fraction of
        // 0.75 becomes (0.75 - 0.5) * 2 = 0.5, and a y fraction of 0.25 becomes (0.25 - 0.5) * -2
        // = 0.5, above the centre.
        layoutX -= 0.5f;
        layoutX *= 2;
        layoutY -= 0.5f;
        layoutY *= -2;

        g.drawImage(image, toScreenX(layoutX), toScreenY(layoutY),
                Graphics.VCENTER | Graphics.HCENTER);
    }

    // type 1 is a press, type 2 a release
    public final boolean handleInput(int type, int x, int y) {
        float halfWidth;
        float halfHeight;

        // Stages with no case here, including the intro pan (17), ignore the touch.
        switch (GameConstants.stage) {
            case 1: // main menu

                // Half size of the menu buttons
                halfWidth = game.newGameImages[0].getWidth() / 2;
                halfHeight = game.newGameImages[0].getHeight() / 2;

                // The selection is cleared first so a press that misses every button leaves none
                // highlighted. Each test below runs even after a match, so if two areas overlapped
                // the later one would win.
                if (type == 1) {
                    game.menuSelection = 0;

                    if (isTouching(toScreenX(0.0f),
                            toScreenY(0.49f),
                            halfWidth, halfHeight, x, y, 0.05f)) {
                        game.menuSelection = 1;
                    }

                    if (isTouching(toScreenX(0.0f),
                            toScreenY(0.17f),
                            halfWidth, halfHeight, x, y, 0.05f)) {
                        game.menuSelection = 2;
                    }

                    if (isTouching(toScreenX(0.0f),
                            toScreenY(-0.14f),
                            halfWidth, halfHeight, x, y, 0.05f)) {
                        game.menuSelection = 3;
                    }

                    if (isTouching(toScreenX(0.0f),
                            toScreenY(-0.46f),
                            halfWidth, halfHeight, x, y, 0.05f)) {
                        game.menuSelection = 4;
                    }

                    // The two corner buttons take the exit image's size; the right one is marked
                    // 100 and the left one 200.
                    if (isTouching(toScreenX(0.85f),
                            toScreenY(-0.76f),
                            game.exitGameImages[0].getWidth() / 2, game.exitGameImages[0].getHeight() / 2,
                            x, y, 0.05f)) {
                        game.menuSelection = 100;
                    }

                    if (isTouching(toScreenX(-0.85f),
                            toScreenY(-0.76f),
                            game.exitGameImages[0].getWidth() / 2, game.exitGameImages[0].getHeight() / 2,
                            x, y, 0.05f)) {
                        game.menuSelection = 200;
                    }
                }

                if (type == 2) {

                    // Only the four stacked buttons act from the selection made on the press: 1
                    // opens the level menu (3), 2 goes to stage 12, 3 to stage 2, and 4 opens the
                    // store.
                    switch (game.menuSelection) {
                        case 1:
                            GameConstants.stage = 3;
                            break;
                        case 2:
                            GameConstants.stage = 12;
                            break;
                        case 3:
                            GameConstants.stage = 2;
                            break;
                        case 4:
                            game.openPublisherStore();
                            break;
                    }
                    // The selection is cleared before the corner buttons are tested, and those two
                    // tests use the release position alone, so lifting the finger on a corner
                    // button acts even if the press began elsewhere.
                    game.menuSelection = 0;

                    // Exit button
                    if (isTouching(toScreenX(0.85f),
                            toScreenY(-0.76f),
                            game.exitGameImages[0].getWidth() / 2, game.exitGameImages[0].getHeight() / 2,
                            x, y, 0.05f)) {
                        game.fetchAds();
                        GameConstants.stage = 19;
                    }
                    if (isTouching(toScreenX(-0.85f),
                            toScreenY(-0.76f),
                            game.exitGameImages[0].getWidth() / 2, game.exitGameImages[0].getHeight() / 2,
                            x, y, 0.05f)) {
                        GameConstants.stage = 10;
                    }
                }
                break;

            // On these three screens the back button's full width and height are passed as the
            // half extents, so its area reaches a whole image width either side of its centre. The
            // release goes back to the main menu only when the press landed on the button,
            // wherever the finger is lifted.
            case 2:
            case 10:
            case 12: // info screens with only a back button

                if (type == 1) {
                    game.menuSelection = 0;
                    if (isTouching(toScreenX(0.88f),
                            toScreenY(-0.80f),
                            game.backImages[0].getWidth(), game.backImages[0].getHeight(),
                            x, y, 0.05f)) {
                        game.menuSelection = 100;
                    }
                }

                if (type == 2) {

                    if (game.menuSelection == 100) {
                        GameConstants.stage = 1;
                    }

                    game.menuSelection = 0;
                }

                break;

            // Without a type test the selection is recomputed on every input, so the highlight
            // follows the finger during a drag as well as on press and release.
            case 3: // level menu

                // Back Button
                game.menuSelection = 0;
                if (isTouching(toScreenX(0.88f),
                        toScreenY(-0.80f),
                        game.backImages[0].getWidth(), game.backImages[0].getHeight(),
                        x, y, 0.05f)) {
                    game.menuSelection = 100;
                }

                // The ten level buttons form two rows of five: column i % 5 sets x from -0.7 in
                // steps of 0.35, the first five sit at y 0.2 and the rest at -0.4. For example i =
                // 7 gives x = -0.7 + 2 * 0.35 = 0.0 at y -0.4 and selection 8.
                for (int i = 0; i < 10; i++) {
                    if (isTouching(toScreenX(-0.7f + (i % 5) * 0.35f),
                            toScreenY((i < 5) ? 0.2f : -0.4f),
                            game.backImages[0].getWidth(), game.backImages[0].getHeight(),
                            x, y, 0.05f)) {
                        game.menuSelection = i + 1;
                    }
                }

                if (type == 2) {

                    if (isTouching(toScreenX(0.88f),
                            toScreenY(-0.80f),
                            game.backImages[0].getWidth(), game.backImages[0].getHeight(),
                            x, y, 0.05f)) {
                        GameConstants.stage = 1;
                    }

                    // A level starts only when its button is under the release and its number is
                    // within game.unlockedLevels; with 3 unlocked, the buttons for levels 1 to 3
                    // work and the rest do nothing.
                    for (int i = 0; i < 10; i++) {
                        if (isTouching(toScreenX(-0.7f + (i % 5) * 0.35f),
                                toScreenY((i < 5) ? 0.2f : -0.4f),
                                game.backImages[0].getWidth(), game.backImages[0].getHeight(),
                                x, y, 0.05f) && game.unlockedLevels >= i + 1) {
                            game.levelId = i + 1;
                            game.setupLevel();
                            // Stage 17 is entered with a leftward scroll of 20. The world then
                            // scrolls until update clamps it and switches to stage 7.
                            GameConstants.stage = 17;

                            game.scrollVelocity = -20.0f;
                        }
                    }

                    game.menuSelection = 0;

                }
                break;

            // The pause screen does not clear menuSelection on a press, so a press on neither
            // button keeps the earlier value until the release resets it.
            case 4: // pause
                if (type == 1) {
                    if (isTouching(toScreenX(-0.20f),
                            toScreenY(0.80f),
                            game.pauseImages[0].getWidth(), game.pauseImages[0].getHeight(),
                            x, y, 0.05f)) {
                        game.menuSelection = 300;
                    }

                    if (isTouching(toScreenX(0.88f),
                            toScreenY(-0.80f),
                            game.backImages[0].getWidth(), game.backImages[0].getHeight(),
                            x, y, 0.05f)) {
                        game.menuSelection = 100;
                        // buttonTouched is set when a touch lands on a button. This stops the same
                        // touch from being taken as an aim or a shot.
                        game.buttonTouched = true;
                    }
                }

                // Release acts by position rather than by the stored selection: back returns to
                // the level menu with gunState cleared and the level set up again, resume returns
                // to play (7), and the third button flips the sound.
                if (type == 2) {
                    if (isTouching(toScreenX(0.88f),
                            toScreenY(-0.80f),
                            game.backImages[0].getWidth() / 2, game.backImages[0].getHeight() / 2,
                            x, y, 0.05f)) {
                        GameConstants.stage = 3;

                        game.gunState = 0;
                        game.setupLevel();
                    }

                    if (isTouching(toScreenX(-0.20f),
                            toScreenY(0.80f),
                            game.pauseImages[0].getWidth(), game.pauseImages[0].getHeight(),
                            x, y, 0.05f)) {
                        GameConstants.stage = 7;
                    }

                    // Sound toggle
                    if (isTouching(toScreenX(0.15f),
                            toScreenY(0.80f),
                            game.pauseImages[0].getWidth(), game.pauseImages[0].getHeight(),
                            x, y, 0.05f)) {
                        // soundOff 0 means sound is playing. update starts or stops the background
                        // loop from this value on the next tick.
                        if (game.soundOff == 0) {
                            game.soundOff = 1;
                        } else {
                            game.soundOff = 0;
                        }
                    }

                    game.menuSelection = 0;
                }

                break;

            // Both end screens go back to the level menu only when the press was on the back
            // button, setting the level up again and clearing gunState on the way.
            case 6:
            case 14: // end of game screens
                if (type == 1) {
                    game.menuSelection = 0;

                    if (isTouching(toScreenX(0.88f),
                            toScreenY(-0.80f),
                            game.backImages[0].getWidth() / 2, game.backImages[0].getHeight() / 2,
                            x, y, 0.05f)) {
                        game.menuSelection = 100;
                    }
                }

                if (type == 2) {
                    if (game.menuSelection == 100) {
                        GameConstants.stage = 3;

                        game.setupLevel();
                        game.gunState = 0;
                    }
                }

                break;

            case 7: // playing
                // The touch point follows the finger unless the touch hit a button. The aiming
                // origin is 18 units right of the current player's position.
                if (!game.buttonTouched) {
                    touchX = x;
                    touchY = y;
                    aimOriginX = game.playerZones[game.playerIndex].posX + 18;
                    aimOriginY = game.playerZones[game.playerIndex].posY;
                }

                // Sound toggles on the press here, not on release, and the back and sound areas
                // use a wider 0.08 margin than the pause button.
                if (type == 1) {
                    game.menuSelection = 0;
                    // buttonTouched is cleared on each press and set again only if a button was
                    // hit.
                    game.buttonTouched = false;

                    if (isTouching(toScreenX(0.88f),
                            toScreenY(-0.80f),
                            game.backImages[0].getWidth(), game.backImages[0].getHeight(),
                            x, y, 0.08f)) {
                        game.menuSelection = 100;
                        game.buttonTouched = true;
                    }

                    if (isTouching(toScreenX(-0.20f),
                            toScreenY(0.80f),
                            game.pauseImages[0].getWidth() / 2, game.pauseImages[0].getHeight() / 2,
                            x, y, 0.05f)) {
                        game.menuSelection = 300;
                        game.buttonTouched = true;
                    }

                    if (isTouching(toScreenX(0.15f),
                            toScreenY(0.80f),
                            game.pauseImages[0].getWidth(), game.pauseImages[0].getHeight(),
                            x, y, 0.08f)) {
                        game.buttonTouched = true;
                        if (game.soundOff == 0) {
                            game.soundOff = 1;
                        } else {
                            game.soundOff = 0;
                        }
                    }

                }

                // A button pressed earlier acts on release here. menuSelection is then always 0,
                // so the aiming and firing code below also runs on every release; only
                // buttonTouched, kept from the press, stops a button release from firing a shot.
                if (type == 2) {
                    if (game.menuSelection == 100) {
                        GameConstants.stage = 3;
                        game.gunState = 0;

                        game.setupLevel();
                    }

                    if (game.menuSelection == 300) {
                        GameConstants.stage = 4;
                    }

                    game.menuSelection = 0;
                }

                if (game.menuSelection == 0) {

                    switch (type) {
                        // Point the loaded gun at the touch position
                        case 1:
                        case 3:
                            // Only touches below the line at y = 0.55 aim or fire; on a
                            // 320-pixel-high screen that line is row (1 - 0.55) * 160 = 72, so y
                            // must exceed 72. isBusy blocks both while a shot is already in
                            // flight.
                            if (toScreenY(0.55f) < y && !game.buttonTouched
                                    && !game.isBusy) {
                                game.gunState = 10;

                                // If gunAngle is in between 0 and 120
                                if (game.gunAngle >= 0.0f && game.gunAngle <= 120.0f) {
                                    double tempAtan, offSetN;
                                    tempAtan = touchX - aimOriginX;
                                    offSetN = touchY - aimOriginY;


                                    // When dy is zero or too small to change dx, the touch is
                                    // level with the origin and the angle is set to plus or minus
                                    // a right angle by the sign of dx. Otherwise Actor.atan is
                                    // given dx / dy and the result is moved by half a turn when
                                    // the touch is above the origin.
                                    if (tempAtan + offSetN == tempAtan) {
                                        offSetN = (tempAtan >= 0) ? Math.PI / 2.0 : -Math.PI / 2.0;
                                    } else {
                                        tempAtan = Actor.atan((tempAtan) / offSetN);
                                        offSetN = offSetN < 0 ?
                                                (tempAtan <= 0 ? tempAtan + Math.PI : tempAtan - Math.PI) : tempAtan;
                                    }

                                    game.gunAngle = (float) offSetN;
                                    game.gunAngle = (float) Math.toDegrees(game.gunAngle);

                                    // The degrees are folded onto the gun's 0..120 scale: a raw
                                    // 135 becomes |135 - 180| = 45, 90 stays 90, and a raw -135
                                    // becomes -(-135 + 180) = -45, which the clamp below then
                                    // raises to 0.
                                    if (game.gunAngle >= 0) {
                                        game.gunAngle = Math.abs(game.gunAngle - 180.0f);
                                    } else {
                                        game.gunAngle = -(game.gunAngle + 180.0f);
                                    }
                                }
                            }

                            break;
                        // On release, fire with a power taken from the drag distance
                        case 2:
                            if (toScreenY(0.55f) < y && !game.buttonTouched
                                    && !game.isBusy) {

                                // Power is the drag length in whole steps of 20 pixels, so a
                                // 100-pixel drag gives 5 and a drag shorter than 20 gives 0; with
                                // power 0 update adds no gravity, so such a shot flies in a
                                // straight line.
                                game.boxHit = false;
                                int dragLength = (int) (Math.sqrt((touchX - aimOriginX) * (touchX - aimOriginX)
                                        + (touchY - aimOriginY) * (touchY - aimOriginY)));
                                game.shotPower = dragLength / 20;

                                game.isBusy = true;

                                // Velocity from the drag vector
                                float lX = touchX - aimOriginX;
                                float lY = touchY - aimOriginY;

                                // The drag is split into speed and direction and rebuilt as x and
                                // y velocity in shots[0].width and height, which update adds to
                                // the position each tick. A drag of (30, -40) has length 50,
                                // divided by GameConstants.speed, and the velocity keeps the 3 :
                                // -4 ratio, up and to the right.
                                float lSpeed = (float) Math.sqrt(lX * lX + lY * lY)
                                        / GameConstants.speed;
                                double lAngle = atan2(lY, lX);

                                // Set the projectile's velocity
                                game.shots[0].width = (float) (lSpeed * Math.cos(lAngle));
                                game.shots[0].height = (float) (lSpeed * Math.sin(lAngle));

                                // scoreLimit falls by one per player shot and never below 0; an
                                // enemy hit later adds scoreLimit * 7 + 5, so a hit with 3 left
                                // scores 26 and one with none left scores 5.
                                if (game.scoreLimit > 0) {
                                    game.scoreLimit--;
                                }

                                game.fallSpeed = -20;
                                game.gunFrame = Math.abs(game.gunFrame % 12);
                                // The muzzle sits 50 * sqrt(2), about 70.7 pixels, from a pivot 10
                                // right of and 4 above the player. cosT works out to -70.7 *
                                // sin(angle) and sinT to 70.7 * cos(angle), so at angle 0 the
                                // muzzle is straight above the pivot and at 90 it is 70.7 to the
                                // right.
                                float pivotX = game.playerZones[game.playerIndex].posX
                                        + 20.0f - 10.0f;
                                float pivotY = game.playerZones[game.playerIndex].posY
                                        - 4.0f;

                                // The closing clamp of this case is skipped once isBusy is set
                                // above, so the angle is bounded here before it places the muzzle.
                                if (game.gunAngle >= 120.0f) {
                                    game.gunAngle = 120.0f;
                                }

                                if (game.gunAngle <= 0.0f) {
                                    game.gunAngle = 0.0f;
                                }

                                float cosT = (float) (50.0 * (Math.cos(Math.toRadians(game.gunAngle + 45)))
                                        - 50.0 * (Math.sin(Math.toRadians(game.gunAngle + 45))));
                                float sinT = (float) (50.0 * (Math.cos(Math.toRadians(game.gunAngle + 45)))
                                        + 50.0 * (Math.sin(Math.toRadians(game.gunAngle + 45))));

                                muzzleX = pivotX - cosT;
                                muzzleY = pivotY - sinT;

                                game.shots[0].posX = pivotX - cosT;
                                game.shots[0].posY = pivotY - sinT;

                                // Make world scroll left
                                game.scrollVelocity = -game.shots[0].width;
                                game.turnPhase = 0;

                                game.playHitSound();
                                // Change Gun state
                                game.gunState = 5;
                            }
                            break;

                        default:
                            break;
                    }

                    if (!game.isBusy) {
                        // Keep the gun angle within 0..120
                        if (game.gunAngle <= 0.0f) {
                            game.gunAngle = 0.0f;
                        }

                        if (game.gunAngle >= 120.0f) {
                            game.gunAngle = 120.0f;
                        }
                    }
                }

                break;

            // Next is marked 200 and back 100 on the press; on release next acts by position and
            // back only if it was pressed.
            case 15: // level complete
                if (type == 1) {
                    game.menuSelection = 0;

                    if (isTouching(toScreenX(-0.75f),
                            toScreenY(-0.80f),
                            game.playGameImages[0].getWidth() / 2, game.playGameImages[0].getHeight() / 2,
                            x, y, 0.05f)) {
                        game.menuSelection = 200;
                    }

                    // Back Button
                    if (isTouching(toScreenX(0.88f),
                            toScreenY(-0.80f),
                            game.backImages[0].getWidth() / 2, game.backImages[0].getHeight() / 2,
                            x, y, 0.05f)) {
                        game.menuSelection = 100;
                    }
                }

                if (type == 2) {
                    if (isTouching(toScreenX(-0.75f),
                            toScreenY(-0.80f),
                            game.playGameImages[0].getWidth() / 2, game.playGameImages[0].getHeight() / 2,
                            x, y, 0.05f)) {

                        // Level 10 has no next level, so the next button then does nothing;
                        // otherwise the following level is set up and entered through the intro
                        // pan (17).
                        if (game.levelId < 10) {
                            game.levelId++;
                            game.setupLevel();
                            GameConstants.stage = 17;
                        }
                    }

                    halfWidth = game.nextLevelImage.getWidth() / 2;
                    halfHeight = game.nextLevelImage.getHeight() / 2;
                    isTouching(toScreenX(-0.45f),
                            toScreenY(-0.70f),
                            halfWidth, halfHeight, x, y, 0.05f);

                    if (game.menuSelection == 100) {
                        GameConstants.stage = 3;
                    }

                    game.menuSelection = 0;
                }

                break;

            default:
                break;
        }
        return true;
    }

    /**
     * This runs once per frame. It moves the shot, scroll and animations, detects hits, and drives
     * the turn sequence through turnPhase and turnTicks.
     */
    public final void update() {
        // Any player exception is ignored so that missing sound never stops the game tick. A
        // started player refuses a new loop count, so it is set before the start.
        try {
            if (game.soundOff == 0) {
                if (GameConstants.stage != 4) {
                    game.bgSound.setLoopCount(-1); // Unlimited loops
                    game.bgSound.start();
                } else {
                    game.bgSound.stop();
                }
            } else {
                game.bgSound.stop();
            }
        } catch (Exception e) {
        }

        // Animations step only on every fourth call, so they run at a quarter of the tick rate.
        game.updateCount++;
        game.gunFrame = Math.abs(game.gunFrame % 12);

        if (game.updateCount % 4 == 0) {
            // verticalOffset cycles 0, 1, 2 with animFrame, but stays at 0 on levels 1 and 3 while
            // scrollX is above -100 and on levels 7 and 10 while it is below -200.
            game.verticalOffset = (byte) (game.animFrame % 3);
            if (game.scrollX > -100 && (game.levelId == 1 || game.levelId == 3)) {
                game.verticalOffset = 0;
            }
            if (game.scrollX < -200 && (game.levelId == 7 || game.levelId == 10)) {
                game.verticalOffset = 0;
            }

            game.animFrame++;
            // faceFrame holds on each multiple of 4: at faceFrame 4 tickCounter climbs from 1 to 5
            // over five steps without moving it, the sixth step resets the counter to 0 and moves
            // faceFrame to 5, and from there it rises by one each step until 8.
            if (game.faceFrame % 4 == 0 && game.tickCounter < 5) {
                game.tickCounter++;
            } else {
                game.tickCounter = 0;
            }
            if (game.tickCounter == 0) {
                game.faceFrame++;
            }
            // blastFrame counts up to 6 and holds there; a hit resets it to 0 to play the blast
            // again.
            if (game.blastFrame < 6) {
                game.blastFrame++;
            }
        }

        // Moving 2 per tick, the fish turns at the two bounds, travelling from one image width
        // beyond the left edge to levelWidth and back.
        if (game.fishX < -game.fishImages[0].getWidth()) {
            game.fishDirection = 2.0f;
        }
        if (game.fishX > game.levelWidth) {
            game.fishDirection = -2.0f;
        }

        game.fishX += game.fishDirection;

        // Ground and clouds move at a half and a quarter of the world's scroll to give depth.
        game.scrollX += game.scrollVelocity;
        game.groundShift += game.scrollVelocity / 2;
        game.cloudScrollX += game.scrollVelocity / 4;

        game.shots[0].posX += game.shots[0].width;
        game.shots[0].posY += game.shots[0].height;
        // Gravity adds 0.2 per tick to the downward speed only while shotPower is nonzero, so a
        // parked shot with zero power and zero velocity stays where it is.
        if (game.shotPower != 0) {
            game.shots[0].height += 0.2f; // gravity
        }

        // shotState 1 means the enemy's shot is flying and is tested only against player zones,
        // state 0 only against enemy zones; a zone is live while its state is 0. The test box is
        // raised 30 and grown by 10 from the zone, both sides are shifted by scrollX, and the
        // shot's half size is half the first bomb image's width.
        for (int m = 0; m < game.playerCount && game.shotState == 1; m++) {
            if (game.playerZones[m].state == 0
                    && overlaps(game.shots[0].posX + game.scrollX,
                    game.shots[0].posY, game.bombImages[0][0].getWidth() / 2,
                    game.playerZones[m].posX + game.scrollX,
                    game.playerZones[m].posY - 30.0f,
                    game.playerZones[m].width + 10.0f,
                    game.playerZones[m].height + 10.0f)) {
                boolean restart = false;
                game.blastX = game.playerZones[m].posX + game.scrollX;
                game.blastY = game.playerZones[m].posY;
                game.blastFrame = 0;
                game.playBlastSound();

                // The shot bounces back at a quarter of its x speed, the next live zone is looked
                // for from the highest index down, and the loop stops after one hit per tick.
                game.shots[0].width = -game.shots[0].width / 4;

                game.playerZones[m].state++;
                for (int i = game.playerCount - 1; i >= 0; i--) {
                    if (game.playerZones[i].state == 0) {
                        game.playerIndex = i;
                        restart = true;
                        break;
                    }
                }
                // With no live player zone left the game ends on the loss screen (14).
                if (!restart) {
                    GameConstants.stage = 14;
                }
                break;
            }
        }

        for (int m = 0; m < game.enemyCount && game.shotState == 0; m++) {
            if (game.enemyZones[m].state == 0 && overlaps(game.shots[0].posX
                    + game.scrollX, game.shots[0].posY,
                    game.bombImages[0][0].getWidth() / 2, game.enemyZones[m].posX
                            + game.scrollX, game.enemyZones[m].posY - 30.0f,
                    game.enemyZones[m].width + 10.0f, game.enemyZones[m].height + 10.0f)) {
                boolean restart = false;
                game.playBlastSound();
                game.blastX = game.enemyZones[m].posX + game.scrollX;
                game.blastY = game.enemyZones[m].posY;
                game.blastFrame = 0;
                game.score += (game.scoreLimit * 7) + 5;

                game.shots[0].width = -game.shots[0].width / 4;
                game.enemyZones[m].state++;
                for (int i = game.enemyCount - 1; i >= 0; i--) {
                    if (game.enemyZones[i].state == 0) {
                        game.enemyIndex = i;
                        restart = true;
                        break;
                    }
                }
                // Clearing every enemy saves the score and unlocked level, then shows level
                // complete (15), or stage 6 after level 10, which has no next level.
                if (!restart) {
                    if (game.levelId < 10) {
                        saveScore();
                        GameConstants.stage = 15;
                    } else {
                        saveScore();
                        GameConstants.stage = 6;
                    }
                }
                break;
            }
        }

        game.bubbleFrame++;

        // Hitting the ground ends the flight. turnPhase 1 means the player's shot landed and
        // the enemy replies next. turnPhase 2 means the enemy's shot landed and control
        // returns to the player.
        if (game.shots[0].posY > game.groundY && game.turnPhase == 0
                && GameConstants.stage != 17) {
            // Moving turnPhase away from 0 makes this branch run once per flight; bubbleX marks
            // where the shot came down.
            game.bubbleFrame = 0;
            game.bubbleX = game.shots[0].posX;
            if (game.shotState == 0) {
                game.scrollVelocity = 0.0f;
                game.turnPhase = 1;
            } else {
                game.scrollVelocity = 0.0f;
                game.turnPhase = 2;
            }
        }

        // The clamps at the end of update park scrollX 0.05 beyond whichever end of its range it
        // reaches, so this block runs once the scroll has reached an end, and turn phases 1 and 2
        // advance only here.
        if (game.scrollX < (640.0f - game.levelWidth)
                || game.scrollX > 0) {
            // During the intro pan (stage 17), reaching the left end starts play. Otherwise the
            // pan keeps moving at scrollSpeed.
            if (GameConstants.stage == 17) {
                if (game.scrollX > 0) {
                    GameConstants.stage = 7;
                    game.scrollVelocity = 0.0f;
                } else {
                    game.scrollVelocity = game.scrollSpeed;
                }
            } else {
                game.scrollVelocity = 0.0f;
            }

            // After the player's shot lands, the enemy aims on the first tick spent here and fires
            // on the sixth, the counter then starting again at 0; ticks 2 to 5 only wait.
            if (game.turnPhase == 1) {
                game.turnTicks++;
                System.out.println("mGR.Counter  =  " + game.turnTicks);
                if (game.turnTicks > 5) {
                    game.turnPhase = 0;
                    fireEnemyGun();
                    game.turnTicks = 0;
                } else if (game.turnTicks < 2) {
                    aimEnemyGun();
                }
            } else if (game.turnPhase == 2) {
                // When the enemy's shot has landed the turn passes straight back by resetting the
                // shot.
                game.turnPhase = 0;
                resetShot();
            }
        }

        // During stage 14, once scrollX is above -100, the world pans left at scrollSpeed only if
        // every player zone's state has reached 20.
        if (GameConstants.stage == 14
                && game.scrollX > -100) {
            boolean gameloss = true;
            for (int i = 0; i < game.playerCount; i++) {
                if (game.playerZones[i].state < 20) {
                    gameloss = false;
                    break;
                }
            }

            if (gameloss) {
                game.scrollVelocity = -game.scrollSpeed;
            }
        }

        // A shot beyond the left edge ends the turn, except on the end screens and during the
        // intro pan. The shot parks at x = -100, so outside those stages this runs on every idle
        // tick, holding the scroll at 0 until the next shot.
        if (game.shots[0].posX < 0.0f
                && GameConstants.stage != 15
                && GameConstants.stage != 14
                && GameConstants.stage != 17) {
            resetShot();
        }

        if (GameConstants.stage == 14
                && game.scrollX > game.levelWidth) {
            game.scrollVelocity = 0.0f;
        }

        // A shot leaving past the right end also hands the turn to the enemy but with a longer
        // wait: aim on the first tick and fire once turnTicks passes 20, on the 21st.
        if (game.shots[0].posX > game.levelWidth) {
            game.turnPhase = 3;
        }
        if (game.turnPhase == 3) {
            game.turnTicks++;

            if (game.turnTicks > 20) {
                game.turnPhase = 0;
                System.out.println("11111111111111111111111");
                fireEnemyGun();
                game.turnTicks = 0;
            } else if (game.turnTicks < 2) {
                System.out.println("222222222222222222222222");
                aimEnemyGun();
            }
        }
        // The predicted next position is tested so the scroll stops at an end, and scrollX is set
        // 0.05 past that end so the end-of-range test earlier in update sees it on the next tick.
        if (game.scrollVelocity < 0
                && game.scrollX + game.scrollVelocity < (640.0f - game.levelWidth)) {
            game.scrollVelocity = 0.0f;
            game.scrollX = (640.0f - game.levelWidth) - 0.05f;
        }
        if (game.scrollVelocity > 0 && game.scrollX + game.scrollVelocity > 0) {
            game.scrollVelocity = 0.0f;
            game.scrollX = 0.05f;
        }
    }

    /**
     * Stores the score only when it beats the stored one, and the next level number only when it
     * is higher than the stored one, each as the decimal text of the number in record 1; a failed
     * write is ignored. Clearing level 4, for example, stores 5 if fewer were unlocked.
     * unlockedLevels is then read back so the level menu gate uses the stored value.
     */
    private void saveScore() {
        if (game.score > game.store.loadScore()) {
            byte[] data = String.valueOf(game.score).getBytes();
            try {
                game.store.scoreStore.setRecord(1, data, 0, data.length);
            } catch (Exception e) {
            }
        }

        levelRecord = game.levelId;
        levelRecord++;
        if (levelRecord > game.store.loadLevel()) {
            byte[] data = String.valueOf(levelRecord).getBytes();
            try {
                game.store.levelStore.setRecord(1, data, 0, data.length);
            } catch (Exception e) {
            }
        }

        game.unlockedLevels = game.store.loadLevel();
    }

    /**
     * Ends a turn and returns control to the player: isBusy false lets the next touch aim, the
     * world and both parallax layers go back to 0, shotState 0 makes hits test enemies, and the
     * shot is parked off-screen at (-100, -100) with no speed.
     */
    private void resetShot() {
        game.isBusy = false;
        game.scrollX = 0.0f;
        game.groundShift = 0.0f;
        game.cloudScrollX = 0.0f;
        game.shotPower = 0;
        game.scrollVelocity = 0.0f;
        game.shotState = 0;
        game.shots[0].height = game.shots[0].width = 0.0f;
        game.shots[0].posX = game.shots[0].posY = -100;
    }

    /**
     * Places the enemy's shot 50 left of the current enemy and 60 above the ground with no speed,
     * and sets shotState so it is tested against players. The angle is atan2(-Y, -X) with X from
     * 40 to 44 and Y from 10 to 12, up and to the left. With X 40 and Y 10 it is about 0.245 - pi,
     * near -166 degrees, and gunFrame becomes |((-166 - 270) / 5) % 12|, about |-87.2 % 12| = 3.2,
     * stored as 3.
     */
    private void aimEnemyGun() {
        game.shotState = 1;
        game.shotPower = 0.0f;
        game.shots[0].width = game.shots[0].height = 0.0f;
        game.shots[0].posX = game.enemyZones[game.enemyIndex].posX - 50;
        game.shots[0].posY = game.groundY - 60;

        int X = Math.abs(game.random.nextInt()) % 5 + 40;
        int Y = Math.abs(game.random.nextInt()) % 3 + 10;

        game.enemyGunAngle = (float) atan2(game.shots[0].posY - Y
                - game.shots[0].posY, game.shots[0].posX - X
                - game.shots[0].posX);

        game.gunFrame = (int) Math.abs(((Math.toDegrees(game.enemyGunAngle) - 270) / 5) % 12);

        game.playHitSound();
    }

    /**
     * Launches the shot placed by aimEnemyGun along enemyGunAngle with speed shotPower; for -166
     * degrees and power 8 the velocity is about (-7.8, -1.9), left and up. The scroll starts at
     * its lowest value, 640 - levelWidth, and moves opposite to the x speed to follow. If the
     * level has already ended (stage 15 or 6) the shot is parked instead and the view pans at
     * scrollSpeed.
     */
    private void fireEnemyGun() {
        game.boxHit = false;
        game.fallSpeed = -20;
        // The power used is the old enemyPower, which is then raised, so each enemy shot is
        // stronger by 1.
        game.shotPower = game.enemyPower++;

        game.shots[0].width = (float) (game.shotPower * Math
                .cos(game.enemyGunAngle));
        game.shots[0].height = (float) (game.shotPower * Math
                .sin(game.enemyGunAngle));
        game.scrollVelocity = -game.shots[0].width;
        game.scrollX = 640.0f - game.levelWidth;

        game.shots[0].posX = game.shots[0].posX - 20;
        game.shots[0].posY = game.shots[0].posY - 10;

        if (GameConstants.stage == 15
                || GameConstants.stage == 6) {
            game.scrollVelocity = game.scrollSpeed;
            game.shots[0].height = game.shots[0].width = 0.0f;
            game.shots[0].posX = game.shots[0].posY = -100;
        }
    }

    /**
     * Shows the pressed image while the back button is selected (100).
     */
    final void drawBackButton(Graphics g) {
        drawAt(g, game.backImages[(game.menuSelection == 100) ? 1 : 0], 0.88f,
                -0.80f);
    }

    /**
     * Tests whether the touch lies in a box centred on (posX, posY) in pixels, reaching each half
     * size plus deviate on either side, edges included. With centre 225 and half width 20, x from
     * 205 to 245 counts, widened by the margin.
     */
    private static boolean isTouching(final float posX, final float posY,
                                      final float touchAreaWidth,
                                      final float touchAreaHeight, final float touchX,
                                      final float touchY, final float deviate) {

        boolean touched = false;
        boolean xTrue = false;
        boolean yTrue = false;

        if (Math.abs(touchX - posX) <= touchAreaWidth + deviate) {
            xTrue = true;
        }

        if (Math.abs(touchY - posY) <= touchAreaHeight + deviate) {
            yTrue = true;
        }

        if (xTrue && yTrue) {
            touched = true;
        }

        return touched;
    }

    /**
     * Maps -1 to the left edge and 1 to scaledWidth, truncating; with scaledWidth 240, 0.88 gives
     * 1.88 * 240 / 2 = 225.6, stored as 225.
     */
    private int toScreenX(float posX) {
        return (int) ((posX + 1.0f) * game.scaledWidth / 2.0f);
    }

    /**
     * Flips y so 1 is the top row and -1 is scaledHeight; with height 320, -0.80 gives 1.8 * 160 =
     * 288.
     */
    private int toScreenY(float posY) {
        return (int) ((1.0f - posY) * game.scaledHeight / 2.0f);
    }

    /**
     * shotHalfSize is the shot's half size. The box spans from boxX to boxX + boxWidth, and
     * likewise for Y. The shot overlaps when its centre is within the box's half extent plus that
     * half size on both axes.
     */
    static boolean overlaps(float shotX, float shotY,
                            float shotHalfSize, float boxX, float boxY,
                            float boxWidth, float boxHeight) {
        boolean overlaps = false;
        boolean xTrue = false;
        boolean yTrue = false;

        // For example a box at x 100 with width 40 has its centre at 120, and a shot of half size
        // 8 overlaps on x anywhere from 92 to 148.
        if (Math.abs(shotX - (boxX + boxWidth / 2))
                <= boxWidth / 2 + shotHalfSize) {
            xTrue = true;
        }

        if (Math.abs(shotY - (boxY + boxHeight / 2))
                <= boxHeight / 2 + shotHalfSize) {

            yTrue = true;
        }

        if (xTrue && yTrue) {
            overlaps = true;
        }

        return overlaps;
    }

    /**
     * Cuts each decimal digit from a strip of ten equal glyphs for 0 to 9 by index and places them
     * left to right one glyph width apart from the converted start point, each centred on its
     * spot. With a 100-pixel strip, 42 draws the region at x 40, then the one at x 20 ten pixels
     * further right.
     */
    final void drawNumber(Graphics g, int number, float posX, float posY) {
        String digits = String.valueOf(number);
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(i) - '0';

            g.drawRegion(game.fontStripImage,
                    (digit * game.fontStripImage.getWidth() / 10), 0,
                    game.fontStripImage.getWidth() / 10, game.fontStripImage.getHeight(),
                    Sprite.TRANS_NONE,
                    toScreenX(posX) + (i * game.fontStripImage.getWidth() / 10),
                    toScreenY(posY), Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public GameView() {
    }

    // Rational approximation of atan on the reduced range
    private static double atanPoly(double a) {
        // The ratio depends only on a squared and is then multiplied by a, so the result is odd in
        // a and atanPoly(0) is 0.
        double q;
        q = a * a;
        return ((((q * 16.15364129822302 + 268.42548195503974) * q + 1153.029351540485)
                * q + 1780.406316433197) * q + 896.7859740366387)
                / (((((q + 58.95697050844462) * q + 536.2653740312153)
                * q + 1666.7838148816338) * q + 2079.33497444541) * q + 896.7859740366387) * a;
    }


    /**
     * For a non-negative ratio, picks one of three bands so atanPoly only sees small arguments:
     * below the first threshold directly, above the second as pi/2 minus the angle of 1/a, and in
     * between as pi/4 plus the angle of (a - 1)/(a + 1). For example a = 1 gives pi/4 +
     * atanPoly(0) = pi/4, and a = 4 gives pi/2 - atanPoly(0.25). atan2 only passes values of zero
     * or more.
     */
    private static double atanReduced(double a) {
        if (a < 0.41421356237309503) {
            return atanPoly(a);
        }
        if (a > 2.414213562373095) {
            return Math.PI / 2.0 - atanPoly(1.0 / a);
        }
        return Math.PI / 4.0 + atanPoly((a - 1.0) / (a + 1.0));
    }

    /**
     * Returns the angle of the vector with a as y and b as x, from -pi to pi. When b is zero or
     * too small to change a, it returns plus or minus pi/2 by the sign of a. Otherwise the
     * absolute ratio goes through atanReduced with its sign restored, and for b below 0 the angle
     * moves by half a turn into the left half. For a = -10 and b = -40, q is atanReduced(0.25),
     * about 0.245, and becomes 0.245 - pi, about -2.897.
     */
    private static double atan2(double a, double b) {
        double q;
        if ((a + b) == a) {
            if (a >= 0.0) {
                return Math.PI / 2.0;
            } else {
                return -Math.PI / 2.0;
            }
        }
        q = a / b;
        if (q > 0.0) {
            q = atanReduced(q);
        } else {
            q = -atanReduced(-q);
        }
        if (b < 0) {
            if (q <= 0.0) {
                q += Math.PI;
            } else {
                q -= Math.PI;
            }
        }
        return q;
    }
}
