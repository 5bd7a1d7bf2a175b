/*
 * Builds the top toolbar once, as a single enum instance. It holds a logo that drags the window, a
 * status filter box, an anime/manga toggle, and history, add and sync buttons, laid out left to
 * right in one HBox with two growing spacers between them. Most handlers read the stored
 * active_medium setting from H2Manager to choose between the anime and manga popups. The status
 * box and the medium toggles write their setting back before asking FrontendManager to refresh or
 * filter. The history button carries a number badge whose text sets the badge circle's colour
 * through a listener, and refreshHistorySize fills that text from the history popup of a given
 * medium.
 */
package Frontend.Components;

import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.FrontendManager;
import Frontend.Popups.AddSeriesPopup;
import Frontend.Popups.HistoryPopup;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

/**
 * An enum with one constant, so the toolbar is built the first time INSTANCE is used and every
 * caller shares the same nodes through getRoot.
 */
public enum FunctionViewer {

    INSTANCE;

    /**
     * Receives the six sections in the order they are added at the end of the constructor.
     */
    private HBox root = new HBox();
    private HBox collectionToolsContainer;
    private Button add;
    private ImageView addImage;
    private Button sync;
    private ImageView syncImage;
    private Button historyButton;
    private ImageView historyImage;
    /**
     * Badge text over the history icon; the empty string means no badge is drawn, and any other
     * text shows as a count.
     */
    private final Text historyText = new Text();
    private final Circle circle = new Circle();
    private final StackPane historyContainer = new StackPane();
    private final StackPane historyTextContainer = new StackPane();
    private HBox animeMangaChooserContainer;
    private ToggleGroup animeMangaGroup;
    private ToggleButton animeButton;
    private ToggleButton mangaButton;
    private StackPane collectionStatusSorterContainer;
    private Region spacer1;
    private Region spacer2;
    private HBox logo;
    private int status; //0 is ALL, 1 is current, 2 is completed, 3 is planned, 4 is paused, 5 is dropped
    /**
     * Scene coordinates of the last non-middle mouse press on the logo, used as the grab offset
     * while the logo is dragged.
     */
    private double initX;
    private double initY;

    FunctionViewer() {
        // The tools container is built first because it attaches the listener on historyText, so
        // the refreshHistorySize call below can already colour the badge circle when it sets a
        // count.
        setupCollectionToolsContainer();
        setupLogoContainer();
        setupStatusSorterContainer();
        setupAnimeMangaChooserContainer();
        setupSpacer();
        // Shows the badge for whichever medium is stored; any value other than anime or manga
        // leaves the badge empty.
        switch (H2Manager.INSTANCE.getSetting("active_medium")) {
            case "anime":
                refreshHistorySize(FrontendManager.Medium.ANIME);
                break;
            case "manga":
                refreshHistorySize(FrontendManager.Medium.MANGA);
                break;
        }
        // The two spacers grow equally, so the anime/manga chooser sits between the status box and
        // the tool buttons with the leftover width split on both sides of it.
        root.getChildren().addAll(logo, collectionStatusSorterContainer, spacer1, animeMangaChooserContainer, spacer2, collectionToolsContainer);
    }

    private void setupLogoContainer() {
        logo = new HBox();
        logo.setStyle("-fx-background-radius: 4 0 0 0; -fx-background-color: #1A1A1A");
        ImageView iv = new ImageView(new Image(getClass().getResourceAsStream("/Frontend/Resources/Icons/logo.png")));
        logo.setMinSize(212, 75);
        logo.setPadding(new Insets(10, 0, 10, 20.5));
        logo.getChildren().addAll(iv);
        logo.setOnMouseEntered(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                ((Node) event.getSource()).setCursor(Cursor.MOVE);
            }
        });
        logo.setOnMousePressed(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                if (event.getButton() != MouseButton.MIDDLE) {
                    // The press point is kept in scene coordinates so the drag handler can keep
                    // that same point of the window under the cursor.
                    initX = event.getSceneX();
                    initY = event.getSceneY();
                }
            }
        });
        logo.setOnMouseDragged(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                if (event.isPrimaryButtonDown() && !event.isSecondaryButtonDown()) {
                    // The window position is the cursor's screen position minus the grab offset: a
                    // press at scene x 30 dragged to screen x 530 puts the window at x 500. Only a
                    // drag with the primary button and without the secondary button moves the
                    // window.
                    logo.getScene().getWindow().setX(event.getScreenX() - initX);
                    logo.getScene().getWindow().setY(event.getScreenY() - initY);
                }

            }
        });
    }

    private void setupSpacer() {
        spacer1 = new Region();
        spacer2 = new Region();
        HBox.setHgrow(spacer1, Priority.ALWAYS);
        HBox.setHgrow(spacer2, Priority.ALWAYS);
    }

    private void setupCollectionToolsContainer() {
        collectionToolsContainer = new HBox();
        add = new Button();
        sync = new Button();
        addImage = new ImageView(new Image(getClass().getResourceAsStream("/Frontend/Resources/Icons/add.png")));
        syncImage = new ImageView(new Image(getClass().getResourceAsStream("/Frontend/Resources/Icons/sync.png")));
        historyButton = new Button();
        historyImage = new ImageView(new Image(getClass().getResourceAsStream("/Frontend/Resources/Icons/history.png")));

        add.setGraphic(addImage);
        add.setId("ctc-add-button");
        add.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent evt) {
                // Opens the add popup for the stored medium; any other setting value opens
                // nothing.
                switch (H2Manager.INSTANCE.getSetting("active_medium")) {
                    case "anime":
                        AddSeriesPopup.INSTANCE_ANIME.show();
                        break;
                    case "manga":
                        AddSeriesPopup.INSTANCE_MANGA.show();
                        break;
                }
            }
        });
        sync.setGraphic(syncImage);
        sync.setId("ctc-sync-button");
        sync.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                // Sync always targets anime, and the anime history popup is emptied right after
                // it.
                CollectionManager.INSTANCE.syncAnime();
                HistoryPopup.INSTANCE_ANIME.clear();
                // Only anime is synced, so the manga badge keeps its count
                if (H2Manager.INSTANCE.getSetting("active_medium").equals("anime"))
                    historyText.setText("");
            }
        });

        // The radius 7 circle starts transparent, so no badge shows until the history text is
        // given a count.
        circle.setRadius(7.0);
        circle.setFill(javafx.scene.paint.Color.TRANSPARENT);
        circle.setId("ctc-history-circle");

        historyText.setId("ctc-history-text");
        historyTextContainer.getChildren().addAll(circle, historyText);
        // Padding of 12 at the top and left pushes the badge down and to the right inside the
        // stack that sits over the history icon.
        historyTextContainer.setPadding(new Insets(12, 0, 0, 12));

        historyContainer.getChildren().addAll(historyImage, historyTextContainer);
        historyButton.setGraphic(historyContainer);
        historyButton.setId("ctc-history-button");
        historyButton.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent evt) {
                switch (H2Manager.INSTANCE.getSetting("active_medium")) {
                    case "anime":
                        HistoryPopup.INSTANCE_ANIME.show();
                        break;
                    case "manga":
                        HistoryPopup.INSTANCE_MANGA.show();
                        break;
                }
            }
        });

        historyText.textProperty().addListener(new ChangeListener<String>() {
            public void changed(ObservableValue<? extends String> ov,
                                String oldValue, String newValue) {
                // Empty text hides the badge by making the circle transparent; any non-empty
                // count, such as "3", fills it orange.
                if (newValue.equals("")) {
                    circle.setFill(javafx.scene.paint.Color.TRANSPARENT);
                } else {
                    circle.setFill(javafx.scene.paint.Color.web("#FFAB63"));
                }
            }
        });

        collectionToolsContainer.setPadding(new Insets(20, 24.5, 20, 0));
        collectionToolsContainer.getChildren().addAll(historyButton, add, sync);
    }

    private void setupStatusSorterContainer() {
        ComboBox statusChooser = new ComboBox();
        ObservableList<String> statusList = FXCollections.observableArrayList();
        collectionStatusSorterContainer = new StackPane();
        // The order of these labels matches the stored active_status values 0 to 5, and both the
        // initial selection and the index saved into status depend on that order.
        statusList.addAll("All", "Current", "Completed", "Planned", "On Hold", "Dropped");
        statusChooser.setItems(statusList);
        // Selects by index, so a stored value of 4 preselects On Hold.
        statusChooser.getSelectionModel().select(H2Manager.INSTANCE.getSettingInteger("active_status"));
        statusChooser.setId("status-chooser");
        statusChooser.setMinWidth(200);
        statusChooser.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                try {
                    // Each label writes its own status number and then re-filters; if nothing is
                    // selected, getValue is null and the NullPointerException is caught and
                    // printed below.
                    switch (statusChooser.getValue().toString()) {
                        case "All":
                            H2Manager.INSTANCE.setSettingInteger("active_status", 0);
                            FrontendManager.INSTANCE.filter();
                            break;
                        case "Current":
                            H2Manager.INSTANCE.setSettingInteger("active_status", 1);
                            FrontendManager.INSTANCE.filter();
                            break;
                        case "Completed":
                            H2Manager.INSTANCE.setSettingInteger("active_status", 2);
                            FrontendManager.INSTANCE.filter();
                            break;
                        case "Planned":
                            H2Manager.INSTANCE.setSettingInteger("active_status", 3);
                            FrontendManager.INSTANCE.filter();
                            break;
                        case "On Hold":
                            H2Manager.INSTANCE.setSettingInteger("active_status", 4);
                            FrontendManager.INSTANCE.filter();
                            break;
                        case "Dropped":
                            H2Manager.INSTANCE.setSettingInteger("active_status", 5);
                            FrontendManager.INSTANCE.filter();
                            break;
                    }
                    // Stores the selected index, which equals the number written above because the
                    // list order matches. It stays 0 until the user first picks from the box,
                    // whatever value was stored.
                    status = statusChooser.getSelectionModel().getSelectedIndex();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        collectionStatusSorterContainer.getChildren().add(statusChooser);
    }

    private void setupAnimeMangaChooserContainer() {
        animeMangaChooserContainer = new HBox();
        animeButton = new ToggleButton("Anime");
        mangaButton = new ToggleButton("Manga");
        animeButton.setId("medium-toggle-button");
        mangaButton.setId("medium-toggle-button");

        animeMangaGroup = new ToggleGroup();
        // Putting both toggles in one group means at most one of them is selected at a time.
        animeMangaGroup.getToggles().addAll(animeButton, mangaButton);

        animeMangaChooserContainer.setPadding(new Insets(20, 300, 0, 0));
        animeMangaChooserContainer.setSpacing(10);

        // Preselects the toggle for the stored medium; with any other value neither toggle is
        // selected.
        switch (H2Manager.INSTANCE.getSetting("active_medium")) {
            case "anime":
                animeMangaGroup.selectToggle(animeButton);
                break;
            case "manga":
                animeMangaGroup.selectToggle(mangaButton);
                break;
        }

        animeButton.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent evt) {
                try {
                    // The setting is written before refresh and filter run, so they run against
                    // the new medium. The badge is then recomputed with the medium passed in
                    // directly.
                    H2Manager.INSTANCE.setSetting("active_medium", "anime");
                    FrontendManager.INSTANCE.refresh();
                    FrontendManager.INSTANCE.filter();
                    refreshHistorySize(FrontendManager.Medium.ANIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mangaButton.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent evt) {
                try {
                    H2Manager.INSTANCE.setSetting("active_medium", "manga");
                    FrontendManager.INSTANCE.refresh();
                    FrontendManager.INSTANCE.filter();
                    refreshHistorySize(FrontendManager.Medium.MANGA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        animeMangaChooserContainer.getChildren().addAll(animeButton, mangaButton);
    }

    /**
     * Reads the history size from the given medium's popup and writes it as the badge text. A size
     * of 0 becomes the empty string, which the listener turns into a hidden badge.
     */
    public void refreshHistorySize(FrontendManager.Medium medium) {
        int size = 0;
        switch (medium) {
            case ANIME:
                size = HistoryPopup.INSTANCE_ANIME.getHistorySize();
                break;
            case MANGA:
                size = HistoryPopup.INSTANCE_MANGA.getHistorySize();
                break;
        }
        if (size != 0) {
            historyText.setText(String.valueOf(size));
        } else {
            historyText.setText("");
        }
    }

    /**
     * Returns the index last chosen in the status box, not the stored active_status setting.
     */
    public int getStatus() {
        return status;
    }

    public void initialize() {

    }

    public HBox getRoot() {
        return root;
    }

}
