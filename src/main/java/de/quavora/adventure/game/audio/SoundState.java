package de.quavora.adventure.game.audio;

/**
 * Einfaches Enum, um den aktuellen Zustand der Musik nach außen zu geben.
 */
public enum SoundState {
    /**
     * STOPPED also covers a finished non-looping track whose player still exists.
     */
    STOPPED, PLAYING, PAUSED
}
