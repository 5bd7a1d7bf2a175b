/*
 * Builds the left navigation column, which holds a stack of tab rows (each an icon plus a label),
 * a spacer that takes up extra height, and a bottom-left button that toggles a popup with Minimize
 * and Exit. Which tab is selected is kept as a string in currentlySelected. Hover handlers restyle
 * only rows that are not selected. A click clears the old row through clearSelected, highlights
 * the clicked row and asks FrontendManager to show matching content. Only the collection and
 * settings rows have click handlers.
 */
package Frontend.Components;

import Frontend.FrontendManager;
import Frontend.Main;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;

public class Switcher extends VBox {
    //Container definitions
    private VBox switcherContainer = new VBox();
    /**
     * Holds only the OS button; it is filled in setupExitContainer and added last so it sits at
     * the bottom.
     */
    private StackPane osButtonContainer;
    //OS button definitions
    private ImageView osButton;
    /**
     * Created after the OS button's click handler is set up, which works because that handler
     * reads this field only when a click happens, after construction has finished.
     */
    private Popup osMenuPopup;
    private VBox osMenuContainer;
    //Spacer, OS menu buttons and switcher item definitions
    private Region spacer;
    private Button minimizeButton;
    private Button exitButton;
    private HBox collection;
    private HBox browse;
    private HBox downloads;
    private HBox chat;
    private HBox settings;

    //Miscellaneous
    private String currentlySelected = "collection";

    /**
     * The three setup calls must come before the children are added, because they create the
     * containers and spacer that would otherwise still be null.
     */
    public Switcher() {
        setupSwitcher();
        setupExitContainer();
        setupSpacer();
        super.setStyle("-fx-background-color: #1A1A1A; " +
                       "-fx-background-radius: 0 0 0 4");
        // The child order gives the column's top-to-bottom layout, and the growing spacer pushes
        // the OS button to the bottom edge.
        super.getChildren().addAll(switcherContainer, spacer, osButtonContainer);
    }

    private void setupSwitcher() {
        //Collection tab
        collection = new HBox();
        ImageView collectionIcon = new ImageView(new Image(this.getClass().getResourceAsStream("/Frontend/Resources/Icons/collection.png")));

        Text collectionText = new Text("Collection");
        collectionText.setFont(FrontendManager.INSTANCE.font17);
        collectionText.setStyle("-fx-fill: #FFFFFF");

        StackPane collectionPane = new StackPane();
        collectionPane.getChildren().add(collectionText);

        collection.getChildren().addAll(collectionIcon, collectionPane);
        collection.setSpacing(20);
        // Collection starts highlighted to match the initial value of currentlySelected; the other
        // rows start with only a radius, so they stay transparent until hovered or selected.
        collection.setStyle("-fx-background-color: #4187DC; " +
                            "-fx-background-radius: 4");

        collection.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // The guard skips the selected row, so hover never changes its style.
                if(!currentlySelected.equals("collection")) {
                    collection.setStyle("-fx-background-color: #4187DC; " +
                                        "-fx-background-radius: 4");
                }
            }
        });

        collection.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // Without this guard, moving the pointer off the selected row would remove its
                // highlight.
                if(!currentlySelected.equals("collection")) {
                    collection.setStyle("-fx-background-color: transparent");
                }
            }
        });

        collection.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent eh) {
                // The old name is cleared before it is overwritten. If collection is clicked while
                // already selected, it is cleared and then styled again on the next lines, so it
                // ends up unchanged.
                clearSelected(currentlySelected);

                currentlySelected = "collection";
                collection.setStyle("-fx-background-color: #4187DC; " +
                                    "-fx-background-radius: 4");
                // The content switch and collection viewer come first, and readdResizeButton is
                // called after the content has been replaced.
                FrontendManager.INSTANCE.setContent("collection");
                FrontendManager.INSTANCE.setCollectionViewer();

                FrontendManager.INSTANCE.readdResizeButton();
            }
        });

        // Insets run top, right, bottom, left: 10 pixels above, below and to the left of the icon,
        // and none on the right.
        collection.setPadding(new Insets(10, 0, 10, 10));

        //Browse tab
        browse = new HBox();
        ImageView browseIcon = new ImageView(new Image(this.getClass().getResourceAsStream("/Frontend/Resources/Icons/browse.png")));

        Text browseText = new Text("Browse");
        browseText.setFont(FrontendManager.INSTANCE.font17);
        browseText.setStyle("-fx-fill: #FFFFFF");

        StackPane browsePane = new StackPane();
        browsePane.getChildren().add(browseText);

        browse.getChildren().addAll(browseIcon, browsePane);
        browse.setSpacing(20);
        // Like the other rows that start unselected, only the radius is set here, so the blue
        // background appears on hover alone.
        browse.setStyle("-fx-background-radius: 4");

        browse.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if(!currentlySelected.equals("browse")) {
                    browse.setStyle("-fx-background-color: #4187DC; " +
                                        "-fx-background-radius: 4");
                }
            }
        });

        browse.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if(!currentlySelected.equals("browse")) {
                    browse.setStyle("-fx-background-color: transparent");
                }
            }
        });

        browse.setPadding(new Insets(10, 0, 10, 10));

        //Downloads tab
        downloads = new HBox();
        ImageView downloadsIcon = new ImageView(new Image(this.getClass().getResourceAsStream("/Frontend/Resources/Icons/downloads.png")));

        Text downloadsText = new Text("Downloads");
        downloadsText.setFont(FrontendManager.INSTANCE.font17);
        downloadsText.setStyle("-fx-fill: #FFFFFF");

        StackPane downloadsPane = new StackPane();
        downloadsPane.getChildren().add(downloadsText);

        downloads.getChildren().addAll(downloadsIcon, downloadsPane);
        downloads.setSpacing(20);
        downloads.setStyle("-fx-background-radius: 4");

        downloads.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if(!currentlySelected.equals("downloads")) {
                    downloads.setStyle("-fx-background-color: #4187DC; " +
                                        "-fx-background-radius: 4");
                }
            }
        });

        downloads.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if(!currentlySelected.equals("downloads")) {
                    downloads.setStyle("-fx-background-color: transparent");
                }
            }
        });

        downloads.setPadding(new Insets(10, 0, 10, 10));

        //Chat tab
        chat = new HBox();
        ImageView chatIcon = new ImageView(new Image(this.getClass().getResourceAsStream("/Frontend/Resources/Icons/chat.png")));

        Text chatText = new Text("Chat");
        chatText.setFont(FrontendManager.INSTANCE.font17);
        chatText.setStyle("-fx-fill: #FFFFFF");

        StackPane chatPane = new StackPane();
        chatPane.getChildren().add(chatText);

        chat.getChildren().addAll(chatIcon, chatPane);
        chat.setSpacing(20);
        chat.setStyle("-fx-background-radius: 4");

        chat.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if(!currentlySelected.equals("chat")) {
                    chat.setStyle("-fx-background-color: #4187DC; " +
                                        "-fx-background-radius: 4");
                }
            }
        });

        chat.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if(!currentlySelected.equals("chat")) {
                    chat.setStyle("-fx-background-color: transparent");
                }
            }
        });

        chat.setPadding(new Insets(10, 0, 10, 10));

        //Settings tab
        settings = new HBox();
        ImageView settingsIcon = new ImageView(new Image(this.getClass().getResourceAsStream("/Frontend/Resources/Icons/settings.png")));

        Text settingsText = new Text("Settings");
        settingsText.setFont(FrontendManager.INSTANCE.font17);
        settingsText.setStyle("-fx-fill: #FFFFFF");

        StackPane settingsPane = new StackPane();
        settingsPane.getChildren().add(settingsText);

        settings.getChildren().addAll(settingsIcon, settingsPane);
        settings.setSpacing(20);
        settings.setStyle("-fx-background-radius: 4");

        settings.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if(!currentlySelected.equals("settings")) {
                    settings.setStyle("-fx-background-color: #4187DC; " +
                                        "-fx-background-radius: 4");
                }
            }
        });

        settings.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if(!currentlySelected.equals("settings")) {
                    settings.setStyle("-fx-background-color: transparent");
                }
            }
        });

        settings.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent eh) {
                // The same order as the collection click applies: clear the previous row, record
                // the new name, highlight, then switch content and call readdResizeButton.
                clearSelected(currentlySelected);

                currentlySelected = "settings";
                settings.setStyle("-fx-background-color: #4187DC; " +
                                 "-fx-background-radius: 4");
                FrontendManager.INSTANCE.setContent("settings");

                FrontendManager.INSTANCE.readdResizeButton();
            }
        });

        settings.setPadding(new Insets(10, 0, 10, 10));

        // This order sets the rows' vertical order on screen.
        switcherContainer.getChildren().addAll(collection, browse, downloads, chat, settings);
        switcherContainer.setSpacing(20);
        switcherContainer.setStyle("-fx-background-color: #1A1A1A; " +
                                   "-fx-background-radius: 0 0 0 4");
        // A preferred width of 212 with 20-pixel side padding leaves about 172 pixels for each
        // row.
        switcherContainer.setPrefWidth(212);
        switcherContainer.setPadding(new Insets(40, 20, 0, 20));
    }

    private void setupExitContainer() {
        osButtonContainer = new StackPane();

        osButton = new ImageView(new Image(this.getClass().getResourceAsStream("/Frontend/Resources/Icons/os.png")));
        osButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent eh) {
                // Screen coordinates are built from the button's scene position plus the scene's
                // offset in its window plus the window's position on screen. For example, a scene
                // point (20, 600) in a scene at (0, 0) inside a window at (100, 50) gives screen
                // (120, 650).
                double x = osButton.localToScene(osButton.getLayoutBounds().getMinX(), osButton.getLayoutBounds().getMinY()).getX();
                x += osButton.getScene().getX();
                x += osButton.getScene().getWindow().getX();

                double y = osButton.localToScene(osButton.getLayoutBounds().getMinX(), osButton.getLayoutBounds().getMinY()).getY();
                y += osButton.getScene().getY();
                y += osButton.getScene().getWindow().getY();

                // The same button both opens and closes the menu.
                if(osMenuPopup.isShowing()) {
                    osMenuPopup.hide();
                } else {
                    // The popup appears below the computed point, offset by the ImageView's own y
                    // property plus 15 pixels. With y = 650 and a y property of 0, its top is at
                    // 665.
                    osMenuPopup.show(Main.stage, x, (y + osButton.getY() + 15));
                }
            }
        });

        exitButton = new Button("Exit");
        exitButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent eh) {
                // Platform.exit stops the JavaFX application, and System.exit(0) then ends the
                // whole JVM, including any threads still running outside JavaFX.
                Platform.exit();
                System.exit(0);
            }
        });

        minimizeButton = new Button("Minimize");
        minimizeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent eh) {
                // The popup is a separate window, so it is hidden first rather than left showing
                // over the iconified stage.
                osMenuPopup.hide();

                Main.stage.setIconified(true);
            }
        });

        osMenuPopup = new Popup();
        osMenuContainer = new VBox();

        // Minimize sits above Exit, with 10 pixels between them.
        osMenuContainer.getChildren().addAll(minimizeButton, exitButton);
        osMenuContainer.setSpacing(10);
        osMenuPopup.getContent().add(osMenuContainer);

        osButtonContainer.setPadding(new Insets(0, 0, 10, 10));
        // Anchors the button at the bottom-left, with 10 pixels of padding below and to its left.
        osButtonContainer.setAlignment(Pos.BOTTOM_LEFT);
        osButtonContainer.getChildren().add(osButton);
    }

    private void setupSpacer() {
        spacer = new Region();
        // Vgrow ALWAYS makes this empty region take all spare height in the column.
        setVgrow(spacer, Priority.ALWAYS);
    }

    /**
     * The parameter shadows the field. A name that matches no case changes nothing, and clearing
     * sets only a transparent background, dropping the radius style.
     */
    private void clearSelected(String currentlySelected) {
        switch(currentlySelected) {
            case "collection":
                collection.setStyle("-fx-background-color: transparent");
                break;
            case "browse":
                browse.setStyle("-fx-background-color: transparent");
                break;
            case "downloads":
                downloads.setStyle("-fx-background-color: transparent");
                break;
            case "chat":
                chat.setStyle("-fx-background-color: transparent");
                break;
            case "settings":
                settings.setStyle("-fx-background-color: transparent");
                break;
        }
    }
}
