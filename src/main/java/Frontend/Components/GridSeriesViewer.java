/*
 * Shows the series of the active medium as a scrollable grid of ZenbuGridCell tiles, keeping only
 * the tiles near the scroll position active. initialize builds one cell for each stored anime and
 * manga ID, and refresh matches those lists against the database while reusing existing cells.
 * filter picks the medium's list, keeps the cells that match the stored status and sorts them by
 * title before putting them in the tile pane. The scroll listener and reactivate activate tiles
 * within three rows either side of the row the scroll bar points to, while initialConstruct
 * activates the first 50. visibleList is what the tile pane shows, so filter must set it before
 * the scroll-based methods run.
 */
package Frontend.Components;

import Backend.Manager.Components.H2Manager;

import Frontend.FrontendManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;

public enum GridSeriesViewer {

    INSTANCE;

    private StackPane root = new StackPane();
    private TilePane tp = new TilePane();
    private ScrollPane sp;
    /**
     * Every cell built for each medium, whatever its status.
     */
    private ArrayList<ZenbuGridCell> animeList;
    private ArrayList<ZenbuGridCell> mangaList;
    /**
     * Cells shown in the tile pane; with status 0 this is the very same list object as animeList
     * or mangaList, not a copy.
     */
    private ArrayList<ZenbuGridCell> visibleList;
    private double previousRow = 1;

    GridSeriesViewer() {
        try {
            setupRoot();
            setupGridViewer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRoot() {
        sp = new ScrollPane();
        sp.setFitToWidth(true);
        root.getChildren().add(sp);
        root.setPadding(new Insets(0, 15, 15, 15));
    }

    public void setupGridViewer() {
        tp.setHgap(20);
        tp.setVgap(20);
        sp.setContent(tp);

        sp.vvalueProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue ov, Number oldVal, Number newVal) {
                Class c = tp.getClass();
                int columns = 0;
                int rows = 0;
                try {
                    // Reads TilePane's private row and column counts by reflection. If that fails
                    // both stay 0, so start and end are both 0 and only index 0 can be activated.
                    Field actualRows = c.getDeclaredField("actualRows");
                    actualRows.setAccessible(true);
                    Field actualColumns = c.getDeclaredField("actualColumns");
                    actualColumns.setAccessible(true);
                    columns = actualColumns.getInt(tp);
                    rows = actualRows.getInt(tp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                double visibleCount = visibleList.size();
                // Example: with 20 rows, 4 columns and the scroll bar at 0.5, currentRow is 10,
                // start is 28 and end is 52, so indexes 28 through 52 are activated.
                double currentRow = Math.ceil(newVal.doubleValue() * rows);

                double start = currentRow * columns - 3 * columns;
                double end = currentRow * columns + 3 * columns;

                for (int x = (int) start; x < (int) end + 1; x++) {
                    if (x > -1 && x < visibleCount) {
                        // The tile pane's children are the objects of visibleList, placed there by
                        // filter or remove, so the cast holds.
                        ZenbuGridCell cell = (ZenbuGridCell) tp.getChildren().get(x);
                        if (!cell.isActive()) {
                            cell.activate();
                        }
                    }
                    // When scrolling down, the rows the window left before start are deactivated.
                    // When scrolling up, the rows it left after end are deactivated.
                    if (currentRow > previousRow) {
                        for (int z = (int) (start - (currentRow - previousRow) * columns); z < (int) start; z++) {
                            if (z > -1 && z < visibleCount) {
                                ZenbuGridCell cell = (ZenbuGridCell) tp.getChildren().get(z);
                                if (cell.isActive()) {
                                    cell.deactivate();
                                }
                            }
                        }
                    }
                    if (currentRow < previousRow) {
                        for (int z = (int) end + 1; z <= (int) (end + (previousRow - currentRow) * columns); z++) {
                            if (z > -1 && z < visibleCount) {
                                ZenbuGridCell cell = (ZenbuGridCell) tp.getChildren().get(z);
                                if (cell.isActive()) {
                                    cell.deactivate();
                                }
                            }
                        }
                    }
                    previousRow = currentRow;
                }
            }
        });

    }

    public void initialize() {
        // Builds fresh lists and discards any earlier cells; visibleList stays empty until filter
        // runs.
        animeList = new ArrayList<>();
        mangaList = new ArrayList<>();
        visibleList = new ArrayList<>();
        try {
            ArrayList<Integer> zenbuIDList = H2Manager.INSTANCE.getUserAnimeList();
            for (int zenbuID : zenbuIDList) {
                animeList.add(new ZenbuGridCell(zenbuID, FrontendManager.Medium.ANIME));
            }
            zenbuIDList.clear();
            zenbuIDList = H2Manager.INSTANCE.getUserMangaList();
            for (int zenbuID : zenbuIDList) {
                mangaList.add(new ZenbuGridCell(zenbuID, FrontendManager.Medium.MANGA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void nullify() {
        animeList = null;
        mangaList = null;
        visibleList = null;
    }

    public void refresh() {
        ArrayList<Integer> list = H2Manager.INSTANCE.getUserAnimeList();
        ObservableList<ZenbuGridCell> temp = FXCollections.observableArrayList();
        for (int i = 0; i < list.size(); i++) {
            for (ZenbuGridCell gc : animeList) {
                if (list.get(i) == gc.getZenbuID()) {
                    list.remove(i);
                    temp.add(gc);
                    // The next ID has moved to index i, so it is looked at next
                    i--;
                    break;
                }
            }
        }
        // Reused cells come first, in the order of the stored ID list, followed by new cells for
        // IDs that had none; cells whose IDs are no longer stored are dropped. Example: IDs [5, 7,
        // 9] with cells for 7 and 3 gives [cell 7, new 5, new 9].
        animeList.clear();
        animeList.addAll(temp);
        for (int zenbuID : list) {
            animeList.add(new ZenbuGridCell(zenbuID, FrontendManager.Medium.ANIME));
        }

        list = H2Manager.INSTANCE.getUserMangaList();
        // temp still holds the anime cells, which were already copied into animeList, so it is
        // emptied before the manga cells are collected.
        temp.clear();
        for (int i = 0; i < list.size(); i++) {
            for (ZenbuGridCell gc : mangaList) {
                if (list.get(i) == gc.getZenbuID()) {
                    list.remove(i);
                    temp.add(gc);
                    // The next ID has moved to index i, so it is looked at next
                    i--;
                    break;
                }
            }
        }
        mangaList.clear();
        mangaList.addAll(temp);
        for (int zenbuID : list) {
            mangaList.add(new ZenbuGridCell(zenbuID, FrontendManager.Medium.MANGA));
        }
    }

    public void reactivate() {
        Class c = tp.getClass();
        int columns = 0;
        int rows = 0;
        try {
            Field actualRows = c.getDeclaredField("actualRows");
            actualRows.setAccessible(true);
            Field actualColumns = c.getDeclaredField("actualColumns");
            actualColumns.setAccessible(true);
            columns = actualColumns.getInt(tp);
            rows = actualRows.getInt(tp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every visible cell is deactivated first, and then only the window around the current
        // scroll row is activated again, using the same three-row margin as the scroll listener.
        for (ZenbuGridCell zg : visibleList) {
            if (zg.isActive()) {
                zg.deactivate();
            }
        }
        int currentRow = (int) Math.ceil(sp.getVvalue() * rows);
        int start = currentRow * columns - columns * 3;
        int finish = currentRow * columns + columns * 3;
        // finish is 0 only when columns is 0, for example when the reflective read fails; start is
        // then also 0, so indexes 0 through 50 are activated.
        if (finish==0) {
            finish = 50;
        }
        for (int i = start; i < finish + 1; i++) {
            if (i >= 0 && i<visibleList.size()) {
                visibleList.get(i).activate();
            }
        }
    }


    public void filter() {
        String medium = null;
        int status = 0;
        try {
            medium = H2Manager.INSTANCE.getSetting("active_medium");
            status = H2Manager.INSTANCE.getSettingInteger("active_status");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any other medium value leaves visibleList as it was.
        switch (medium) {
            case "anime":
                visibleList = animeList;
                break;
            case "manga":
                visibleList = mangaList;
                break;
        }
        ArrayList<ZenbuGridCell> temp = new ArrayList<>();
        // Status 0 keeps every cell of the medium; any other status keeps only the matching cells,
        // in a new list.
        if (status != 0) {
            for (ZenbuGridCell cell : visibleList) {
                if (cell.getStatus() == status) {
                    temp.add(cell);
                }
            }
            visibleList = temp;
        }
        Comparator comparator = new Comparator<ZenbuGridCell>() {
            public int compare(ZenbuGridCell o1, ZenbuGridCell o2) {
                return o1.getTitle().compareToIgnoreCase(o2.getTitle());
            }
        };
        // With status 0 this sorts animeList or mangaList itself, since visibleList is that same
        // list.
        Collections.sort(visibleList, comparator);
        tp.getChildren().setAll(visibleList);
    }

    public void remove(int zenbuID) {
        ArrayList<ZenbuGridCell> list = null;
        switch (H2Manager.INSTANCE.getSetting("active_medium")) {
            case "anime":
                list = animeList;
                break;
            case "manga":
                list = mangaList;
                break;
        }
        // The loop stops right after removing, so the for-each iterator never moves on over the
        // changed list.
        for (ZenbuGridCell cell : list) {
            if (cell.getZenbuID() == zenbuID) {
                list.remove(cell);
                // When visibleList is the same object as list, the cell is already gone and
                // contains returns false.
                if (visibleList.contains(cell)) {
                    visibleList.remove(cell);
                }
                break;
            }
        }
        tp.getChildren().setAll(visibleList);
    }

    /**
     * Activates up to the first 50 visible cells, whatever the scroll position; visibleList must
     * already have been set by filter.
     */
    public void initialConstruct() {
        int i = 0;
        for (ZenbuGridCell zg : visibleList) {
            zg.activate();
            i++;
            if (i >= 50) {
                break;
            }
        }
    }


    public StackPane getRoot() {
        return root;
    }

}
