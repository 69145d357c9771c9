/*
 * Starts the JavaFX application: start creates one SoundController and builds a SceneController
 * around the stage, that sound controller and a PlayerController. It then loads the game font from
 * the classpath, shows the start scene, fixes the window size and finally starts the start music.
 * The scene controller and the closing music call share the same sound controller instance. Each
 * later step catches and logs its own failure instead of aborting the launch.
 */
package de.quavora.adventure;

import de.quavora.adventure.game.audio.SoundController;
import de.quavora.adventure.game.player.Player;
import de.quavora.adventure.game.player.PlayerController;
import de.quavora.adventure.ui.SceneController;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.scene.image.ImageView;
import javafx.scene.text.Font;
import javafx.stage.Stage;

/**
 * Haupteinstieg der Anwendung.
 *
 * Verantwortlichkeiten:
 * - erzeugt Laufzeitkomponenten
 * - laedt globale Ressourcen
 * - zeigt Startdialog und Startmusik
 */
public class Main extends Application {
    private static final Logger LOGGER = Logger.getLogger(Main.class.getName());

    /** Pfad zur lokalen Game-Font im Classpath. */
    private static final String GAME_FONT_PATH = "/fonts/PressStart2P-Regular.ttf";
    private static final double GAME_FONT_SIZE = 14.0;

    /** Pfad zur Startszene. */
    private static final String START_SCENE_PATH = "/ui/start.fxml";

    /** Titel für das Start-Fenster. */
    private static final String START_WINDOW_TITLE = "Who Am I - Start";

    /** Startmusik für das Hauptmenü. */
    private static final String START_MUSIC = "start-theme.mp3";

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) {
        SoundController soundController = new SoundController();
        SceneController sceneController = createSceneController(stage, soundController);

        // The font is loaded before the start scene so that it is registered when the scene is
        // built, and try-with-resources closes the stream on every path.
        try (InputStream fontStream = getClass().getResourceAsStream(GAME_FONT_PATH)) {
            if (fontStream == null) {
                LOGGER.warning(() -> "Game Font nicht gefunden unter: " + GAME_FONT_PATH);
                return;
            }
            Font.loadFont(fontStream, GAME_FONT_SIZE);
            LOGGER.info(() -> "Game Font erfolgreich geladen.");
        } catch (IOException exception) {
            LOGGER.log(Level.WARNING, "Fehler beim Laden der Game Font", exception);
        }

        // A failure while loading the scene is only logged, so the window is still sized and
        // shown.
        try {
            sceneController.setScene(START_SCENE_PATH, START_WINDOW_TITLE);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Fehler beim Laden der Startszene", exception);
        }

        // The size is set to 1024 by 760 after the scene is set, and the user cannot change it.
        stage.setResizable(false);
        stage.setWidth(1024);
        stage.setHeight(760);
        if (!stage.isShowing()) {
            stage.show();
        }

        // The music starts last, once the window is visible, and a failure only logs a warning.
        try {
            soundController.playMusic(START_MUSIC, true);
        } catch (Exception exception) {
            LOGGER.log(Level.WARNING, "Fehler beim Starten der Musik", exception);
        }
    }

    /**
     * Erstellt den SceneController mit allen benötigten Services.
     *
     * @param stage           Hauptfenster
     * @param soundController Sound-Service
     * @return konfigurierten SceneController
     */
    private static SceneController createSceneController(Stage stage, SoundController soundController) {
        // The player gets the name "Held", an empty ImageView and null as its third argument, and
        // is reached only through the PlayerController.
        ImageView dummyAvatar = new ImageView();
        Player player = new Player("Held", dummyAvatar, null);
        PlayerController playerController = new PlayerController(player);
        return new SceneController(stage, soundController, playerController);
    }
}
