/*
 * Cycles an ImageView through a fixed array of images with an endlessly repeating Timeline. Each
 * call to play rebuilds the timeline, and stop halts and discards it.
 */
package de.quavora.adventure.game.animation;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

/**
 * Spielt Sprite-Animationen in JavaFX.
 */
public class SpriteAnimation {

    private final ImageView view;
    private final Image[] frames;
    private final Duration frameDuration;
    /**
     * This is null while stopped, and play calls stop first, so one instance never runs two
     * timelines.
     */
    private Timeline timeline;

    public SpriteAnimation(ImageView view, Image[] frames, Duration frameDuration) {
        this.view = view;
        this.frames = frames;
        this.frameDuration = frameDuration;
    }

    /** Startet die Animation. */
    public void play() {
        stop();
        timeline = new Timeline();

        // With 4 frames of 100 ms each, the images switch at 0, 100, 200 and 300 ms. The loop
        // copies i into index so the lambda can capture it.
        for (int i = 0; i < frames.length; i++) {
            int index = i;
            KeyFrame keyFrame = new KeyFrame(
                    frameDuration.multiply(i),
                    event -> view.setImage(frames[index])
            );
            timeline.getKeyFrames().add(keyFrame);
        }
        // der letzte Frame bleibt eine Frame-Dauer stehen, bevor der Zyklus neu beginnt
        timeline.getKeyFrames().add(new KeyFrame(frameDuration.multiply(frames.length)));
        // The animation runs until stop is called.
        timeline.setCycleCount(Animation.INDEFINITE);
        timeline.play();
    }

    /** Stoppt die Animation. */
    public void stop() {
        if (timeline != null) {
            timeline.stop();
            timeline = null;
        }
    }
}
