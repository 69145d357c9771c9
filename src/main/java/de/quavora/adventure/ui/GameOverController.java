/*
 * Runs the end sequence. On FXML initialization it fills in the credits text and the logo. It then
 * waits until the view sits in a scene with a window before it scrolls the credits upward. When
 * the scroll ends, a five-second pause leads into a two-second fade-out of the credits, and that
 * fade-out then fades in the end text, logo, logo caption and restart label together. Every step
 * starts from the previous one's onFinished handler, so the stages always run in this order.
 * Restart reloads the bedroom through the injected SceneController, and the start theme begins as
 * soon as the sound service arrives.
 */
package de.quavora.adventure.ui;

import de.quavora.adventure.game.audio.SoundController;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.logging.Logger;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Steuert die Credits-/Endszene des Spiels inklusive Endlogo, Text und Neustart.
 */
public class GameOverController implements GameController {
    @FXML
    private VBox creditsContainer;
    @FXML
    private VBox endContainer;
    @FXML
    private StackPane creditsStack;
    @FXML
    private Text endLogoText;
    @FXML
    private Text creditsText;
    @FXML
    private Text endText;
    @FXML
    private ImageView endLogo;
    @FXML
    private Label restartLabel;

    /**
     * Filled by SceneController.setScene after loading; it stays null if the view is loaded any
     * other way, which onRestartClicked checks for.
     */
    private SceneController sceneController;
    private static final Logger LOGGER = Logger.getLogger(GameOverController.class.getName());

    /**
     * Initialisiert die Controller-Ansicht, lädt Credits und Logo und startet das Scrollen, sobald ein Fenster vorhanden ist.
     */
    @FXML
    public void initialize() {
        loadCredits();
        loadEndLogo();

        // The scroll reads node heights, so it is started from the window listener and not here;
        // before the view is in a scene with a window, creditsStack and creditsContainer have no
        // laid-out size.
        creditsContainer.sceneProperty().addListener((obs, oldScene, newScene) -> {
            if (newScene != null) {
                newScene.windowProperty().addListener((obsWin, oldWin, newWin) -> {
                    if (newWin != null) {
                        startCreditScroll();
                    }
                });
            }
        });
    }

    /**
     * Startet das Spiel im Schlafzimmer neu.
     */
    @FXML
    private void onRestartClicked() {
        if (sceneController != null) {
            sceneController.setScene("/ui/rooms/bedroom.fxml", "Who Am I - Schlafzimmer");
        } else {
            LOGGER.warning("SceneController ist null – Neustart nicht möglich!");
        }
    }

    /* =========================
       Credits laden
       ========================= */

    /**
     * Lädt den Credits-Text aus /credits/credits.txt und zeigt ihn im Scroll-Text an.
     */
    private void loadCredits() {
        // try-with-resources closes the stream. A missing resource returns null rather than
        // throwing, so that case gets its own placeholder text.
        try (InputStream is = getClass().getResourceAsStream("/credits/credits.txt")) {
            if (is != null) {
                // Decoded explicitly as UTF-8, so non-ASCII characters in the credits file come
                // out right whatever the platform default is.
                String credits = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                creditsText.setText(credits);
            } else {
                creditsText.setText("Credits-Datei nicht gefunden!");
                LOGGER.warning("Credits-Datei nicht gefunden!");
            }
        } catch (IOException e) {
            creditsText.setText("Fehler beim Laden der Credits!");
            LOGGER.severe("Fehler beim Laden der credits.txt: " + e.getMessage());
        }
    }

    /**
     * Lädt das statische Endlogo ein.
     */
    private void loadEndLogo() {
        try {
            // requireNonNull turns a missing image resource into a NullPointerException, which the
            // broad catch logs; the ImageView then stays empty.
            Image logo = new Image(Objects.requireNonNull(
                    getClass().getResourceAsStream("/images/credits/pixel-medien-white.png")
            ));
            endLogo.setImage(logo);
        } catch (Exception e) {
            LOGGER.warning("Endlogo konnte nicht geladen werden: " + e.getMessage());
        }
    }

    /* =========================
       Animationen
       ========================= */

    /**
     * Startet die Scroll-Animation der Credits von unten nach oben.
     */
    private void startCreditScroll() {
        // Measuring is deferred with runLater, so the heights are read after the work already
        // queued on the FX thread.
        Platform.runLater(() -> {
            double sceneHeight = creditsStack.getHeight();
            double creditsHeight = creditsContainer.getBoundsInParent().getHeight();
            creditsContainer.setTranslateY(sceneHeight);
            // The container starts just below the visible area and stops when its bottom meets the
            // stack's bottom; a 600 px stack and 1400 px credits give a start of 600 and a target
            // of -800.
            double targetY = -creditsHeight + sceneHeight;
            double scrollSpeed = 50;
            // The duration is distance divided by 50. With the example above, 600 + 1400 = 2000
            // gives 40 seconds for the move from 600 to -800.
            double distance = sceneHeight + creditsHeight;
            double durationSeconds = distance / scrollSpeed;
            TranslateTransition scroll = new TranslateTransition(Duration.seconds(durationSeconds), creditsContainer);
            scroll.setFromY(sceneHeight);
            scroll.setToY(targetY);
            // Linear interpolation keeps the scroll at a constant speed instead of easing in and
            // out.
            scroll.setInterpolator(Interpolator.LINEAR);
            scroll.setOnFinished(event -> {
                PauseTransition pause = new PauseTransition(Duration.seconds(5));
                pause.setOnFinished(e -> fadeOutCredits());
                pause.play();
            });
            scroll.play();
        });
    }

    /**
     * Blendet die Credits aus und bereitet den End-Screen vor.
     */
    private void fadeOutCredits() {
        // The end container becomes visible before the fade, but its children are set to opacity 0
        // so nothing shows until showEndScreen fades them in.
        endContainer.setVisible(true);
        endText.setOpacity(0);
        endLogo.setOpacity(0);
        endLogoText.setOpacity(0);
        restartLabel.setOpacity(0);
        FadeTransition fade = new FadeTransition(Duration.seconds(2), creditsContainer);
        fade.setFromValue(1.0);
        fade.setToValue(0.0);
        // The end screen starts only once the credits are fully transparent.
        fade.setOnFinished(e -> showEndScreen());
        fade.play();
    }

    /**
     * Zeigt End-Text, Endlogo und Neustart-Hinweis mit Einblend-Animation an.
     */
    private void showEndScreen() {
        endText.setVisible(true);
        endLogo.setVisible(true);
        endLogoText.setVisible(true);
        restartLabel.setVisible(true);

        FadeTransition textFade = new FadeTransition(Duration.seconds(2), endText);
        textFade.setFromValue(0);
        textFade.setToValue(1);

        FadeTransition logoFade = new FadeTransition(Duration.seconds(2), endLogo);
        logoFade.setFromValue(0);
        logoFade.setToValue(1);

        FadeTransition restartFade = new FadeTransition(Duration.seconds(2), restartLabel);
        restartFade.setFromValue(0);
        restartFade.setToValue(1);

        FadeTransition logoTextFade = new FadeTransition(Duration.seconds(2), endLogoText);
        logoTextFade.setFromValue(0);
        logoTextFade.setToValue(1);

        // All four fades last two seconds and run in parallel, so the end elements appear
        // together.
        ParallelTransition pt = new ParallelTransition(textFade, logoFade, restartFade, logoTextFade);
        pt.play();
    }

    /* =========================
       SoundController setzen
       ========================= */

    /**
     * Startet die Background-Musik.
     */
    @Override
    public void setSoundController(SoundController soundController) {
        // The sound service is not stored; it is used once, at injection time inside
        // SceneController.setScene, to start the looping start theme.
        soundController.playMusic("start-theme.mp3", true);
    }

    @Override
    public void setSceneController(SceneController sceneController) {
        this.sceneController = sceneController;
    }
}
