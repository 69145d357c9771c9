package de.quavora.adventure.game.player;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.AnimationTimer;
import javafx.geometry.Bounds;
import javafx.scene.Node;

/**
 * Steuerung des Spielers:
 * - Bewegung entlang X- oder Y-Achse bevorzugen
 * - Kollisionen mit Colliders berücksichtigen
 * - Aktionen beim Erreichen des Ziels ausführen
 */
public class PlayerController {

    private final Player player;
    private AnimationTimer gameLoop;

    private Runnable onReachedTarget;

    // Liste der kollidierbaren Objekte
    private List<Node> colliders = new ArrayList<>();

    /**
     * The target starts at the current position, so the first update already counts as arrived.
     */
    public PlayerController(Player player) {
        this.player = player;
        if (player != null) {
            player.setTarget(player.getX(), player.getY());
        }
    }

    /**
     * update runs once per JavaFX pulse. Each call creates and starts another timer.
     */
    public void start() {
        gameLoop = new AnimationTimer() {
            @Override
            public void handle(long now) {
                update();
            }
        };
        gameLoop.start();
    }

    private void update() {
        double dx = player.getTargetX() - player.getX();
        double dy = player.getTargetY() - player.getY();

        // Ziel erreicht
        if (Math.abs(dx) < 3 && Math.abs(dy) < 3) {
            // Within 3 pixels on both axes counts as arrived. The arrival action runs once and is
            // then cleared.
            player.setCurrentState(PlayerState.IDLE);
            if (onReachedTarget != null) {
                onReachedTarget.run();
                onReachedTarget = null;
            }
            return;
        }

        // Bewegung vorbereiten
        double step = player.getSpeed();
        // An axis within 1 pixel of the target gets no step; otherwise the step is a full speed
        // unit in the direction of the target.
        double stepX = Math.abs(dx) > 1 ? Math.signum(dx) * step : 0;
        double stepY = Math.abs(dy) > 1 ? Math.signum(dy) * step : 0;

        // Blickrichtung:
        // - X-Richtung, solange die X-Differenz mal bias größer als die Y-Differenz ist
        // - sonst Y-Richtung
        double absDx = Math.abs(dx);
        double absDy = Math.abs(dy);

        // With bias 10 the player faces sideways unless |dy| is more than ten times |dx|. For
        // example, dx=5 and dy=40 still faces right or left.
        double bias = 10.0; // starke Bevorzugung der X-Richtung

        if (absDx * bias > absDy) {
            // X-Richtung
            if (stepX != 0) {
                player.setCurrentState(dx > 0 ? PlayerState.RIGHT : PlayerState.LEFT);
            }
        } else if (absDy * bias > absDx){
            // Y-Richtung
            if (stepY != 0) {
                player.setCurrentState(dy > 0 ? PlayerState.DOWN : PlayerState.UP);
            }
        }

        // Kollisionsprüfung: versuche zuerst X, dann Y
        boolean moved = false;
        // Only one axis moves per tick: X while it can, Y once X has no step or is blocked.
        if (tryMoveStep(stepX, 0)) moved = true;
        else if (tryMoveStep(0, stepY)) moved = true;

        if (!moved) {
            // Prüfe die Achsen erneut als Fallback
            if (!tryMoveStep(0, stepY)) tryMoveStep(stepX, 0);
        }
    }

    /**
     * Versucht, den Spieler um (offsetX, offsetY) zu verschieben.
     * @return true, wenn bewegt wurde (keine Kollision)
     */
    private boolean tryMoveStep(double offsetX, double offsetY) {
        // Wenn keine Bewegung nötig, gilt das als "nicht bewegt"
        if (offsetX == 0 && offsetY == 0) return false;

        // The box is offset from the current layout, so a step is taken only if the foot area
        // after the step touches no collider.
        Bounds test = player.getFootBounds(offsetX, offsetY);

        // An empty collider list lets every step through.
        boolean blocked = colliders.stream()
                .map(Node::getBoundsInParent)
                .anyMatch(cb -> cb.intersects(test));

        if (!blocked) {
            player.setPosition(player.getX() + offsetX, player.getY() + offsetY);
            return true;
        }
        return false;
    }

    public void moveTo(double x, double y) {
        // The clicked point becomes the feet. A click at (300,400) with a 64x64 avatar targets
        // layout (268,368).
        double correctedX = x - player.getAvatar().getFitWidth() / 2.0;
        double footOffset = player.getAvatar().getFitHeight() / 2.0; // 50% von unten
        double correctedY = y - footOffset;

        player.setTarget(correctedX, correctedY);
        // This clears any pending arrival action, so setOnReachedTarget has to be called after
        // moveTo.
        onReachedTarget = null;
    }

    public void setOnReachedTarget(Runnable action) {
        this.onReachedTarget = action;
    }

    /**
     * The list is stored, not copied, so later changes to it affect collision checks.
     */
    public void setColliders(List<Node> colliders) {
        this.colliders = colliders;
    }
}
