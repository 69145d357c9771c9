package de.quavora.adventure.ui.rooms;

import static de.quavora.adventure.FxTestSupport.click;
import static de.quavora.adventure.FxTestSupport.clickLink;
import static de.quavora.adventure.FxTestSupport.enterBedroom;
import static de.quavora.adventure.FxTestSupport.lookup;
import static de.quavora.adventure.FxTestSupport.onFx;
import static de.quavora.adventure.FxTestSupport.runFx;
import static de.quavora.adventure.FxTestSupport.textOf;
import static de.quavora.adventure.FxTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quavora.adventure.FxTestSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

/**
 * Jobs 2 und 4 bis 9: das Schlafzimmer, gespielt per Mausklick vom Startbildschirm aus.
 */
class BedroomControllerTest {
    /**
     * Generous timeout for walk animations, used by every story wait.
     */
    private static final long WALK_SECONDS = 60;

    private Stage stage;
    private TextFlow story;
    private ImageView avatar;

    @BeforeAll
    static void startToolkit() throws InterruptedException {
        FxTestSupport.startToolkit();
    }

    @BeforeEach
    void enter() throws Exception {
        stage = enterBedroom();
        story = lookup(stage, "storyText");
        avatar = lookup(stage, "playerAvatar");
    }

    @AfterEach
    void close() throws Exception {
        runFx(stage::close);
    }

    private void explore() throws Exception {
        clickLink(story, "Raum erkunden");
    }

    private void waitForStory(String text) throws Exception {
        // Uses contains, not equals, so text appended after the walk still matches.
        waitUntil(text, WALK_SECONDS, () -> textOf(story).contains(text));
    }

    private void openVase() throws Exception {
        // The vase click replaces the story, so the wait is for any change from the text before.
        String before = textOf(story);
        click(lookup(stage, "vesselImage"));
        waitUntil("Vase", WALK_SECONDS, () -> !textOf(story).equals(before));
    }

    private void searchShelf() throws Exception {
        // Clicks at local point (10,10), not the centre; the repeat search uses the same point.
        click(lookup(stage, "shelfImage"), 10, 10);
        waitForStory("Oh auf dem Regal steht eine Vase!");
    }

    @Test
    void enteringShowsIntroAndEmptyInventory() throws Exception {
        assertTrue(textOf(story).startsWith("Du erwachst in einem unbekannten Raum..."));
        assertTrue(textOf(story).contains("Raum erkunden\nNein, liegenbleiben\n"));
        for (int slot = 1; slot <= 3; slot++) {
            ImageView slotView = lookup(stage, "inventorySlot" + slot);
            assertNotNull(slotView);
            assertNull(onFx(slotView::getImage));
        }
        assertFalse(onFx(avatar::isVisible));
    }

    @Test
    void exploringShowsPlayerRightOfBedAndEnablesRoom() throws Exception {
        ImageView bed = lookup(stage, "bedImage");
        // Room objects stay disabled until "Raum erkunden" is chosen.
        assertTrue(onFx(bed::isDisabled));

        explore();

        assertTrue(onFx(avatar::isVisible));
        // Exact double comparison: the avatar stands 10 px right of the bed's fitted width, at the
        // bed's y.
        assertEquals(onFx(() -> bed.getLayoutX() + bed.getFitWidth() + 10), onFx(avatar::getLayoutX));
        assertEquals(onFx(bed::getLayoutY), onFx(avatar::getLayoutY));
        for (String object : new String[] {"bedImage", "doorCarpetImage", "shelfImage"}) {
            assertFalse(onFx(((ImageView) lookup(stage, object))::isDisabled), object);
        }
        assertTrue(textOf(story).endsWith("Du stehst auf und beginnst, den Raum zu erkunden...\n"));
    }

    @Test
    void playerWalksXFirstAnimatedAndStopsAtWalls() throws Exception {
        explore();
        double startY = onFx(avatar::getLayoutY);
        ImageView background = lookup(stage, "bedroomBackground");
        List<Image> images = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        // The listener fires on the FX thread, and the lists are read later inside onFx, so they
        // are touched only there.
        runFx(() -> avatar.imageProperty().addListener((property, old, image) -> {
            images.add(image);
            times.add(System.nanoTime());
        }));

        // The walk target is the click point minus 32 in each axis: (300,200) → (268,168), checked
        // within 3 px.
        click(background, 300, 200);
        // Walking moves x first, so y must still equal startY while x passes 220.
        waitUntil("Laufen nach rechts", 5, () -> avatar.getLayoutX() > 220);
        assertEquals(startY, onFx(avatar::getLayoutY));
        // A WritableImage marks an animation frame; at rest the avatar shows a different image.
        assertTrue(onFx(() -> avatar.getImage() instanceof WritableImage), "Lauf-Animation");
        waitUntil("Ziel erreicht", WALK_SECONDS, () -> Math.abs(avatar.getLayoutX() - 268) < 3
                && Math.abs(avatar.getLayoutY() - 168) < 3 && !(avatar.getImage() instanceof WritableImage));
        // jeder der 4 Frames nach rechts und nach unten bleibt sichtbar, auch der letzte
        Set<Image> shownFrames = onFx(() -> {
            Set<Image> shown = new HashSet<>();
            // A frame counts as shown if it stayed over 30 ms before the next change. The last
            // entry is skipped because it has no successor time.
            for (int i = 0; i + 1 < images.size(); i++) {
                if (images.get(i) instanceof WritableImage
                        && times.get(i + 1) - times.get(i) > TimeUnit.MILLISECONDS.toNanos(30)) {
                    shown.add(images.get(i));
                }
            }
            return shown;
        });
        // 4 distinct frames walking right plus 4 walking down.
        assertEquals(8, shownFrames.size(), "Lauf-Frames nach rechts und nach unten");

        // x = 5 lies inside the 20 px left wall, so the walk must stop short of it.
        click(background, 5, 200);
        waitUntil("an der Wand", WALK_SECONDS, () -> avatar.getLayoutX() < 3);
        // Lets any remaining movement finish before the final position check.
        Thread.sleep(300);
        // die Füße (ab 30 % der Breite) bleiben rechts der 20 px breiten linken Wand
        assertTrue(onFx(avatar::getLayoutX) > 0.8, "Spieler bleibt vor der Wand stehen");
    }

    @Test
    void clickOnBedWalksThereAndDescribesIt() throws Exception {
        explore();
        click(lookup(stage, "bedImage"));
        waitForStory("Du betrachtest das Bett. Es sieht gemütlich aus, aber du hast keine Erinnerung...");
    }

    @Test
    void shelfIsSearchedOnceAndFreesTheVase() throws Exception {
        ImageView vessel = lookup(stage, "vesselImage");
        explore();
        assertTrue(onFx(vessel::isDisabled));

        searchShelf();
        assertFalse(onFx(vessel::isDisabled));

        // The shelf can be searched only once; a second click gives this message.
        click(lookup(stage, "shelfImage"), 10, 10);
        waitForStory("Du hast das Regal bereits durchsucht.");
    }

    @Test
    void vaseHoldsTheKeyUntilItIsTaken() throws Exception {
        ImageView slot1 = lookup(stage, "inventorySlot1");
        explore();
        searchShelf();

        openVase();
        // Exact equality: each prompt replaces the story instead of appending to it.
        assertEquals("Willst du die Vase durchsuchen?\nJa\nNein\n", textOf(story));
        clickLink(story, "Nein");
        // Plain messages have no trailing newline, unlike link lines.
        assertEquals("Du entscheidest dich, die Vase nicht zu durchsuchen.", textOf(story));

        openVase();
        clickLink(story, "Ja");
        assertTrue(textOf(story).startsWith("Du öffnest die Vase und findest einen Zimmerschlüssel!"));
        // The second question is whether to take the key; "Nein" leaves it in the vase.
        clickLink(story, "Nein");
        assertEquals("Du lässt den Schlüssel in der Vase liegen.", textOf(story));
        // The slot stays empty and the key remains, so the vase can be opened again.
        assertNull(onFx(slot1::getImage));

        openVase();
        clickLink(story, "Ja");
        clickLink(story, "Ja");
        assertEquals("Du nimmst den Schlüssel auf!", textOf(story));
        assertNotNull(onFx(slot1::getImage));

        openVase();
        // Once the key is taken, the vase only reports that it is empty.
        assertEquals("Die Vase ist leer.", textOf(story));
    }

    @Test
    void doorIsLockedWithoutKeyAndOpensWithIt() throws Exception {
        ImageView door = lookup(stage, "doorCarpetImage");
        explore();
        click(door);
        waitForStory("Hmmm, verschlossen. Wie komme ich hier raus...");

        searchShelf();
        openVase();
        clickLink(story, "Ja");
        clickLink(story, "Ja");
        click(door);
        waitForStory("Geschafft! Die Tür ist jetzt offen...");
        // The title stays on the bedroom at first; the switch to the credits follows later.
        assertEquals("Who Am I - Schlafzimmer", onFx(stage::getTitle));
        waitUntil("Credits", 10, () -> "Who Am I - Game Over".equals(stage.getTitle()));
    }
}
