package de.quavora.adventure.ui;

import static de.quavora.adventure.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quavora.adventure.FxTestSupport;
import de.quavora.adventure.game.item.Item;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.ImageView;

/**
 * Das Inventar hat 3 Slots: ein viertes Item wird verworfen.
 */
class InventoryControllerTest {

    @BeforeAll
    static void startToolkit() throws InterruptedException {
        FxTestSupport.startToolkit();
    }

    @Test
    void fullInventoryKeepsFourthItemOut() throws Exception {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/ui/interface/inventory.fxml"));
        // Loaded on the FX thread; the controller exists only after load returns.
        Parent view = onFx(loader::load);
        InventoryController inventory = loader.getController();
        String key = "/images/inventory/inventory-slot-key.png";

        // All four adds happen in one FX call, and every item uses the same image path.
        onFx(() -> {
            for (String id : new String[] {"eins", "zwei", "drei", "vier"}) {
                inventory.addItem(new Item(id, key));
            }
            return null;
        });

        assertTrue(inventory.hasItem("eins") && inventory.hasItem("zwei") && inventory.hasItem("drei"));
        // The fourth item is dropped without an exception, and slots 1–3 stay filled.
        assertFalse(inventory.hasItem("vier"));
        for (int slot = 1; slot <= 3; slot++) {
            assertNotNull(((ImageView) view.lookup("#inventorySlot" + slot)).getImage());
        }
    }
}
