/*
 * Loads an FXML view and, if its controller implements GameController, hands it the shared sound
 * and player services plus this navigator. It then wraps the root in a new Scene with the game
 * stylesheet and puts that scene on the single stage. The services are set only after load
 * returns, so a controller's initialize method runs before they arrive and cannot use them there.
 */
package de.quavora.adventure.ui;

import de.quavora.adventure.game.audio.SoundController;
import de.quavora.adventure.game.player.PlayerController;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Zentrale Navigation zwischen FXML-Szenen und Injektion der Game-Services in Controller.
 */
public class SceneController {
    private static final Logger LOGGER = Logger.getLogger(SceneController.class.getName());

    private final Stage mainStage;
    private final SoundController soundController;
    private final PlayerController playerController;

    /**
     * Erzeugt einen SceneController mit Zugriff auf Stage und Game-Services.
     */
    public SceneController(Stage stage, SoundController soundController, PlayerController playerController) {
        this.mainStage = stage;
        this.soundController = soundController;
        this.playerController = playerController;
    }

    /**
     * Lädt eine neue Szene, injiziert Dependencies und setzt Titel.
     */
    public void setScene(String fxmlPath, String title) {
        try {
            FXMLLoader loader = new FXMLLoader(SceneController.class.getResource(fxmlPath));
            Parent root = loader.load();

            Object controller = loader.getController();

            // Controllers that do not implement GameController get nothing injected, and neither
            // does FXML without a controller, where the result is null.
            if (controller instanceof GameController gameController) {
                gameController.setSoundController(soundController);
                gameController.setPlayerController(playerController);
                gameController.setSceneController(this);
            }

            Scene scene = new Scene(root);
            scene.getStylesheets().add(
                    Objects.requireNonNull(SceneController.class.getResource("/css/game.css")).toExternalForm()
            );

            mainStage.setTitle(title);
            mainStage.setScene(scene);
        } catch (IOException exception) {
            // If loading fails, the stage keeps its current scene and title. A missing stylesheet
            // throws a NullPointerException, which this catch does not handle.
            LOGGER.log(Level.SEVERE, "Fehler beim Laden der Szene: " + fxmlPath, exception);
        }
    }
}
