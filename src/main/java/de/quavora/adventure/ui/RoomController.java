/*
 * Shared base for room controllers. It stores the sound and player services that SceneController
 * injects and provides helpers that write into a TextFlow story panel. Dialog lines are appended,
 * while effect lines replace the panel's whole content. Links can share a list, so clicking any
 * one of them removes the whole group before its action runs.
 */
package de.quavora.adventure.ui;

import de.quavora.adventure.game.audio.SoundController;
import de.quavora.adventure.game.player.PlayerController;

import java.util.List;

import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Basisklasse für Raum-Controller mit gemeinsamer Sound-/Player-Logik und Textausgabe.
 */
public abstract class RoomController implements GameController {
    protected SoundController soundController;
    protected PlayerController playerController;

    @Override
    public void setSoundController(SoundController soundController) {
        this.soundController = soundController;
    }

    @Override
    public void setPlayerController(PlayerController playerController) {
        this.playerController = playerController;
    }

    /**
     * Hängt einen kompletten Dialogtext an das Story-Panel an.
     */
    protected void appendDialog(TextFlow textFlow, String text) {
        Text dialogText = new Text(text + "\n");
        textFlow.getChildren().add(dialogText);
    }

    /**
     * Zeigt eine SFX-Beschreibung an und löscht alte Inhalte.
     */
    protected void appendSFX(TextFlow textFlow, String text) {
        // Clearing first means a sound-effect description also wipes out any choice links still on
        // the panel.
        textFlow.getChildren().clear();
        Text sfxText = new Text(text);
        textFlow.getChildren().add(sfxText);
    }

    /**
     * Erstellt einen klickbaren Textlink, optional an einen Store gebunden.
     */
    protected void appendLink(TextFlow textFlow, String text, Runnable onClick, List<Text> linkStore) {
        Text linkText = new Text(text + "\n");
        linkText.getStyleClass().add("text-link");
        // The group is removed and its list emptied before onClick, so links that the action adds
        // to the same list survive.
        linkText.setOnMouseClicked(event -> {
            if (linkStore != null) {
                textFlow.getChildren().removeAll(linkStore);
                linkStore.clear();
            }
            onClick.run();
        });
        if (linkStore != null) {
            linkStore.add(linkText);
        }
        textFlow.getChildren().add(linkText);
    }
}
