/*
 * Holds an item's id and an image that is loaded once from a classpath resource when the item is
 * built.
 */
package de.quavora.adventure.game.item;

import java.util.Objects;

import javafx.scene.image.Image;

/**
 * Speichert ein Item mit ID und Bild.
 */
public class Item {

    private final String id;
    private final Image image;

    public Item(String id, String imagePath) {
        this.id = id;
        // A path that does not resolve makes this throw a NullPointerException before any Image is
        // created.
        this.image = new Image(Objects.requireNonNull(getClass().getResourceAsStream(imagePath)));
    }

    public String getId() {
        return id;
    }

    public Image getImage() {
        return image;
    }
}
