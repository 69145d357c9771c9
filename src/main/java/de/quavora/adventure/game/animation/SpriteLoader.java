package de.quavora.adventure.game.animation;

import java.util.Objects;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

/**
 * Lädt Sprite-Frames aus Sheets und liefert typische Bewegungszustände.
 */
public class SpriteLoader {

    /** Basis-Pfad zu den Sprite-Ressourcen. */
    private final String basePath;

    /**
     * Erzeugt einen Loader für einen Basis-Pfad.
     *
     * @param basePath Ressourcenpfad
     */
    public SpriteLoader(String basePath) {
        // Used by plain concatenation, so it must end with a separator: "/sprites/hero/" gives
        // "/sprites/hero/walk-up.png".
        this.basePath = basePath;
    }

    /** Lädt die Frames für Bewegung nach oben. */
    public Image[] loadWalkUpFrames() {
        // Each direction uses four 32 x 32 frames from a single row.
        return loadFrames("walk-up.png", 4, 32, 32);
    }

    /** Lädt die Frames für Bewegung nach unten. */
    public Image[] loadWalkDownFrames() {
        return loadFrames("walk-down.png", 4, 32, 32);
    }

    /** Lädt die Frames für Bewegung nach links. */
    public Image[] loadWalkLeftFrames() {
        return loadFrames("walk-left.png", 4, 32, 32);
    }

    /** Lädt die Frames für Bewegung nach rechts. */
    public Image[] loadWalkRightFrames() {
        return loadFrames("walk-right.png", 4, 32, 32);
    }

    /** Lädt ein statisches Bild, wenn keine Bewegung stattfindet. */
    public Image loadIdleFrame() {
        // A missing resource throws a NullPointerException here instead of producing an empty
        // image.
        return new Image(Objects.requireNonNull(getClass().getResourceAsStream(basePath + "idle.png")));
    }

    /**
     * Schneidet aus einem Sprite-Sheet einzelne Frames aus.
     *
     * @param spriteSheet Dateiname des Sprite-Sheets
     * @param frameCount  Anzahl der Frames
     * @param width       Framebreite
     * @param height      Frame Höhe
     * @return Array mit Frames
     */
    private Image[] loadFrames(String spriteSheet, int frameCount, int width, int height) {
        Image sheet = new Image(Objects.requireNonNull(getClass().getResourceAsStream(basePath + spriteSheet)));
        Image[] frames = new Image[frameCount];

        for (int i = 0; i < frameCount; i++) {
            // Frames are cut left to right from the top row at x = i * width; for 4 frames of 32
            // px that is x = 0, 32, 64 and 96, so the sheet must be at least 128 px wide and 32 px
            // high.
            frames[i] = new WritableImage(
                    sheet.getPixelReader(),
                    i * width,
                    0,
                    width,
                    height
            );
        }
        return frames;
    }
}
