package de.quavora.adventure.ui;

import de.quavora.adventure.game.item.Item;

import javafx.fxml.FXML;
import javafx.scene.image.ImageView;

/**
 * Verwaltet das 1-zeilige Inventar mit 3 Slots. Items werden von links nach rechts verteilt.
 */
public class InventoryController {
    @FXML
    private ImageView inventorySlot1;
    @FXML
    private ImageView inventorySlot2;
    @FXML
    private ImageView inventorySlot3;

    /**
     * The length is fixed at 3 to match the three slot views. refreshUI reads indices 0 to 2
     * directly, so changing the length needs matching views.
     */
    private final Item[] slots = new Item[3]; // Feste 3 Slots

    @FXML
    public void initialize() {
        // At load all slots are null, so every icon is cleared.
        refreshUI();
    }

    /**
     * Fügt ein Item in den ersten freien Slot ein und aktualisiert die UI.
     * Ist das Inventar voll, wird das Item verworfen.
     */
    public void addItem(Item item) {
        // When all three slots are occupied, the item is dropped without a UI refresh or any
        // signal to the caller.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = item;
                refreshUI();
                return;
            }
        }
    }

    /**
     * Prüft, ob das Inventar ein Item mit der angegebenen ID besitzt.
     */
    public boolean hasItem(String id) {
        for (Item slot : slots) {
            // Empty slots are skipped, so a gap between items does not stop the search.
            if (slot != null && slot.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Aktualisiert alle Slot-Icons gemäß aktuellem Inventar-Array.
     */
    private void refreshUI() {
        updateSlot(inventorySlot1, slots[0]);
        updateSlot(inventorySlot2, slots[1]);
        updateSlot(inventorySlot3, slots[2]);
    }

    /**
     * Aktualisiert einen einzelnen Slot mit einem Image.
     */
    private void updateSlot(ImageView slotView, Item item) {
        if (item == null) {
            slotView.setImage(null);
        } else {
            slotView.setImage(item.getImage());
        }
    }
}
