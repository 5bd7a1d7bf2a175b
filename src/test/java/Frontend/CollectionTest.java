/*
 * Drives the collection screen of the started app on the FX thread through TestApp.fx: grid tiles
 * with their hover popup, list rows, the status chooser, the medium toggles and the window's
 * resize grip. Assertions read private fields through TestApp.field. The app and its database are
 * shared, so setup stores series 3 and 4 and manga 2, and marks series 4 Completed. Tests that
 * change the medium or viewer setting set it back to anime and grid.
 */
package Frontend;

import static Frontend.TestApp.field;
import static Frontend.TestApp.fx;
import static Frontend.TestApp.gridCell;
import static Frontend.TestApp.gridCells;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.Components.FunctionViewer;
import Frontend.Components.GridSeriesViewer;
import Frontend.Components.ListSeriesViewer;
import Frontend.Components.ZenbuGridCell;
import Frontend.Components.ZenbuListCell;
import Frontend.Popups.HistoryPopup;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class CollectionTest {
    @BeforeAll
    public static void collection() throws Exception {
        TestApp.start();
        // Paper Sky Express (Movie, 1 ep.), Quiet Forest Diaries (OVA, 6 eps.) and the manga
        // Lighthouse Letters, whose total is unknown
        TestApp.addAll(FrontendManager.Medium.ANIME, 3, 4);
        TestApp.addAll(FrontendManager.Medium.MANGA, 2);
        // Status 2 is what statusChooserFilters expects for "Completed", so only series 4 is left
        // under that filter.
        CollectionManager.INSTANCE.setStatusAnime(4, 2);
        // fx runs the block on the FX thread and hands back its value; null is returned because
        // nothing is needed from it.
        fx(() -> {
            H2Manager.INSTANCE.setSetting("active_medium", "anime");
            H2Manager.INSTANCE.setSetting("active_viewer", "grid");
            // The viewer is rebuilt from active_viewer, so the setting has to be written before
            // this call.
            FrontendManager.INSTANCE.setCollectionViewer();
            FrontendManager.INSTANCE.setContent("collection");
            return null;
        });
    }

    /**
     * The cast assumes the named field holds a Text node.
     */
    private static String text(Object owner, String name) throws Exception {
        return ((Text) field(owner, name)).getText();
    }

    // Grid tiles and list rows show the stored entries; a refresh drops the cell of a series
    // no longer stored and keeps the others
    @Test
    public void gridAndListShowEntries() throws Exception {
        // Manga 1 is stored and then removed, so the refresh below has a cell it has to drop.
        TestApp.addAll(FrontendManager.Medium.MANGA, 1);
        CollectionManager.INSTANCE.removeManga(1);
        fx(() -> {
            // Collects every manga cell except that of series 1 before the refresh, to compare
            // with the list afterwards.
            HashSet<ZenbuGridCell> manga = new HashSet<>();
            for (ZenbuGridCell cell : TestApp.<ArrayList<ZenbuGridCell>>field(GridSeriesViewer.INSTANCE, "mangaList")) {
                if (cell.getZenbuID() != 1) manga.add(cell);
            }
            FrontendManager.INSTANCE.refresh();
            assertEquals(manga, new HashSet<>(field(GridSeriesViewer.INSTANCE, "mangaList")));
            return null;
        });
        fx(() -> {
            ZenbuGridCell cell = gridCell(3);
            assertEquals("Paper Sky Express", text(cell, "titleText"));
            assertEquals("1 eps.", text(cell, "totalEpisodesText"));
            Node hoverPane = field(cell, "hoverPane");
            // Entering the hover pane fills the info popup held in the tile's ip field.
            TestApp.mouse(hoverPane, MouseEvent.MOUSE_ENTERED, 0, 0);
            Object popup = field(cell, "ip");
            assertEquals("Movie", text(popup, "typeText"));
            assertEquals("Adventure", text(popup, "genresText"));
            assertTrue(text(popup, "descriptionText").startsWith("A folded paper train"));
            TestApp.mouse(hoverPane, MouseEvent.MOUSE_EXITED, 0, 0);
            // a first paragraph of over 250 characters with no space from 230 on is cut at 250
            hoverPane = field(gridCell(4), "hoverPane");
            TestApp.mouse(hoverPane, MouseEvent.MOUSE_ENTERED, 0, 0);
            // The " [...]" ending shows the description was cut.
            assertTrue(text(field(gridCell(4), "ip"), "descriptionText").endsWith("online at quiet-forest-diaries.example/n [...]"));
            TestApp.mouse(hoverPane, MouseEvent.MOUSE_EXITED, 0, 0);

            H2Manager.INSTANCE.setSetting("active_medium", "manga");
            FrontendManager.INSTANCE.filter();
            // A manga with an unknown total shows "?" rather than a number.
            assertEquals("?", text(gridCell(2), "totalEpisodesText"));

            H2Manager.INSTANCE.setSetting("active_medium", "anime");
            // Switching to the list viewer means setCollectionViewer and setContent have to run
            // again.
            H2Manager.INSTANCE.setSetting("active_viewer", "list");
            FrontendManager.INSTANCE.setCollectionViewer();
            FrontendManager.INSTANCE.setContent("collection");
            return null;
        });
        ListView<Integer> lv = field(ListSeriesViewer.INSTANCE, "lv");
        // List cells only exist after a layout pass, so the wait runs outside fx to leave the FX
        // thread free.
        TestApp.waitFor(() -> !lv.lookupAll(".list-cell").isEmpty(), 10);
        fx(() -> {
            boolean found = false;
            for (Node row : lv.lookupAll(".list-cell")) {
                // The instanceof check skips nodes with the list-cell style class that aren't
                // ZenbuListCell.
                if (row instanceof ZenbuListCell && "Paper Sky Express".equals(text(row, "titleText"))) {
                    found = true;
                    assertEquals("Movie", text(field(row, "tc"), "text"));
                    assertEquals("Current", ((ComboBox) field(row, "statusPicker")).getValue());
                    // The movie has 1 episode and none watched, hence 0/1.
                    assertEquals("0/1", text(field(row, "progressContainer"), "progressText"));
                }
            }
            assertTrue(found);
            H2Manager.INSTANCE.setSetting("active_viewer", "grid");
            FrontendManager.INSTANCE.setCollectionViewer();
            FrontendManager.INSTANCE.setContent("collection");
            return null;
        });
    }

    // The status chooser keeps only entries of that status
    @Test
    public void statusChooserFilters() throws Exception {
        fx(() -> {
            ComboBox chooser = (ComboBox) FunctionViewer.INSTANCE.getRoot().lookup("#status-chooser");
            // Choosing Completed stores active_status 2 and filters the grid at once.
            chooser.setValue("Completed");
            assertEquals(2, H2Manager.INSTANCE.getSettingInteger("active_status"));
            assertNotNull(gridCell(4));
            assertNull(gridCell(3));
            for (ZenbuGridCell cell : gridCells()) {
                assertEquals(2, cell.getStatus());
            }
            // All is stored as 0 and brings back every series.
            chooser.setValue("All");
            assertEquals(0, H2Manager.INSTANCE.getSettingInteger("active_status"));
            assertNotNull(gridCell(3));
            assertNotNull(gridCell(4));
            // a new start builds the chooser at the stored status; picking All then shows every series
            H2Manager.INSTANCE.setSettingInteger("active_status", 2);
            FrontendManager.INSTANCE.filter();
            // Rebuilding the sorter through reflection stands for a new start that reads the
            // stored status 2.
            Method setup = FunctionViewer.class.getDeclaredMethod("setupStatusSorterContainer");
            setup.setAccessible(true);
            setup.invoke(FunctionViewer.INSTANCE);
            StackPane container = field(FunctionViewer.INSTANCE, "collectionStatusSorterContainer");
            // The rebuilt container replaces child 1 of the root, and applyCss lets lookup find
            // the chooser in it.
            FunctionViewer.INSTANCE.getRoot().getChildren().set(1, container);
            container.applyCss();
            chooser = (ComboBox) container.lookup("#status-chooser");
            assertEquals("Completed", chooser.getValue());
            assertNull(gridCell(3));
            chooser.setValue("All");
            assertNotNull(gridCell(3));
            return null;
        });
    }

    // The Manga toggle shows the manga and the manga history count
    @Test
    public void mediumToggleSwitchesCollectionAndBadge() throws Exception {
        fx(() -> {
            // The test relies on the lookup order: the first toggle found is Anime and the second
            // is Manga.
            Object[] toggles = FunctionViewer.INSTANCE.getRoot().lookupAll("#medium-toggle-button").toArray();
            ((ToggleButton) toggles[1]).fire();
            assertEquals("manga", H2Manager.INSTANCE.getSetting("active_medium"));
            assertEquals("Lighthouse Letters", gridCell(2).getTitle());
            // The badge shows the size of the manga history.
            assertEquals(String.valueOf(HistoryPopup.INSTANCE_MANGA.getHistorySize()), text(FunctionViewer.INSTANCE, "historyText"));
            ((ToggleButton) toggles[0]).fire();
            assertEquals("anime", H2Manager.INSTANCE.getSetting("active_medium"));
            assertEquals("Paper Sky Express", gridCell(3).getTitle());
            return null;
        });
    }

    // The resize grip resizes the window, but not below 1220x660
    @Test
    public void resizeGripKeepsMinimumSize() throws Exception {
        fx(() -> {
            // wrb is the resize grip.
            Node grip = FrontendManager.INSTANCE.wrb;
            Main.stage.setWidth(1220);
            Main.stage.setHeight(660);
            // The window starts at the minimum size, 1220x660.
            TestApp.mouse(grip, MouseEvent.MOUSE_PRESSED, 100, 100);
            TestApp.mouse(grip, MouseEvent.MOUSE_DRAGGED, 130, 120);
            // The asserted sizes fit each drag being measured from the previous mouse position:
            // +30,+20 gives 1250x680.
            assertEquals(1250, Main.stage.getWidth());
            assertEquals(680, Main.stage.getHeight());
            // -40,-10 would give a width of 1210, below the minimum, so the size stays as it was.
            TestApp.mouse(grip, MouseEvent.MOUSE_DRAGGED, 90, 110);
            assertEquals(1250, Main.stage.getWidth());
            assertEquals(680, Main.stage.getHeight());
            // -30,-20 from the last position gives exactly 1220x660, which is allowed.
            TestApp.mouse(grip, MouseEvent.MOUSE_DRAGGED, 60, 90);
            assertEquals(1220, Main.stage.getWidth());
            assertEquals(660, Main.stage.getHeight());
            return null;
        });
    }
}
