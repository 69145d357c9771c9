package de.quavora.adventure;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

/**
 * Test-Hilfen: startet das JavaFX-Toolkit einmal pro Test-JVM, führt Code im FX-Thread aus,
 * wartet mit Timeout auf Bedingungen und klickt wie ein Spieler mit der Maus.
 */
public final class FxTestSupport {
    /**
     * Upper bound, in seconds, for toolkit startup and for each single FX call.
     */
    private static final long FX_TIMEOUT_SECONDS = 10;
    /**
     * Guarded by the synchronized startToolkit; Platform.startup throws if called twice in one
     * JVM, so every test class must go through this flag.
     */
    private static boolean toolkitStarted;

    private FxTestSupport() {
    }

    /** Startet das JavaFX-Toolkit, falls es in dieser JVM noch nicht läuft. */
    public static synchronized void startToolkit() throws InterruptedException {
        if (toolkitStarted) {
            return;
        }
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        // Without this, closing the last stage in an @AfterEach would shut the toolkit down and
        // later tests in the same JVM could not show windows.
        Platform.setImplicitExit(false);
        if (!started.await(FX_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            fail("JavaFX-Toolkit startet nicht");
        }
        toolkitStarted = true;
    }

    /** Führt eine Aktion im FX-Thread aus und liefert ihr Ergebnis. */
    public static <T> T onFx(Callable<T> action) throws Exception {
        // Posting to runLater from the FX thread and then blocking on the future would deadlock,
        // so the action runs directly.
        if (Platform.isFxApplicationThread()) {
            return action.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable throwable) {
                result.completeExceptionally(throwable);
            }
        });
        // A blocked FX thread ends in a TimeoutException instead of a hung test.
        return result.get(FX_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /** Führt eine Aktion im FX-Thread aus. */
    public static void runFx(Runnable action) throws Exception {
        onFx(() -> {
            action.run();
            return null;
        });
    }

    /** Wartet, bis die Bedingung im FX-Thread erfüllt ist. */
    public static void waitUntil(String what, long timeoutSeconds, Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after a false result, so a condition that already holds
        // passes even with timeout 0.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds);
        while (!onFx(condition)) {
            if (System.nanoTime() > deadline) {
                fail("Zeitüberschreitung beim Warten auf: " + what);
            }
            // Short poll gap that leaves the FX thread free to run animations between checks.
            Thread.sleep(20);
        }
    }

    /** Startet das Spiel wie beim Spielstart über Main auf einer neuen Stage. */
    public static Stage startGame() throws Exception {
        return onFx(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            return stage;
        });
    }

    /** Startet das Spiel und klickt auf den Startbildschirm: das Schlafzimmer ist geladen. */
    public static Stage enterBedroom() throws Exception {
        Stage stage = startGame();
        click(onFx(() -> stage.getScene().getRoot()));
        waitUntil("Schlafzimmer", 10, () -> "Who Am I - Schlafzimmer".equals(stage.getTitle()));
        return stage;
    }

    /** Sucht einen Knoten der aktuellen Szene über seine fx:id. */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T lookup(Stage stage, String fxId) throws Exception {
        return onFx(() -> (T) stage.getScene().lookup("#" + fxId));
    }

    /** Klickt auf die Mitte eines Knotens. */
    public static void click(Node node) throws Exception {
        // Layout bounds are in local coordinates, which is what click(node, x, y) expects.
        Bounds bounds = onFx(node::getLayoutBounds);
        click(node, bounds.getCenterX(), bounds.getCenterY());
    }

    /** Klickt auf einen Punkt in den lokalen Koordinaten eines Knotens. */
    public static void click(Node node, double x, double y) throws Exception {
        runFx(() -> {
            // The event is built in scene coordinates, and the screen coordinates reuse the same
            // values: primary button, one click, no modifiers.
            Point2D scenePoint = node.localToScene(x, y);
            Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED,
                    scenePoint.getX(), scenePoint.getY(), scenePoint.getX(), scenePoint.getY(),
                    MouseButton.PRIMARY, 1, false, false, false, false,
                    false, false, false, false, false, true, null));
        });
    }

    /** Klickt im Story-Text auf den Link mit dem angegebenen Text. */
    public static void clickLink(TextFlow story, String link) throws Exception {
        // Every child must be a Text or the cast fails. Matching is exact and includes the
        // trailing newline, so "Nein" finds only "Nein\n", not "Nein, liegenbleiben\n".
        Text linkText = onFx(() -> story.getChildren().stream()
                .map(Text.class::cast)
                .filter(text -> text.getStyleClass().contains("text-link"))
                .filter(text -> text.getText().equals(link + "\n"))
                .findFirst()
                .orElseThrow(() -> new AssertionError("Link fehlt: " + link)));
        click(linkText);
    }

    /** Liefert den gesamten sichtbaren Text eines Story-Panels. */
    public static String textOf(TextFlow story) throws Exception {
        // Joins the Text nodes unchanged, so link lines keep their "\n" (for example
        // "Ja\nNein\n").
        return onFx(() -> story.getChildren().stream()
                .map(node -> ((Text) node).getText())
                .reduce("", String::concat));
    }
}
