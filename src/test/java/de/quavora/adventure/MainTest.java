package de.quavora.adventure;

import static de.quavora.adventure.FxTestSupport.onFx;
import static de.quavora.adventure.FxTestSupport.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Label;
import javafx.scene.text.Font;
import javafx.stage.Stage;

/**
 * Job 1: Spielstart über Main.
 */
class MainTest {

    @BeforeAll
    static void startToolkit() throws InterruptedException {
        FxTestSupport.startToolkit();
    }

    @Test
    void startOpensStartWindowWithGameFont() throws Exception {
        Stage stage = FxTestSupport.startGame();

        assertTrue(onFx(stage::isShowing));
        assertEquals("Who Am I - Start", onFx(stage::getTitle));
        // Exact double comparison, so the stage must report exactly 1024 by 760.
        assertEquals(1024, onFx(stage::getWidth));
        assertEquals(760, onFx(stage::getHeight));
        assertFalse(onFx(stage::isResizable));
        assertTrue(onFx(() -> stage.getScene().getRoot().lookupAll(".label").stream()
                .anyMatch(node -> "Who Am I".equals(((Label) node).getText()))));
        // Font.getFamilies lists loaded families, so this fails if the game font could not be
        // loaded.
        assertTrue(Font.getFamilies().contains("Press Start 2P"));
        // Closing is safe for later tests because implicit exit is off.
        runFx(stage::close);
    }
}
