/*
 * Shows the active medium's series IDs in a ListView, drawing each row with a ZenbuListCell.
 * filter asks H2Manager for the IDs that match the stored medium and status, puts them in list and
 * makes that list the view's items. nullify empties the view and drops list, so initialize must
 * run before filter is used again.
 */
package Frontend.Components;

import Backend.Manager.Components.H2Manager;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

public enum ListSeriesViewer {

    INSTANCE;

    private StackPane root = new StackPane();
    private ListView<Integer> lv = new ListView<>();
    private ObservableList<Integer> list = FXCollections.observableArrayList();

    ListSeriesViewer() {
        lv.setCellFactory(new Callback<ListView<Integer>, ListCell<Integer>>() {
            public ListCell<Integer> call(ListView<Integer> list) {
                return new ZenbuListCell();
            }
        });
        root.getChildren().add(lv);
        root.setPadding(new Insets(0,15,15,15));
    }

    public void filter() {
        switch (H2Manager.INSTANCE.getSetting("active_medium")) {
            case "anime":
                list.setAll(H2Manager.INSTANCE.getAllAnimeForStatus(H2Manager.INSTANCE.getSettingInteger("active_status")));
                break;
            case "manga":
                list.setAll(H2Manager.INSTANCE.getAllMangaForStatus(H2Manager.INSTANCE.getSettingInteger("active_status")));
                break;
        }
        lv.setItems(list);
    }

    public void initialize() {
        // The new list only reaches the view on the next call to filter.
        list = FXCollections.observableArrayList();
    }

    public void nullify() {
        lv.getItems().clear();
        list = null;
    }

    public StackPane getRoot() {return root;}
}
