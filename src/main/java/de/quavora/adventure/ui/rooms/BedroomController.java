/*
 * Runs the bedroom scene. On load it attaches the inventory panel, registers the wall and
 * furniture rectangles as colliders, creates the player and its movement controller, and offers
 * the choice to explore or stay in bed. Exploring enables the bed, door and shelf; a click on one
 * walks the player to a point near it and acts on arrival. The first shelf search enables the
 * vase, whose dialog chain can put the bedroom key into the inventory. The door leads to the
 * game-over scene only with that key. Choice links share one list, so clicking one removes its
 * siblings.
 */
package de.quavora.adventure.ui.rooms;

import de.quavora.adventure.game.audio.SoundController;
import de.quavora.adventure.game.item.Item;
import de.quavora.adventure.game.player.Player;
import de.quavora.adventure.game.player.PlayerController;
import de.quavora.adventure.ui.InventoryController;
import de.quavora.adventure.ui.RoomController;
import de.quavora.adventure.ui.SceneController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.util.Duration;

/**
 * Verwaltet die interaktive Schlafzimmer-Szene mit Dialogen, Raumobjekten und Inventar.
 */
public class BedroomController extends RoomController {
    @FXML
    private AnchorPane root;
    @FXML
    private ImageView bedroomBackground;
    @FXML
    private Group playerGroup;
    @FXML
    private ImageView playerAvatar;
    @FXML
    private Rectangle playerHitbox;
    @FXML
    private ScrollPane storyScrollPane;
    @FXML
    private TextFlow storyText;
    @FXML
    private ImageView bedImage;
    @FXML
    private Rectangle bedCollider;
    @FXML
    private ImageView doorCarpetImage;
    @FXML
    private ImageView shelfImage;
    @FXML
    private ImageView vesselImage;
    @FXML
    private Rectangle shelfCollider;
    @FXML
    private Rectangle leftWall;
    @FXML
    private Rectangle leftWallCenter;
    @FXML
    private Rectangle rightWall;
    @FXML
    private Rectangle rightWallCenter;
    @FXML
    private Rectangle topWallLeft;
    @FXML
    private Rectangle topWallRight;
    @FXML
    private Rectangle topWallCenter;
    @FXML
    private Rectangle bottomWallLeft;
    @FXML
    private Rectangle bottomWallRight;
    @FXML
    private Rectangle bottomWallCenter;

    private static final Logger LOGGER = Logger.getLogger(BedroomController.class.getName());
    /**
     * Every rectangle the player must not pass through; handed to PlayerController in initialize.
     */
    private final List<Node> colliders = new ArrayList<>();
    /**
     * Holds the links of the choice group now on screen; appendLink empties it when any of those
     * links is clicked.
     */
    private final List<Text> currentChoiceLinks = new ArrayList<>();
    /**
     * Declared again here, so it hides the inherited field that SceneController fills; the
     * handlers use this instance, which initialize creates.
     */
    private PlayerController playerController;
    private SceneController sceneController;
    private Player player;
    private InventoryController inventoryController;
    /**
     * Set on the first shelf visit; it enables the vase and switches the shelf to its
     * already-searched message.
     */
    private boolean shelfInspected = false;

    /**
     * Baut die Raumlogik auf: UI, Kollisionen, Player und Startdialog.
     */
    @FXML
    public void initialize() {
        // Inventar-UI dynamisch laden
        try {
            // A separate loader keeps a reference to the inventory's controller. If loading fails,
            // inventoryController stays null.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/ui/interface/inventory.fxml"));
            Node inventoryUI = loader.load();
            inventoryController = loader.getController();
            root.getChildren().add(inventoryUI);
            // Pins the inventory panel 10 px from the room's top-right corner.
            AnchorPane.setTopAnchor(inventoryUI, 10.0);
            AnchorPane.setRightAnchor(inventoryUI, 10.0);
        } catch (IOException exception) {
            LOGGER.log(Level.SEVERE, "Fehler beim Laden des Inventar-UI.", exception);
        }

        // colliders
        colliders.add(leftWall);
        colliders.add(leftWallCenter);
        colliders.add(rightWall);
        colliders.add(rightWallCenter);
        colliders.add(topWallLeft);
        colliders.add(topWallRight);
        colliders.add(topWallCenter);
        colliders.add(bottomWallLeft);
        colliders.add(bottomWallRight);
        colliders.add(bottomWallCenter);
        // Furniture colliders go into the same list as the walls, so PlayerController gets the bed
        // and shelf together with the room boundaries.
        colliders.add(shelfCollider);
        colliders.add(bedCollider);

        // Text-Dialog
        appendDialog(storyText, "Du erwachst in einem unbekannten Raum...\nWillst du den Raum erkunden?\n");
        // The objects stay disabled until the player picks a choice, so the opening dialog has to
        // be answered first.
        setRoomClickable(false);
        createChoiceLinks();

        // Events für Raum-Objekte (die Vase bleibt deaktiviert, bis das Regal durchsucht wurde)
        bedImage.getStyleClass().add("clickable");
        bedImage.setOnMouseClicked(this::onBedClicked);

        doorCarpetImage.getStyleClass().add("clickable");
        doorCarpetImage.setOnMouseClicked(this::onDoorClicked);

        shelfImage.getStyleClass().add("clickable");
        shelfImage.setOnMouseClicked(this::onShelfClicked);

        vesselImage.getStyleClass().add("clickable");
        vesselImage.setOnMouseClicked(this::onVesselClicked);
        // The vase starts disabled; only onShelfClicked enables it, after the first shelf search.
        vesselImage.setDisable(true);

        player = new Player("Held", playerAvatar, playerHitbox);
        // PlayerController is built here, since initialize runs before SceneController injects any
        // services.
        playerController = new PlayerController(player);
        playerController.setColliders(colliders);

        // The hitbox follows the lower middle of the avatar: 30% in, 60% down, 40% wide and 20%
        // high. With a 100 x 150 avatar at (200, 100) it spans x 230 to 270 and y 190 to 220, and
        // the bindings keep it aligned when the avatar moves or is resized.
        playerHitbox.xProperty().bind(playerAvatar.layoutXProperty().add(playerAvatar.fitWidthProperty().multiply(0.30)));
        playerHitbox.yProperty().bind(playerAvatar.layoutYProperty().add(playerAvatar.fitHeightProperty().multiply(0.60)));
        playerHitbox.widthProperty().bind(playerAvatar.fitWidthProperty().multiply(0.40));
        playerHitbox.heightProperty().bind(playerAvatar.fitHeightProperty().multiply(0.20));

        // Deferred with runLater, so start runs after initialize has returned and the scene graph
        // is built.
        Platform.runLater(() -> playerController.start());
        bedroomBackground.setOnMouseClicked(this::onBackgroundClicked);
    }

    /**
     * Erzeugt die beiden initialen Dialog-Entscheidungen.
     */
    private void createChoiceLinks() {
        appendLink(storyText, "Raum erkunden", this::startExploring, currentChoiceLinks);
        appendLink(storyText, "Nein, liegenbleiben", this::quitGame, currentChoiceLinks);
    }

    /**
     * Aktiviert Interaktionen, zeigt den Player und setzt ihn neben das Bett.
     */
    private void startExploring() {
        setRoomClickable(true);

        appendDialog(storyText, "Du stehst auf und beginnst, den Raum zu erkunden...");

        playerAvatar.setVisible(true);
        // Brings the player group in front of the room images that could otherwise cover it.
        playerGroup.toFront();

        // Puts the avatar 10 px to the right of the bed, level with the bed's top. The target is
        // set to the same point so no earlier destination remains.
        double startX = bedImage.getLayoutX() + bedImage.getFitWidth() + 10;
        double startY = bedImage.getLayoutY();

        playerAvatar.setLayoutX(startX);
        playerAvatar.setLayoutY(startY);
        player.setPosition(startX, startY);
        player.setTarget(startX, startY);
    }

    /**
     * Beendet das Spiel und wechselt nach kurzer Pause zum Game Over.
     */
    private void quitGame() {
        appendDialog(storyText, "Du bleibst liegen... Spiel wird beendet.");
        PauseTransition delay = new PauseTransition(Duration.seconds(2));
        // Uses the sceneController injected by SceneController.setScene, which has happened by the
        // time a link can be clicked.
        delay.setOnFinished(event -> sceneController.setScene("/ui/gameover.fxml", "Who Am I - Game Over"));
        delay.play();
    }

    /**
     * Schaltet die Klickbarkeit der klickbaren Raumobjekte.
     */
    private void setRoomClickable(boolean clickable) {
        bedImage.setDisable(!clickable);
        doorCarpetImage.setDisable(!clickable);
        shelfImage.setDisable(!clickable);
    }

    /**
     * Bewegt den Player zur angeklickten Hintergrundstelle.
     */
    private void onBackgroundClicked(MouseEvent event) {
        // Background clicks before exploring are ignored, because only startExploring makes the
        // avatar visible.
        if (!playerAvatar.isVisible()) return;
        // Bewege den Player zur geklickten Position (event.getX/Y))
        playerController.moveTo(event.getX(), event.getY());

    }

    /**
     * Läuft zum Bett und zeigt dessen Beschreibung an.
     */
    private void onBedClicked(MouseEvent event) {
        // Targets the bed's centre shifted right by half the avatar width; a bed at x 100, 200
        // wide, with a 60-wide avatar gives x = 100 + 100 + 30 = 230.
        double targetX = bedImage.getLayoutX() + bedImage.getFitWidth() / 2 + playerAvatar.getFitWidth() / 2;
        double targetY = bedImage.getLayoutY() + bedImage.getFitHeight() / 2;

        playerController.moveTo(targetX, targetY);
        // The arrival action is installed after moveTo is called and runs once the player reaches
        // the bed point.
        playerController.setOnReachedTarget(() -> {
            appendSFX(storyText, "Du betrachtest das Bett. Es sieht gemütlich aus, aber du hast keine Erinnerung...");
            soundController.playSfxWithPause("bed.mp3");
        });
    }

    /**
     * Schließt die Türbegegnung ab: gesperrt oder erfolgreich ins Spielende.
     */
    private void onDoorClicked(MouseEvent event) {
        double targetX = doorCarpetImage.getLayoutX() + doorCarpetImage.getFitWidth() / 2;
        // Stops a sixth of the avatar height above the carpet's centre.
        double targetY = doorCarpetImage.getLayoutY() + doorCarpetImage.getFitHeight() / 2 - playerAvatar.getFitHeight() / 6;

        playerController.moveTo(targetX, targetY);
        playerController.setOnReachedTarget(() -> {
            // The door opens only if the vase dialog chain has put the bedroom key into the
            // inventory.
            if (inventoryController.hasItem("bedroom-key")) {
                appendSFX(storyText, "Geschafft! Die Tür ist jetzt offen...");
                soundController.playSfxWithPause("door-open.mp3");
                // Waits two seconds after the door message before switching to the game-over
                // scene.
                PauseTransition delay = new PauseTransition(Duration.seconds(2));
                delay.setOnFinished(e -> sceneController.setScene("/ui/gameover.fxml", "Who Am I - Game Over"));
                delay.play();
            } else {
                appendSFX(storyText, "Hmmm, verschlossen. Wie komme ich hier raus...");
                soundController.playSfxWithPause("door-locked.mp3");
            }
        });
    }

    /**
     * Läuft zum Regal und gibt beim ersten Durchsuchen die Vase frei.
     */
    private void onShelfClicked(MouseEvent event) {
        double targetX = shelfImage.getLayoutX() + shelfImage.getFitWidth() / 2;
        // Stands below the shelf: its centre plus half the avatar height.
        double targetY = shelfImage.getLayoutY() + shelfImage.getFitHeight() / 2 + playerAvatar.getFitHeight() / 2;

        playerController.moveTo(targetX, targetY);
        playerController.setOnReachedTarget(() -> {
            if (!shelfInspected) {
                appendSFX(storyText, "Vielleicht finde ich etwas in diesem Regal...\n\n" +
                        "Hmmm... im Regal selber nichts....\n\n" +
                        "Oh auf dem Regal steht eine Vase! Vielleicht ist da ja was drin...");
                soundController.playSfxWithPause("shelf.mp3");
                shelfInspected = true;
                vesselImage.setDisable(false);
            } else {
                appendSFX(storyText, "Du hast das Regal bereits durchsucht.");
            }
        });
    }

    /**
     * Nutzt bei bereits erreichter Regalposition direkt die Vase, sonst zuerst Anfahren.
     */
    private void onVesselClicked(MouseEvent event) {

        // Recomputes the same point onShelfClicked walks to, so standing there counts as already
        // being at the vase.
        double shelfTargetX = shelfImage.getLayoutX() + shelfImage.getFitWidth() / 2;
        double shelfTargetY = shelfImage.getLayoutY() + shelfImage.getFitHeight() / 2 + playerAvatar.getFitHeight() / 2;

        double dx = player.getX() - shelfTargetX;
        double dy = player.getY() - shelfTargetY;
        double distance = Math.sqrt(dx * dx + dy * dy);

        // Within 10 px the choice shows at once; for example dx 6 and dy 8 give exactly 10 and
        // need no walk. Farther away, the player first walks to the shelf point.
        if (distance > 10) {
            playerController.moveTo(shelfTargetX, shelfTargetY);
            playerController.setOnReachedTarget(this::showVesselChoice);
        } else {
            showVesselChoice();
        }
    }

    /**
     * Öffnet das Entscheidungsmenü, ob die Vase durchsucht wird.
     */
    private void showVesselChoice() {
        // Clearing here also removes old choice links from the panel, although currentChoiceLinks
        // still holds them until one of its links is clicked.
        storyText.getChildren().clear();

        // Once the key has been taken, the vase has nothing left, so no choice is offered.
        if (inventoryController.hasItem("bedroom-key")) {
            appendSFX(storyText, "Die Vase ist leer.");
            return;
        }

        appendDialog(storyText, "Willst du die Vase durchsuchen?");
        appendLink(storyText, "Ja", this::searchVessel, currentChoiceLinks);
        appendLink(storyText, "Nein", () -> {
            storyText.getChildren().clear();
            appendSFX(storyText, "Du entscheidest dich, die Vase nicht zu durchsuchen.");
        }, currentChoiceLinks);
    }

    /**
     * Entfernt einen Dialog und startet die Vasenentdecksequenz.
     */
    private void searchVessel() {
        storyText.getChildren().clear();

        if (inventoryController.hasItem("bedroom-key")) {
            appendSFX(storyText, "Die Vase ist leer.");
            return;
        }

        appendSFX(storyText, "Du öffnest die Vase und findest einen Zimmerschlüssel!");
        soundController.playSfxWithPause("vessel.mp3");
        // appendSFX replaced the panel content, so the key question appears below the discovery
        // message.
        showKeyChoice();
    }

    /**
     * Zeigt die Entscheidung zur Schlüsselaufnahme an.
     */
    private void showKeyChoice() {
        if (inventoryController.hasItem("bedroom-key")) {
            appendSFX(storyText, "Die Vase ist leer.");
            return;
        }
        appendDialog(storyText, "Willst du den Schlüssel aufnehmen?");
        appendLink(storyText, "Ja", this::takeKey, currentChoiceLinks);
        appendLink(storyText, "Nein", () -> {
            storyText.getChildren().clear();
            appendSFX(storyText, "Du lässt den Schlüssel in der Vase liegen.");
        }, currentChoiceLinks);
    }

    /**
     * Fügt den Schlüssel dem Inventar hinzu und verhindert Mehrfachaufnahme.
     */
    private void takeKey() {
        storyText.getChildren().clear();

        // Keeps the inventory to a single bedroom key.
        if (inventoryController.hasItem("bedroom-key")) {
            appendSFX(storyText, "Du hast den Schlüssel bereits aufgenommen.");
            return;
        }

        appendSFX(storyText, "Du nimmst den Schlüssel auf!");
        soundController.playSfxWithPause("key.mp3");

        // If all three slots are full, addItem drops the key and the door stays locked.
        inventoryController.addItem(new Item("bedroom-key", "/images/inventory/inventory-slot-key.png"));
    }

    /**
     * Startet die Raum-Musik und setzt den SoundController.
     */
    @Override
    public void setSoundController(SoundController soundController) {
        // Stored in the inherited field for the click handlers' sound-effect calls, then used to
        // start the looping bedroom theme.
        this.soundController = soundController;
        soundController.playMusic("bedroom-theme.mp3", true);
    }

    @Override
    public void setSceneController(SceneController sceneController) {
        this.sceneController = sceneController;
    }

}
