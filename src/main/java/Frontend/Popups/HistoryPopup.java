/*
 * Shows a table of list changes in a window owned by the main window, with one enum constant for
 * anime and one for manga. Each constant builds its own stage and table when constructed and fills
 * the table through refresh(), which reads that medium's history rows from H2Manager and looks up
 * each entry's title. addHistoryItem() then edits the same observable list in memory, and the
 * table redraws because it is bound to that list. show(), hide() and clear() act only on their own
 * constant's stage and list.
 */
package Frontend.Popups;

import Backend.Manager.Components.H2Manager;

import Frontend.FrontendManager;
import Frontend.Main;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public enum HistoryPopup {
    INSTANCE_ANIME(FrontendManager.Medium.ANIME), INSTANCE_MANGA(FrontendManager.Medium.MANGA);

    private final Stage stage;
    private final VBox container;
    private final HBox buttonContainer;
    private final Scene scene;
    private final TableView<HistoryItem> table;
    private final TableColumn<HistoryItem, String> action, title, progress, status, score, updated;
    private final ObservableList<HistoryItem> list;
    private final Button close;
    private final DateFormat dateFormat;
    /**
     * Chooses which H2Manager history and title methods refresh() calls.
     */
    private FrontendManager.Medium medium;
    /**
     * Holds the time shown in the Updated column: it is set at construction and by each
     * addHistoryItem call, and refresh() reuses it for every loaded row.
     */
    private Date date;

    HistoryPopup(FrontendManager.Medium medium) {
        this.stage = new Stage();
        this.container = new VBox();
        this.buttonContainer = new HBox();
        this.scene = new Scene(container);
        this.table = new TableView<>();
        this.action = new TableColumn<>("Action");
        this.title = new TableColumn<>("Title");
        this.progress = new TableColumn<>("Progress");
        this.status = new TableColumn<>("Status");
        this.score = new TableColumn<>("Score");
        this.updated = new TableColumn<>("Updated");
        this.list = FXCollections.observableArrayList();
        this.close = new Button("Close");
        this.dateFormat = new SimpleDateFormat("HH:mm");
        this.date = new Date();
        this.medium = medium;

        // PropertyValueFactory finds each value through HistoryItem's matching xxxProperty() or
        // getXxx() method, so these strings must match those method names.
        action.setCellValueFactory(new PropertyValueFactory<>("action"));
        title.setCellValueFactory(new PropertyValueFactory<>("title"));
        progress.setCellValueFactory(new PropertyValueFactory<>("progress"));
        status.setCellValueFactory(new PropertyValueFactory<>("status"));
        score.setCellValueFactory(new PropertyValueFactory<>("score"));
        updated.setCellValueFactory(new PropertyValueFactory<>("updated"));

        // Title takes half the table width and the other five columns a tenth each, which adds up
        // to the full width.
        title.prefWidthProperty().bind(table.widthProperty().multiply(0.50));
        action.prefWidthProperty().bind(table.widthProperty().multiply(0.10));
        progress.prefWidthProperty().bind(table.widthProperty().multiply(0.10));
        status.prefWidthProperty().bind(table.widthProperty().multiply(0.10));
        score.prefWidthProperty().bind(table.widthProperty().multiply(0.10));
        updated.prefWidthProperty().bind(table.widthProperty().multiply(0.10));

        table.getColumns().addAll(action, title, progress, status, score, updated);
        table.setItems(list);
        // Keeps the table 41 pixels narrower than the container, e.g. 733 wide at the 774 minimum
        // width.
        table.prefWidthProperty().bind(container.widthProperty().subtract(41));

        close.setId("dialogue-button");
        close.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent evt) {
                // Closes only this medium's window; the list and table keep their rows for the
                // next show().
                stage.close();
                System.out.println(container.getWidth());
                System.out.println(container.getHeight());
            }
        });

        buttonContainer.getChildren().addAll(close);
        buttonContainer.setAlignment(Pos.CENTER_RIGHT);

        // Lets the table take all extra height so the button row stays at the bottom.
        VBox.setVgrow(table, Priority.ALWAYS);
        container.getChildren().addAll(table, buttonContainer);
        container.setSpacing(20);
        container.setPadding(new Insets(10, 10, 10, 10));
        container.setMinSize(774, 505);
        container.setId("popup");
        scene.getStylesheets().add("/Frontend/Resources/CSS/zenbu.css");
        scene.setFill(Color.TRANSPARENT);
        // Loads rows while the constant is being built, so H2Manager is queried as soon as this
        // enum is first used.
        refresh();

        System.out.println(list.size());

        stage.setScene(scene);
        // These init calls must come before the stage is first shown; WINDOW_MODAL blocks input
        // only to the owning main window while the popup is open.
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(Main.stage);
        stage.initStyle(StageStyle.TRANSPARENT);
    }

    /**
     * Entries are matched by title, and every entry with that title is updated. New, updated and
     * deleted entries take the current time as their Updated time.
     */
    public void addHistoryItem(String action, String title, String progress, String status, String score) {
        date = new Date();
        Boolean exists = false;
        HistoryItem deleted = null;

        for(HistoryItem hi : list) {
            if(hi.getTitle().equals(title)) {
                // If several rows share the title, only the last match is kept for removal; any
                // other action edits every match in place and leaves its Action text unchanged.
                if(action.equals("Delete")) {
                    deleted = hi;
                    exists = true;
                } else {
                    // Only non-empty values are copied; an empty string keeps the old value.
                    if(progress.length() > 0)
                        hi.setProgress(progress);

                    if(status.length() > 0)
                        hi.setStatus(status);

                    if(score.length() > 0)
                        hi.setScore(score);

                    date = new Date();
                    hi.setUpdated(dateFormat.format(date));

                    exists = true;
                }
            }
        }

        // The list is changed only after iterating to avoid concurrent modification
        if(deleted != null) {
            list.remove(deleted);
            // The removed row is replaced by a new row at the end of the list that carries the
            // Delete action and the values passed in.
            list.add(new HistoryItem(action, title, progress, status, score, dateFormat.format(date)));
        }

        // A title not yet listed gets a new row at the end, whatever the action.
        if(!exists) {
            list.add(new HistoryItem(action, title, progress, status, score, dateFormat.format(date)));
        }
    }

    public void refresh() {
        ArrayList<HashMap> historyList = null;

        switch(medium) {
            case ANIME:
                historyList = H2Manager.INSTANCE.getAnimeHistoryList();
                break;
            case MANGA:
                historyList = H2Manager.INSTANCE.getMangaHistoryList();
                break;
        }

        // Clearing first makes refresh replace the whole table instead of appending copies of rows
        // already shown.
        list.clear();
        for(HashMap hm : historyList) {
            // Each row map is read by the keys action, zenbuID, progress, status and score;
            // zenbuID is cast to Integer and the rest to String.
            String action = (String) hm.get("action");
            // Upper-cases the first letter only, e.g. delete becomes Delete, which is the form
            // addHistoryItem compares against.
            action = action.substring(0, 1).toUpperCase() + action.substring(1);
            String title = "";

            switch(medium) {
                case ANIME:
                    title = H2Manager.INSTANCE.getAnimeTitle((Integer)hm.get("zenbuID"));
                    break;
                case MANGA:
                    title = H2Manager.INSTANCE.getMangaTitle((Integer)hm.get("zenbuID"));
                    break;
            }

            String progress = (String) hm.get("progress");
            String status = (String) hm.get("status");
            String score = (String) hm.get("score");

            // Every loaded row gets the same Updated text, formatted from the date field rather
            // than from any time stored with the row.
            list.add(new HistoryPopup.HistoryItem(action, title, progress, status, score, dateFormat.format(date)));
        }
    }

    /**
     * Empties only the displayed list; rows stored in H2Manager return on the next refresh().
     */
    public void clear() {
        list.clear();
    }

    /**
     * Counts the rows currently in the table's list, after any addHistoryItem or clear() calls.
     */
    public int getHistorySize() {
        return list.size();
    }

    public Stage getStage() {
        return stage;
    }

    public void hide() {
        stage.hide();
    }

    public void show() {
        stage.show();

    }

    /**
     * One table row whose six fields are JavaFX string properties, so a setter called on a listed
     * row updates its cell at once. As a non-static inner class, each instance is tied to the
     * HistoryPopup constant that created it.
     */
    public class HistoryItem {
        private final StringProperty action;
        private final StringProperty title;
        private final StringProperty progress;
        private final StringProperty status;
        private final StringProperty score;
        private final StringProperty updated;

        public HistoryItem(String action, String title, String progress, String status, String score, String updated) {
            this.action = new SimpleStringProperty();
            this.title = new SimpleStringProperty();
            this.progress = new SimpleStringProperty();
            this.status = new SimpleStringProperty();
            this.score = new SimpleStringProperty();
            this.updated = new SimpleStringProperty();
            setAction(action);
            setTitle(title);
            setProgress(progress);
            setStatus(status);
            setScore(score);
            setUpdated(updated);
        }

        public String getAction() {
            return action.get();
        }

        public void setAction(String value) {
            action.set(value);
        }

        public StringProperty actionProperty() {
            return action;
        }

        public String getUpdated() {
            return updated.get();
        }

        public void setUpdated(String value) {
            updated.set(value);
        }

        public StringProperty updatedProperty() {
            return updated;
        }

        public String getStatus() {
            return status.get();
        }

        public void setStatus(String value) {
            status.set(value);
        }

        public StringProperty statusProperty() {
            return status;
        }

        public String getProgress() {
            return progress.get();
        }

        public void setProgress(String value) {
            progress.set(value);
        }

        public StringProperty progressProperty() {
            return progress;
        }

        public String getScore() {
            return score.get();
        }

        public void setScore(String value) {
            score.set(value);
        }

        public StringProperty scoreProperty() {
            return score;
        }

        public String getTitle() {
            return title.get();
        }

        public void setTitle(String value) {
            title.set(value);
        }

        public StringProperty titleProperty() {
            return title;
        }
    }

    /**
     * Touching any constant initializes the whole enum, so calling this builds both the anime and
     * manga popups and runs both refreshes.
     */
    public void initialize() 
    {
        /* DO NOTHING. Method used to initialize enum. */
    }
}
