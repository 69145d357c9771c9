package de.quavora.adventure.ui;

import de.quavora.adventure.game.audio.SoundController;

import javafx.fxml.FXML;
import javafx.scene.input.MouseEvent;

/**
 * Steuert den Startbildschirm und wechselt per Klick in das Schlafzimmer.
 */
public class StartController implements GameController {
    private SceneController sceneController;

    /**
     * Beendet den Start-Screen und lädt das Schlafzimmer.
     */
    @FXML
    public void onStartClicked(MouseEvent event) {
        // This needs the scene controller injected by SceneController.setScene. Loading this view
        // any other way leaves it null.
        sceneController.setScene("/ui/rooms/bedroom.fxml", "Who Am I - Schlafzimmer");
    }

    /**
     * Startet die Hintergrundmusik.
     */
    @Override
    public void setSoundController(SoundController soundController) {
        // Only starts the looping start theme; the sound controller is not kept.
        soundController.playMusic("start-theme.mp3", true);
    }

    @Override
    public void setSceneController(SceneController sceneController) {
        this.sceneController = sceneController;
    }
}
