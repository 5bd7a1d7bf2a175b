/*
 * Builds two singleton modal windows, one per medium, where the user searches the H2-backed
 * catalogue, queues series as collapsible panes and, for anime, drops video files to be scanned.
 * Each keystroke in the editable combo box replaces its items with H2Manager matches. Add resolves
 * the typed text to an ID, registers it with CollectionManager and adds a pane. CollectionManager
 * holds the queued series and files, and refresh rebuilds the panes from its anime list, so the
 * panes are a view of that state. Three nested popups edit a file's episode, a file's series or a
 * whole pane's series; each writes to CollectionManager and then refreshes the anime instance.
 */
package Frontend.Popups;

import Backend.Filesystem.FileManager;
import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.Components.ProgressView;
import Frontend.Components.SettingsViewer;
import Frontend.Components.WindowResizeButton;
import Frontend.FrontendManager;
import Frontend.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.apache.commons.io.FileUtils;

/**
 * Each constant is a singleton that builds its whole window in its constructor, and the medium
 * passed in picks which lookup, add and drop handlers get wired, so one class serves anime and
 * manga with different behaviour.
 */
public enum AddSeriesPopup {
    INSTANCE_ANIME(FrontendManager.Medium.ANIME),
    INSTANCE_MANGA(FrontendManager.Medium.MANGA);
    
    private Stage stage;
    private Scene scene;
    private VBox root = new VBox() {
        @Override
        protected void layoutChildren() {
            super.layoutChildren();
            // keep the resize handle in the bottom-right corner
            wrb.autosize();
            // The handle is unmanaged, so the VBox never positions it; this places it 20 px in
            // from the right and bottom edges, e.g. a 729 px wide root and a 30 px handle give x =
            // 729 - 50 = 679.
            wrb.setLayoutX(getWidth() - (wrb.getLayoutBounds().getWidth() + 20));
            wrb.setLayoutY(getHeight() - (wrb.getLayoutBounds().getHeight() + 20));
        }
        
    };
    private WindowResizeButton wrb;
    private FrontendManager.Medium medium;
    
    private HBox autoCompleteContainer;
    private Button addButton;
    /**
     * Raw ComboBox whose items are replaced wholesale on every key typed, so it never holds more
     * than the latest filter result.
     */
    private ComboBox autoComplete;
    private ScrollPane accordionContainer;
    private Accordion accordion;
    
    private HBox buttonContainer;
    private Button addAllButton;
    private Button closeButton;
    /**
     * Builds the shared layout first (search row, scrolling accordion, button row), then uses the
     * medium switch to attach the lookup and add handlers to the same widgets.
     */
    AddSeriesPopup(FrontendManager.Medium medium) {
        root.setSpacing(15);
        root.setPadding(new Insets(20));
        root.setId("popup");
        scene = new Scene(root);
        stage = new Stage();
        // One resize handle, outside root's column and placed by layoutChildren
        wrb = new WindowResizeButton(stage, 729, 402);
        wrb.setManaged(false);
        stage.setScene(scene);
        scene.getStylesheets().add("/Frontend/Resources/CSS/zenbu.css");
        scene.setFill(Color.TRANSPARENT);
        // Window-modal with the main window as owner, so the main window is blocked while this is
        // open; the transparent style drops the OS frame, which is why the resize handle is
        // needed.
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(Main.stage);
        stage.initStyle(StageStyle.TRANSPARENT);
        
        this.medium = medium;
        addButton = new Button("Add");
        addButton.setId("dialogue-button");
        autoComplete = new ComboBox();
        autoCompleteContainer = new HBox();
        autoCompleteContainer.getChildren().addAll(autoComplete, addButton);
        autoCompleteContainer.setSpacing(10);
        autoComplete.setMinWidth(300);
        // Leaves room for the Add button and the 10 px spacing, e.g. a 689 px row gives the box
        // 621 px; the 300 px minimum still applies when the row is narrow.
        autoComplete.prefWidthProperty().bind(autoCompleteContainer.widthProperty().subtract(68));
        autoComplete.setEditable(true);
        
        accordion = new Accordion();
        accordionContainer = new ScrollPane();
        accordionContainer.setContent(accordion);
        accordionContainer.hmaxProperty().bind(accordion.heightProperty());
        accordionContainer.setFitToWidth(true);
        // Keeps the queue area at least 240 px tall even when the accordion is empty.
        accordionContainer.setMinHeight(240);
        
        buttonContainer = new HBox();
        addAllButton = new Button("Add All");
        addAllButton.setId("dialogue-button");
        closeButton = new Button("Close");
        closeButton.setId("dialogue-button");
        buttonContainer.getChildren().addAll(addAllButton, closeButton);
        buttonContainer.setAlignment(Pos.BOTTOM_RIGHT);
        buttonContainer.setSpacing(20);
        
        closeButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent evt) {
                stage.close();
                // Closing discards the queued panes, the typed query and the collection manager's
                // entries of this popup's medium, so the next open starts empty.
                accordion.getPanes().clear();
                autoComplete.getEditor().clear();
                // Only the collection entries of this popup's own medium are dropped; the other
                // medium's queue survives.
                switch (medium) {
                    case ANIME:
                        CollectionManager.INSTANCE.clearAnime();
                        break;
                    case MANGA:
                        CollectionManager.INSTANCE.clearManga();
                        break;
                }
            }
        });
        
        // Index 1 of root is the accordion container; setContent and scanFiles swap that slot by
        // index, so this child order must not change.
        root.getChildren().addAll(autoCompleteContainer, accordionContainer, buttonContainer, wrb);
        
        switch (medium) {
            case ANIME:
                autoComplete.setPromptText("Type name of anime");
                autoComplete.getEditor().setOnKeyTyped(new EventHandler<KeyEvent>() {
                    @Override
                    public void handle(KeyEvent evt) {
                        String query = autoComplete.getEditor().getText();
                        // The whole item list is replaced with the H2 matches for the current
                        // editor text, and the dropdown is reopened so the suggestions stay
                        // visible while typing.
                        autoComplete.setItems(H2Manager.INSTANCE.filterUserInputAnime(query));
                        autoComplete.show();
                    }
                });
                addAllButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent evt) {
                        // Commits every queued anime, empties the panes, switches the main window
                        // to its progress view and closes this popup.
                        CollectionManager.INSTANCE.addAllAnime();
                        accordion.getPanes().clear();
                        FrontendManager.INSTANCE.setContent("progress");
                        stage.close();
                    }
                });
                addButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent evt) {
                        String query = autoComplete.getEditor().getText();
                        // -1 is the lookup's answer for text that matches no known anime; only
                        // then is the error popup shown and nothing is queued.
                        int zenbuID = H2Manager.INSTANCE.getAnimeZenbuID(query);
                        if (zenbuID == -1) 
                            SettingsViewer.INSTANCE.showAcknowledgementPopup("Invalid selection!");
                        else {
                            // The ID goes to CollectionManager before the pane is added, so a
                            // later refresh rebuilds the same pane; addTitlePane ignores an ID
                            // that already has a pane.
                            CollectionManager.INSTANCE.addAnime(zenbuID);
                            addTitlePane(zenbuID);
                            autoComplete.getEditor().clear();
                            // Clearing both editor and items resets the search for the next title.
                            autoComplete.getItems().clear();
                        }
                    }
                });
                
                root.setOnDragOver(new EventHandler<DragEvent>() {

                    @Override
                    public void handle(DragEvent eh) {
                        // A drag is accepted in any transfer mode only when it carries files;
                        // other drags are consumed and refused.
                        if (eh.getDragboard().hasFiles()) 
                            eh.acceptTransferModes(TransferMode.ANY);
                        else
                            eh.consume();
                    }
                   
                });
                // The drop handlers are installed only in the anime case, so the manga window
                // accepts no file drops.
                root.setOnDragDropped(new EventHandler<DragEvent>() {

                    @Override
                    public void handle(DragEvent eh) {
                        Dragboard db = eh.getDragboard();
                        if(db.hasFiles())
                        {
                            scanFiles(db.getFiles());
                        }
                    }
                });
                
                break;
            case MANGA:
                autoComplete.setPromptText("Type name of manga");
                autoComplete.getEditor().setOnKeyTyped(new EventHandler<KeyEvent>() {
                    @Override
                    public void handle(KeyEvent evt) {
                        String query = autoComplete.getEditor().getText();
                        autoComplete.setItems(H2Manager.INSTANCE.filterUserInputManga(query));
                        autoComplete.show();
                    }
                });
                addAllButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent evt) {
                        // Unlike the anime branch, this commits and empties the panes but leaves
                        // the popup open and the main window's content unchanged.
                        CollectionManager.INSTANCE.addAllManga();
                        accordion.getPanes().clear();
                    }
                });
                addButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent evt) {
                        String query = autoComplete.getEditor().getText();
                        // Same -1 convention as the anime lookup: an unknown manga title shows the
                        // error and queues nothing.
                        int zenbuID = H2Manager.INSTANCE.getMangaZenbuID(query);
                        if (zenbuID == -1) 
                            SettingsViewer.INSTANCE.showAcknowledgementPopup("Invalid selection!");
                        else {
                            CollectionManager.INSTANCE.addManga(zenbuID);
                            addTitlePane(zenbuID);
                            autoComplete.getEditor().clear();
                            autoComplete.getItems().clear();
                        }
                    }
                });
                break;
        }
    }
    
    /**
     * Scans dropped or chosen files and folders into this popup's accordion.
     */
    public void scanFiles(List<File> files) {
        // Each entry is queued before the scan starts, so the scan sees the whole drop.
        for(File file:files) {
            addFile(file);
        }
        // The accordion slot is replaced by the shared progress view while FileManager scans;
        // setContent("accordion") puts the queue back.
        root.getChildren().set(1, ProgressView.INSTANCE.getRoot());
        FileManager.INSTANCE.startScan();
    }

    /**
     * A folder is walked recursively and only files ending in mkv, mp4 or avi are queued; a single
     * dropped file is queued whatever its extension.
     */
    private void addFile(File file){
        if(file.isDirectory()) {
            String[] extensions = new String[]{"mkv", "mp4", "avi"};
            for(Iterator it = FileUtils.iterateFiles(file, extensions, true); it.hasNext();) {
                FileManager.INSTANCE.addFile((File)it.next());
            }
        } else {
            FileManager.INSTANCE.addFile(file);
        }
    }
    
    /**
     * Discards every pane and rebuilds them from CollectionManager's anime list. Each entry is a
     * map with an int "zenbuID" and an optional "episodes" list whose maps hold "parsedEpisode"
     * and "filepath". The pane for an ID is created before its rows, because addFileRow only
     * attaches rows to existing panes. A missing parsed episode becomes the text "Null", which the
     * episode column paints red.
     */
    public void refresh() {
        accordion.getPanes().clear();
        for(HashMap hm:CollectionManager.INSTANCE.getAnimeList()) {
            int zenbuID = (int)hm.get("zenbuID");
            addTitlePane(zenbuID);
            if(hm.containsKey("episodes")) {
                for(HashMap h:(ArrayList<HashMap>)hm.get("episodes")) {
                    String episode = (String)h.get("parsedEpisode");
                    if(episode == null) episode = "Null";
                    String filepath = (String)h.get("filepath");
                    addFileRow(zenbuID, episode, filepath);
                }
            }
        }
    }
    
    /**
     * Inner class, so each pane reads the enclosing constant's medium and root. One pane stands
     * for one queued series, and its table lists that series' files. Only anime panes get the
     * table and the context menus, so a manga pane shows just its title.
     */
    class ZenbuTitledPane extends TitledPane {
        private int zenbuID;
        private String title;
        private ContextMenu seriesCm;
        private MenuItem change;
        private MenuItem delete;
        /**
         * Rows are ToBeAddedFile objects; refresh fills them through addFileRow.
         */
        private TableView<ToBeAddedFile> tv = new TableView<>();
        private TableColumn<ToBeAddedFile, String> epColumn = new TableColumn<>("Ep");
        private TableColumn<ToBeAddedFile, String> filepathColumn = new TableColumn<>("Filename");
        private ContextMenu epCm;
        private MenuItem changeSeries;
        private MenuItem changeEpisode;
        private MenuItem deleteFile;
        public ZenbuTitledPane(int zenbuID) {
            this.zenbuID = zenbuID;
            switch (medium) {
                case ANIME:
                    title = H2Manager.INSTANCE.getAnimeTitle(zenbuID);
                    break;
                case MANGA:
                    title = H2Manager.INSTANCE.getMangaTitle(zenbuID);
                    break;
            }
            
            change = new MenuItem("Change");
            delete = new MenuItem("Delete");
            seriesCm = new ContextMenu(change, delete);
            change.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent evt) {
                    switch (medium) {
                        case ANIME:
                            // Only the anime change popup is opened; for manga the menu item does
                            // nothing.
                            ChangeMainSeriesPopup.INSTANCE_ANIME.show(ZenbuTitledPane.this);
                            break;
                    }
                    
                }
            });
            changeSeries = new MenuItem("Change series");
            changeSeries.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent evt) {
                    // The whole table is handed over so the popup can apply the new series to
                    // every selected row at Done time.
                    ChangeIndividualSeriesPopup.INSTANCE.show(tv);
                }
            });
            changeEpisode = new MenuItem("Change episode");
            changeEpisode.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent evt) {
                    // Only one row is edited even when several are selected, and none opens nothing.
                    if (tv.getSelectionModel().getSelectedItem() != null)
                        ChangeEpisodePopup.INSTANCE.show(tv.getSelectionModel().getSelectedItem());
                }
            });
            epCm = new ContextMenu(changeEpisode, changeSeries);
            
            // episodes that could not be parsed are shown in red
            epColumn.setCellFactory(new Callback<TableColumn<ToBeAddedFile, String>, TableCell<ToBeAddedFile, String>>() {
                @Override
                
                public TableCell<ToBeAddedFile, String> call(TableColumn<ToBeAddedFile, String> p) {
                    // Cells are reused for different rows as the table scrolls, so each update
                    // must set both text and style.
                    TableCell<ToBeAddedFile, String> cell = new TableCell<ToBeAddedFile, String>() {

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            
                            // An empty cell gets its text cleared so no stale episode stays behind
                            // from a previous row.
                            if (empty) {
                                setText(null);
                            }else if(item.equals("Null")) {
                                setStyle("-fx-text-fill: red");
                                setText(item);
                            } else {
                                // Strips the red fill that an earlier "Null" row may have left on
                                // this reused cell, e.g. a cell that showed "Null" and now shows
                                // "3" turns back to normal colour.
                                setStyle(getStyle().replaceAll("-fx-text-fill: red", ""));
                                System.out.println(item);
                                setText(item);
                            }
                        }
                        
                    };
                    
                    return cell;
                }
            });
            // PropertyValueFactory finds episodeProperty() and filenameProperty() on ToBeAddedFile
            // by these names, so renaming those methods breaks the columns.
            epColumn.setCellValueFactory(new PropertyValueFactory("episode"));
            filepathColumn.setCellValueFactory(new PropertyValueFactory("filename"));
            filepathColumn.prefWidthProperty().bind(tv.widthProperty().multiply(0.9));
            // The columns split the table width 10% to 90%, and the table is kept 120 px narrower
            // than the popup's root.
            epColumn.prefWidthProperty().bind(tv.widthProperty().multiply(0.1));
            tv.getColumns().addAll(epColumn, filepathColumn);
            tv.prefWidthProperty().bind(root.widthProperty().subtract(120));
            // Multiple selection is what lets "Change series" move several files at once.
            tv.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
            
            super.setText(title);
            switch (medium) {
                case ANIME:
                    super.setContent(tv);
                    super.setContextMenu(seriesCm);
                    tv.setContextMenu(epCm);
                    break;
            }
            
            
        }
        
        public int getZenbuID() {
            return zenbuID;
        }
        
        /**
         * Tells CollectionManager to move the entry from the old ID to the new one before updating
         * the field, because the old ID is needed for that call; then the header is retitled from
         * the database. The call used is changeAnimeZenbuID in both cases.
         */
        public void setZenbuID(int zenbuID) {
            CollectionManager.INSTANCE.changeAnimeZenbuID(this.zenbuID, zenbuID);
            this.zenbuID = zenbuID;
            switch (medium) {
                case ANIME:
                    super.setText(H2Manager.INSTANCE.getAnimeTitle(zenbuID));
                    break;
                case MANGA:
                    super.setText(H2Manager.INSTANCE.getMangaTitle(zenbuID));
                    break;
            }
        }
        
        public void addFileRow(ToBeAddedFile tbaf) {
            tv.getItems().add(tbaf);
        }
    }
    
    /**
     * Linear scan that makes the accordion hold at most one pane per ID, e.g. adding ID 5 twice
     * leaves one pane. Every pane is cast to ZenbuTitledPane, so nothing else may be put in the
     * accordion.
     */
    public void addTitlePane(int zenbuID) {
        for (int i = 0; i < accordion.getPanes().size(); i++) {
            ZenbuTitledPane ztp = (ZenbuTitledPane)accordion.getPanes().get(i);
            if(ztp.getZenbuID() == zenbuID)
                return;
        }
        accordion.getPanes().add(new ZenbuTitledPane(zenbuID));
    }
    public void addFileRow(int zenbuID, String episode, String filepath) {
        // Rows whose series was not resolved (-1) are dropped, and a row whose ID has no pane yet
        // is dropped too, so the pane must be added first.
        if(zenbuID != -1) 
            for(int i = 0; i < accordion.getPanes().size(); i++) {
                ZenbuTitledPane ztp = (ZenbuTitledPane)accordion.getPanes().get(i);
                if(ztp.getZenbuID() == zenbuID) 
                    ztp.addFileRow(new ToBeAddedFile(zenbuID, episode, filepath));
            }
    }
    
    /**
     * Single shared dialog that edits the episode of one queued file; its window is owned by the
     * anime popup's window so it stays on top of it.
     */
    enum ChangeEpisodePopup {
        INSTANCE;
        private Stage stage;
        private Scene scene;
        private VBox root;
        private Button done;
        private Button cancel;
        // accepts digits only
        private TextField epPicker = new TextField() {
            @Override
            public void replaceText(int start, int end, String text) {
                if(text.matches("[0-9]*")){
                    super.replaceText(start, end, text);
                }
            }

            @Override
            public void replaceSelection(String text) {
                if(text.matches("[0-9]*")){
                    super.replaceSelection(text);
                }
            }
        };
        private HBox buttonContainer;
        /**
         * The row being edited, set by show and read when Done is pressed.
         */
        private ToBeAddedFile tbaf;
        ChangeEpisodePopup() {
            epPicker.setPromptText("Enter new episode");
            done = new Button("Done");
            done.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent evt) {
                    // Writes the episode text as entered (possibly empty), keyed by the file's
                    // series and path, then refreshes so the rebuilt table shows the new value.
                    CollectionManager.INSTANCE.changeFileEpisode(tbaf.getZenbuID(), 
                            epPicker.getText(), 
                            tbaf.getFilepath());
                    AddSeriesPopup.INSTANCE_ANIME.refresh();
                    // Clearing before closing means the next opening starts with an empty field.
                    epPicker.clear();
                    stage.close();
                }
                
            });
            cancel = new Button("Cancel");
            cancel.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent evt) {
                    epPicker.clear();
                    stage.close();
                }
            });
            buttonContainer = new HBox();
            buttonContainer.getChildren().addAll(done, cancel);
            root = new VBox();
            root.getChildren().addAll(epPicker, buttonContainer);
            root.setPadding(new Insets(40));
            root.setId("popup");
            root.setSpacing(20);
            scene = new Scene(root);
            scene.getStylesheets().add("/Frontend/Resources/CSS/zenbu.css");
            scene.setFill(Color.TRANSPARENT);
            stage = new Stage();
            stage.setScene(scene);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(AddSeriesPopup.INSTANCE_ANIME.getStage());
            stage.initStyle(StageStyle.TRANSPARENT);
        }
        
        /**
         * Non-blocking: stores the row and shows the window, and the edit happens later in the
         * Done handler.
         */
        public void show(ToBeAddedFile tbaf) {
            this.tbaf = tbaf;
            stage.show();
        }
    }
    
    /**
     * Single shared dialog that moves the selected files of one anime pane to another anime
     * series; lookups here use the anime catalogue only.
     */
    enum ChangeIndividualSeriesPopup {
        INSTANCE;
        private Stage stage;
        private Scene scene;
        private VBox root;
        private Button done;
        private Button cancel;
        private ComboBox autoComplete = new ComboBox();
        private HBox buttonContainer;
        private TableView<ToBeAddedFile> tv;
        ChangeIndividualSeriesPopup() {
            autoComplete.setEditable(true);
            autoComplete.setMinWidth(300);
            autoComplete.getEditor().setOnKeyTyped(new EventHandler<KeyEvent>() {

                @Override
                public void handle(KeyEvent evt) {
                    autoComplete.setItems(H2Manager.INSTANCE.filterUserInputAnime(autoComplete.getEditor().getText()));
                    autoComplete.show();
                }
            });
            done = new Button("Done");
            done.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent evt) {
                    // The same typed title is resolved once per selected row; each row that
                    // resolves is moved from its current series to the new one via its file path.
                    for (int i = 0; i < tv.getSelectionModel().getSelectedItems().size(); i++) {
                        ToBeAddedFile tbaf = tv.getSelectionModel().getSelectedItems().get(i);
                        int newZenbuID = H2Manager.INSTANCE.getAnimeZenbuID(autoComplete.getEditor().getText());
                        if(newZenbuID == -1)
                            SettingsViewer.INSTANCE.showAcknowledgementPopup("Invalid selection!");
                        else {
                            int oldZenbuID = tbaf.getZenbuID();
                            String filepath = tbaf.getFilepath();
                            CollectionManager.INSTANCE.changeFileSeries(oldZenbuID, newZenbuID, filepath);
                        }
                    }
                    // Refresh rebuilds all panes, so moved files show up under their new series'
                    // pane, which is created if needed.
                    AddSeriesPopup.INSTANCE_ANIME.refresh();
                    stage.close();
                    autoComplete.getEditor().clear();
                }
                
            });
            cancel = new Button("Cancel");
            cancel.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent evt) {
                    stage.close();
                    autoComplete.getEditor().clear();
                }
            });
            buttonContainer = new HBox();
            buttonContainer.getChildren().addAll(done, cancel);
            root = new VBox();
            root.getChildren().addAll(autoComplete, buttonContainer);
            root.setPadding(new Insets(40));
            root.setId("popup");
            root.setSpacing(20);
            scene = new Scene(root);
            scene.getStylesheets().add("/Frontend/Resources/CSS/zenbu.css");
            scene.setFill(Color.TRANSPARENT);
            stage = new Stage();
            stage.setScene(scene);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(AddSeriesPopup.INSTANCE_ANIME.getStage());
            stage.initStyle(StageStyle.TRANSPARENT);
        }
        
        /**
         * Keeps a reference to the pane's table so Done reads the selection as it is when clicked,
         * not when the dialog opened.
         */
        private void show(TableView<ToBeAddedFile> tv) {
            this.tv = tv;
            stage.show();
        }
    }
    
    /**
     * Dialog that changes which series a whole pane stands for; one constant per medium, each with
     * its own lookup.
     */
    enum ChangeMainSeriesPopup {
        INSTANCE_ANIME(FrontendManager.Medium.ANIME),
        INSTANCE_MANGA(FrontendManager.Medium.MANGA);
        private Stage stage;
        private Scene scene;
        private VBox root;
        private Button done;
        private Button cancel;
        private ComboBox autoComplete;
        private HBox buttonContainer;
        /**
         * Holds the last looked-up ID; -1 means none, and Cancel resets it to that.
         */
        private int zenbuID = -1;
        private FrontendManager.Medium medium;
        private ZenbuTitledPane ztp;
        ChangeMainSeriesPopup(FrontendManager.Medium medium) {
            this.medium = medium;
            autoComplete = new ComboBox();
            autoComplete.setEditable(true);
            autoComplete.setMinWidth(300);
            done = new Button("Done");
            done.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent evt) {
                    switch (medium) {
                    case ANIME:
                        zenbuID = H2Manager.INSTANCE.getAnimeZenbuID(autoComplete.getEditor().getText());
                        break;
                    case MANGA:
                        zenbuID = H2Manager.INSTANCE.getMangaZenbuID(autoComplete.getEditor().getText());
                        break;
                }
                // A title the lookup does not know (-1) changes nothing, as in the Add popup
                if (zenbuID == -1) {
                    SettingsViewer.INSTANCE.showAcknowledgementPopup("Invalid selection!");
                    return;
                }
                int oldZenbuID = ztp.getZenbuID();
                // Updates CollectionManager directly and then refresh replaces the pane, so the
                // old pane object's own ID is not what carries the change.
                CollectionManager.INSTANCE.changeAnimeZenbuID(oldZenbuID, zenbuID);
                stage.close();
                autoComplete.getItems().clear();
                autoComplete.getEditor().clear();
                
                AddSeriesPopup.INSTANCE_ANIME.refresh();
                }
            });
            cancel = new Button("Cancel");
            cancel.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent evt) {
                    zenbuID = -1;
                    stage.close();
                    autoComplete.getItems().clear();
                    autoComplete.getEditor().clear();
                }
            });
            switch (medium) {
                case ANIME:
                    autoComplete.getEditor().setOnKeyTyped(new EventHandler<KeyEvent>() {

                        @Override
                        public void handle(KeyEvent evt) {
                            autoComplete.setItems(H2Manager.INSTANCE.filterUserInputAnime(autoComplete.getEditor().getText()));
                            autoComplete.show();
                        }
                    });
                    break;
                case MANGA:
                    autoComplete.getEditor().setOnKeyTyped(new EventHandler<KeyEvent>() {

                        @Override
                        public void handle(KeyEvent evt) {
                            autoComplete.setItems(H2Manager.INSTANCE.filterUserInputManga(autoComplete.getEditor().getText()));
                            autoComplete.show();
                        }
                    });
                    break;
            }
            
            buttonContainer = new HBox();
            buttonContainer.getChildren().addAll(done, cancel);
            root = new VBox();
            root.getChildren().addAll(autoComplete, buttonContainer);
            root.setPadding(new Insets(40));
            root.setSpacing(20);
            root.setId("popup");
            scene = new Scene(root);
            stage = new Stage();
            stage.setScene(scene);
            scene.getStylesheets().add("/Frontend/Resources/CSS/zenbu.css");
            scene.setFill(Color.TRANSPARENT);
            stage.initModality(Modality.WINDOW_MODAL);
            // Owned by the main window, not by the add popup as the other two dialogs are.
            stage.initOwner(Main.stage);
            stage.initStyle(StageStyle.TRANSPARENT);
        }
        
        /**
         * Non-blocking: remembers which pane to change and shows the window.
         */
        public void show(ZenbuTitledPane ztp) {
            this.ztp = ztp;
            stage.show();
        }
    }
    
    /**
     * Row model for a queued file. The episode and filename are StringProperty objects so the
     * table cells track them. The series ID and full path stay plain fields, used to address the
     * file in CollectionManager.
     */
    public class ToBeAddedFile {
        private int zenbuID;
        private String filepath;
        private final StringProperty episode = new SimpleStringProperty();
        private final StringProperty filename = new SimpleStringProperty();
        public ToBeAddedFile(int zenbuID, String parsedEpisode, String filepath) {
            this.zenbuID = zenbuID;
            this.filepath = filepath;
            setEpisode(parsedEpisode);
            // Only the last path segment is shown, e.g. "/videos/show/ep01.mkv" is displayed as
            // "ep01.mkv", while the full path is kept for CollectionManager calls.
            setFilename(new File(filepath).getName());
        }
        
        public String getFilename() {
            return filename.get();
        }
        
        public void setFilename(String value) {
            filename.set(value);
        }
        
        public StringProperty filenameProperty() {
            return filename;
        }
        
        public String getEpisode() {
            return episode.get();
        }
        
        public void setEpisode(String value) {
            episode.set(value);
        }
        
        public StringProperty episodeProperty() {
            return episode;
        }
        
        public String getFilepath() {
            return filepath;
        }
        
        public void setZenbuID(int zenbuID) {
            this.zenbuID = zenbuID;
        }
        
        public int getZenbuID() {
            return zenbuID;
        }
    }

    /**
     * Swaps the middle slot (index 1) between the queue and the progress view; any other string
     * leaves the window unchanged.
     */
    public void setContent(String content) {
        switch(content) {
            case "accordion":
                root.getChildren().set(1, accordionContainer);
                break;
            case "progress":
                root.getChildren().set(1, ProgressView.INSTANCE.getRoot());
                break;
        }
    }
    
    public void show() {
        // Centres the popup on the main window using integer halves, e.g. a main window at x 100
        // with width 1200 gives 100 + 600 - 364 = 336.
        double X = Main.stage.getX() + Main.stage.getWidth()/2 - 729/2;
        double Y = Main.stage.getY() + Main.stage.getHeight()/2  - 402/2;
        // The size is reset to 729 x 402 on every show, the same numbers given to the resize
        // handle, so a resize from a previous opening is not kept.
        stage.setWidth(729);
        stage.setHeight(402);
        stage.setX(X);
        stage.setY(Y);
        stage.show();
    }
    
    /**
     * Exposed so the nested dialogs can use this window as their owner.
     */
    public Stage getStage() {
        return stage;
    }
}
