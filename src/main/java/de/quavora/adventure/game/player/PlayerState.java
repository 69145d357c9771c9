package de.quavora.adventure.game.player;

/**
 * Mögliche Zustände des Spielers für Animationen.
 */
public enum PlayerState {
    /**
     * IDLE shows a still frame; the four directions play walk animations.
     */
    UP, DOWN, LEFT, RIGHT, IDLE
}
