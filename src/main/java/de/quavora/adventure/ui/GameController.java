/*
 * Contract through which SceneController hands the sound, player and scene services to each newly
 * loaded controller; the player setter does nothing by default.
 */
package de.quavora.adventure.ui;

import de.quavora.adventure.game.audio.SoundController;
import de.quavora.adventure.game.player.PlayerController;

public interface GameController {
    void setSoundController(SoundController soundController);
    default void setPlayerController(PlayerController playerController) {}
    void setSceneController(SceneController sceneController);
}
