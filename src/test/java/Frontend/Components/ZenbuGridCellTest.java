/*
 * Checks a grid tile's controls end to end: progress buttons, the gear's edit pane, status picker,
 * stars and delete, each read back from H2Manager and its history tables. Series are stored first
 * with TestApp.addAll, and the medium is chosen with active_medium plus filter() so that gridCell
 * finds the tile. History rows are checked after the fx block returns, and again through the
 * history popup.
 */
package Frontend.Components;

import static Frontend.TestApp.click;
import static Frontend.TestApp.field;
import static Frontend.TestApp.fx;
import static Frontend.TestApp.gridCell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import Backend.Manager.Components.H2Manager;

import Frontend.FrontendManager;
import Frontend.Popups.HistoryPopup;
import Frontend.TestApp;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class ZenbuGridCellTest {
    /**
     * Returns the last row whose action and zenbuID both match, or null. The int is boxed to
     * Integer for equals, so a stored id of another numeric type never matches.
     */
    private static HashMap row(ArrayList<HashMap> history, String action, int zenbuID) {
        HashMap found = null;
        for (HashMap hm : history) {
            if (hm.get("action").equals(action) && hm.get("zenbuID").equals(zenbuID)) found = hm;
        }
        return found;
    }

    // Progress stays within 0..total, status and stars are stored and queued as one
    // update, shown in the history with "a > b"
    @Test
    public void editStoresAndQueuesChanges() throws Exception {
        TestApp.start();
        // Harbor Lights Special: 2 episodes
        TestApp.addAll(FrontendManager.Medium.ANIME, 7);
        fx(() -> {
            // Without filter() the grid keeps its earlier tiles, and gridCell returns null when no
            // tile has the id.
            H2Manager.INSTANCE.setSetting("active_medium", "anime");
            FrontendManager.INSTANCE.filter();
            ZenbuGridCell cell = gridCell(7);
            Node minus = field(cell, "decreaseText");
            Node plus = field(cell, "increaseText");
            // At progress 0 the minus keeps 0. The three pluses on a 2 episode series go 1, 2, 2,
            // which shows the upper bound.
            click(minus);
            assertEquals(0, H2Manager.INSTANCE.getAnimeProgress(7));
            click(plus);
            click(plus);
            click(plus);
            assertEquals(2, H2Manager.INSTANCE.getAnimeProgress(7));
            assertEquals("2/2", ((Text) field(cell, "progressText")).getText());

            // the gear opens the edit pane with the status picker
            click((Node) field(cell, "gearContainer"));
            cell.applyCss();
            ((ComboBox) field(cell, "statusPicker")).setValue("On Hold");
            // Picking "On Hold" stores status 4 at once, with no save button.
            assertEquals(4, H2Manager.INSTANCE.getAnimeStatus(7));
            // third star, first click: half, score 5
            Node star = (Node) field(((HBox) field(cell, "starContainer")).getChildren().get(2), "star");
            click(star);
            assertEquals(5, H2Manager.INSTANCE.getAnimeScore(7));
            return null;
        });
        // One Update row holds all three edits, each as "old > new" text, so changes made by
        // separate clicks end up in a single queued update.
        HashMap update = row(H2Manager.INSTANCE.getAnimeHistoryList(), "Update", 7);
        assertEquals("0 > 2", update.get("progress"));
        assertEquals("0 > 4", update.get("status"));
        assertEquals("0 > 5", update.get("score"));
        fx(() -> {
            ((Button) FunctionViewer.INSTANCE.getRoot().lookup("#ctc-history-button")).fire();
            assertTrue(HistoryPopup.INSTANCE_ANIME.getStage().isShowing());
            TableView<HistoryPopup.HistoryItem> table = field(HistoryPopup.INSTANCE_ANIME, "table");
            HistoryPopup.HistoryItem shown = null;
            for (HistoryPopup.HistoryItem item : table.getItems()) {
                // The last matching item is kept. If none matches, shown stays null and
                // getProgress fails the test.
                if (item.getTitle().equals("Harbor Lights Special") && item.getAction().equals("Update")) shown = item;
            }
            assertEquals("0 > 2", shown.getProgress());
            // The history counter in the function bar shows the number of rows in the table.
            assertEquals(String.valueOf(table.getItems().size()), ((Text) field(FunctionViewer.INSTANCE, "historyText")).getText());
            // Hidden again, so the shared popup is not left open for later tests.
            HistoryPopup.INSTANCE_ANIME.hide();
            return null;
        });
    }

    // Delete series removes only that medium's series and queues a delete
    @Test
    public void deleteRemovesOnlyThatMedium() throws Exception {
        TestApp.start();
        TestApp.addAll(FrontendManager.Medium.ANIME, 1);
        TestApp.addAll(FrontendManager.Medium.MANGA, 1);
        fx(() -> {
            H2Manager.INSTANCE.setSetting("active_medium", "manga");
            FrontendManager.INSTANCE.filter();
            click((Node) field(gridCell(1), "gearContainer"));
            ((Button) field(gridCell(1), "deleteButton")).fire();
            // After the delete the manga grid holds no tile with id 1.
            assertNull(gridCell(1));
            // Switches the shared view back to anime for the tests that follow.
            H2Manager.INSTANCE.setSetting("active_medium", "anime");
            FrontendManager.INSTANCE.filter();
            return null;
        });
        // These checks run on the test thread after the fx block, straight against the database.
        assertFalse(H2Manager.INSTANCE.checkIfMangaExists(1));
        assertTrue(H2Manager.INSTANCE.checkIfAnimeExists(1));
        assertEquals("Delete", row(H2Manager.INSTANCE.getMangaHistoryList(), "Delete", 1).get("action"));
    }
}
