package de.quavora.adventure.ui;

import static de.quavora.adventure.FxTestSupport.click;
import static de.quavora.adventure.FxTestSupport.clickLink;
import static de.quavora.adventure.FxTestSupport.enterBedroom;
import static de.quavora.adventure.FxTestSupport.lookup;
import static de.quavora.adventure.FxTestSupport.onFx;
import static de.quavora.adventure.FxTestSupport.runFx;
import static de.quavora.adventure.FxTestSupport.startGame;
import static de.quavora.adventure.FxTestSupport.textOf;
import static de.quavora.adventure.FxTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quavora.adventure.FxTestSupport;
import de.quavora.adventure.game.audio.SoundController;
import de.quavora.adventure.game.audio.SoundState;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

/**
 * Jobs 3, 10 und 11: liegenbleiben, Credits und Neustart.
 */
class GameOverControllerTest {
    /**
     * Every test must assign this, since close() uses it after each test.
     */
    private Stage stage;

    @BeforeAll
    static void startToolkit() throws InterruptedException {
        FxTestSupport.startToolkit();
    }

    @AfterEach
    void close() throws Exception {
        runFx(stage::close);
    }

    /** Zeigt die Credits auf der Spiel-Stage, wie der SceneController des Spiels sie lädt. */
    private SoundController showCredits() throws Exception {
        stage = startGame();
        SoundController sound = new SoundController();
        // Loads the game-over scene directly on the game stage, skipping play. The fresh
        // SoundController lets the test read the music state.
        runFx(() -> new SceneController(stage, sound, null).setScene("/ui/gameover.fxml", "Who Am I - Game Over"));
        return sound;
    }

    @Test
    void stayingInBedEndsInCreditsAfterTwoSeconds() throws Exception {
        stage = enterBedroom();
        TextFlow story = lookup(stage, "storyText");

        // The scene switch is delayed: right after the click the title is still the bedroom, and
        // the change must come within 10 s.
        clickLink(story, "Nein, liegenbleiben");

        assertTrue(textOf(story).endsWith("Du bleibst liegen... Spiel wird beendet.\n"));
        assertEquals("Who Am I - Schlafzimmer", onFx(stage::getTitle));
        waitUntil("Game Over", 10, () -> "Who Am I - Game Over".equals(stage.getTitle()));
    }

    @Test
    void creditsScrollUpThenEndScreenFadesIn() throws Exception {
        SoundController sound = showCredits();
        Text credits = lookup(stage, "creditsText");
        VBox container = lookup(stage, "creditsContainer");
        Label restart = lookup(stage, "restartLabel");
        try (InputStream file = getClass().getResourceAsStream("/credits/credits.txt")) {
            // The shown credits must equal the resource file exactly, decoded as UTF-8.
            assertEquals(new String(file.readAllBytes(), StandardCharsets.UTF_8), onFx(credits::getText));
        }
        assertEquals(SoundState.PLAYING, sound.getMusicState());

        // Scrolling starts below (positive translateY) and then moves up; the 20 px margin
        // requires real movement.
        waitUntil("Scrollen beginnt", 5, () -> container.getTranslateY() > 0);
        double firstY = onFx(container::getTranslateY);
        waitUntil("Credits scrollen nach oben", 5, () -> container.getTranslateY() < firstY - 20);

        // 90 s covers the full scroll plus the fade. Opacity is compared exactly, so the fade must
        // end at 1.0.
        waitUntil("Endbildschirm", 90, () -> restart.isVisible() && restart.getOpacity() == 1.0);
        assertTrue(onFx(() -> lookup(stage, "endContainer").isVisible()));
        assertTrue(onFx(() -> ((ImageView) lookup(stage, "endLogo")).getImage() != null));
        // The credits container must be fully faded out once the end screen shows.
        assertEquals(0.0, onFx(container::getOpacity));
    }

    @Test
    void restartLoadsFreshBedroom() throws Exception {
        showCredits();

        // No wait follows, so the restart click must switch scenes synchronously.
        click(lookup(stage, "restartLabel"));

        assertEquals("Who Am I - Schlafzimmer", onFx(stage::getTitle));
        TextFlow story = lookup(stage, "storyText");
        // The restarted bedroom shows its starting choices again.
        assertTrue(textOf(story).endsWith("Raum erkunden\nNein, liegenbleiben\n"));
        // No state from the previous game may carry over: the inventory is empty and the vase is
        // disabled again.
        assertNull(onFx(((ImageView) lookup(stage, "inventorySlot1"))::getImage));
        assertTrue(onFx(((ImageView) lookup(stage, "vesselImage"))::isDisabled));
    }
}
