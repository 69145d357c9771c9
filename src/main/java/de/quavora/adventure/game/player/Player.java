/*
 * Keeps the player's position, movement target and speed, and mirrors each position change into
 * the avatar's layout. Changing the state stops the running walk animation and either starts the
 * one for the new direction or shows a still idle frame. The foot bounds let a collision check
 * test a shifted box before setPosition commits the move.
 */
package de.quavora.adventure.game.player;

import de.quavora.adventure.game.animation.SpriteAnimation;
import de.quavora.adventure.game.animation.SpriteLoader;

import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * Datencontainer für den Spieler (Position, Geschwindigkeit, aktuelle Richtung).
 */
public class Player {

    private final String name;
    private final ImageView avatar;
    private final Rectangle hitbox;

    private double x, y;
    private double targetX, targetY;
    /**
     * setSpeed ignores zero and negative values, so speed stays above zero.
     */
    private double speed = 1.0;

    private final SpriteLoader loader = new SpriteLoader("/images/player/");
    private final SpriteAnimation walkUpAnimation;
    private final SpriteAnimation walkDownAnimation;
    private final SpriteAnimation walkLeftAnimation;
    private final SpriteAnimation walkRightAnimation;

    private SpriteAnimation currentAnimation;
    /**
     * Starts as IDLE, so a first IDLE request changes nothing; writing this field directly skips
     * the sprite switch.
     */
    public PlayerState currentState = PlayerState.IDLE;

    public Player(String name, ImageView avatar, Rectangle hitbox) {
        this.name = name;
        this.avatar = avatar;
        this.hitbox = hitbox;

        // Without an avatar, x and y stay at 0.
        if (avatar != null) {
            this.x = avatar.getLayoutX();
            this.y = avatar.getLayoutY();
        }

        // Animationen vorbereiten
        walkUpAnimation = new SpriteAnimation(avatar, loader.loadWalkUpFrames(), Duration.millis(150));
        // All four directions are built with the same 150 ms duration.
        walkDownAnimation = new SpriteAnimation(avatar, loader.loadWalkDownFrames(), Duration.millis(150));
        walkLeftAnimation = new SpriteAnimation(avatar, loader.loadWalkLeftFrames(), Duration.millis(150));
        walkRightAnimation = new SpriteAnimation(avatar, loader.loadWalkRightFrames(), Duration.millis(150));
    }

    // --- Animations-Helfer ---
    private void updateSpriteForState(PlayerState state) {
        // Stopping the old animation first keeps at most one walk animation running.
        if (currentAnimation != null) {
            currentAnimation.stop();
        }

        switch (state) {
            case UP -> {
                currentAnimation = walkUpAnimation;
                currentAnimation.play();
            }
            case DOWN -> {
                currentAnimation = walkDownAnimation;
                currentAnimation.play();
            }
            case LEFT -> {
                currentAnimation = walkLeftAnimation;
                currentAnimation.play();
            }
            case RIGHT -> {
                currentAnimation = walkRightAnimation;
                currentAnimation.play();
            }
            // IDLE shows a single loaded frame, and the null here means the next switch has
            // nothing to stop.
            case IDLE -> {
                avatar.setImage(loader.loadIdleFrame());
                currentAnimation = null;
            }
        }
    }

    // --- Getter & Setter ---

    public String getName() {
        return name;
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getSpeed() {
        return speed;
    }

    public PlayerState getCurrentState() {
        return currentState;
    }

    public Bounds getFootBounds() {
        // Read from the hitbox node, so it does not depend on the avatar's size.
        return hitbox.getBoundsInParent();
    }
    
    /**
     * Built from the avatar's layout, not x and y: with a 100x100 fit size at (200,300) and offset
     * (1,0), the box is x=231, y=360, 40 wide and 20 high.
     */
    public Bounds getFootBounds(double offsetX, double offsetY) {
        return new BoundingBox(
                avatar.getLayoutX() + offsetX + avatar.getFitWidth() * 0.3,
                avatar.getLayoutY() + offsetY + avatar.getFitHeight() * 0.6,
                avatar.getFitWidth() * 0.4,
                avatar.getFitHeight() * 0.2
        );
    }

    public void setPosition(double x, double y) {
        // Fields and avatar layout are kept equal, so foot bounds follow each move.
        this.x = x;
        this.y = y;
        if (avatar != null) {
            avatar.setLayoutX(x);
            avatar.setLayoutY(y);
        }
    }

    public void setTarget(double targetX, double targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public void setSpeed(double speed) {
        if (speed > 0) this.speed = speed;
    }

    public void setCurrentState(PlayerState state) {
        // Skipping an unchanged state avoids restarting the animation on each call.
        if (this.currentState != state) {
            this.currentState = state;
            updateSpriteForState(state);
        }
    }
}
