/*
 * Drives the anime and manga add popups the way a user would. Titles are typed into the
 * autocomplete, staged as accordion panes, and stored with Add All, which the tests confirm in
 * H2Manager's series, info and history tables. A folder of files is also scanned, matched to
 * panes, edited, and stored. The steps run on the FX thread through fx. Slower work, such as the
 * scan result appearing or a notice closing by itself, is awaited with waitFor. All tests share
 * one program and database, so each leaves the active medium and the popups in a known state.
 */
package Frontend.Popups;

import static Frontend.TestApp.field;
import static Frontend.TestApp.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.Components.FunctionViewer;
import Frontend.FrontendManager;
import Frontend.TestApp;

import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class AddSeriesPopupTest {
    /**
     * Runs once for the class. TestApp.start does nothing on later calls, so these tests reuse
     * whatever earlier test classes stored.
     */
    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
    }

    /**
     * Setting the editor's text fires no key event, so a KEY_TYPED with an empty character is
     * fired by hand. The suggestions are checked right after, so that event is what must fill
     * them.
     */
    private static void type(AddSeriesPopup popup, String text) throws Exception {
        ComboBox autoComplete = field(popup, "autoComplete");
        autoComplete.getEditor().setText(text);
        autoComplete.getEditor().fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, "", "", KeyCode.UNDEFINED, false, false, false, false));
    }

    /**
     * The button is reached by reflection, and fire runs its action handler synchronously on the
     * calling FX thread.
     */
    private static void press(Object owner, String button) throws Exception {
        ((Button) field(owner, button)).fire();
    }

    private static List<TitledPane> panes(AddSeriesPopup popup) throws Exception {
        return ((Accordion) field(popup, "accordion")).getPanes();
    }

    /**
     * True on the first Add row for the id. The int is boxed to Integer, so the stored id must be
     * an Integer to match.
     */
    private static boolean hasAddRow(ArrayList<HashMap> history, int zenbuID) {
        for (HashMap hm : history) {
            if (hm.get("action").equals("Add") && hm.get("zenbuID").equals(zenbuID)) return true;
        }
        return false;
    }

    // A typed title is suggested, staged and stored with Add All; an unknown one gets a notice
    @Test
    public void addAnimeByTitle() throws Exception {
        AddSeriesPopup popup = fx(() -> AddSeriesPopup.INSTANCE_ANIME);
        fx(() -> {
            H2Manager.INSTANCE.setSetting("active_medium", "anime");
            ((Button) FunctionViewer.INSTANCE.getRoot().lookup("#ctc-add-button")).fire();
            assertTrue(popup.getStage().isShowing());
            type(popup, "Starlit");
            // The prefix "Starlit" gives exactly one suggestion.
            assertEquals(List.of("Starlit Relay"), ((ComboBox) field(popup, "autoComplete")).getItems());
            type(popup, "Starlit Relay");
            press(popup, "addButton");
            // A staged series becomes the first pane, titled with the full series name.
            assertEquals("Starlit Relay", panes(popup).get(0).getText());

            type(popup, "No Such Title");
            press(popup, "addButton");
            // An unknown title adds no pane, so the count stays at 1.
            assertEquals(1, panes(popup).size());
            return null;
        });
        Stage notice = field(AcknowledgementPopup.INSTANCE, "stage");
        assertTrue(fx(() -> notice.isShowing()));
        // The test never closes the notice, so the notice has to hide by itself within 10 seconds.
        TestApp.waitFor(() -> !notice.isShowing(), 10);

        fx(() -> {
            press(popup, "addAllButton");
            return null;
        });
        // fx runs its step after every step posted before it, so an empty step waits until
        // whatever Add All posted to the FX thread has finished.
        fx(() -> null);
        // The typed title is stored as zenbuID 5 with the defaults: progress 0, status 1 and score
        // 0.
        assertEquals(0, H2Manager.INSTANCE.getAnimeProgress(5));
        assertEquals(1, H2Manager.INSTANCE.getAnimeStatus(5));
        assertEquals(0, H2Manager.INSTANCE.getAnimeScore(5));
        assertTrue(hasAddRow(H2Manager.INSTANCE.getAnimeHistoryList(), 5));
        assertEquals("Sports,Sci-Fi", H2Manager.INSTANCE.getAnimeInfo(5).get("genres"));
        // Add All also closes the popup, and the new series gets a grid tile.
        assertFalse(fx(() -> popup.getStage().isShowing()));
        assertNotNull(fx(() -> TestApp.gridCell(5)));
    }

    // The same for manga; a manga added once is not added again by a later Add All, nor after Close
    @Test
    public void addMangaByTitle() throws Exception {
        AddSeriesPopup popup = fx(() -> AddSeriesPopup.INSTANCE_MANGA);
        fx(() -> {
            H2Manager.INSTANCE.setSetting("active_medium", "manga");
            ((Button) FunctionViewer.INSTANCE.getRoot().lookup("#ctc-add-button")).fire();
            type(popup, "Velvet Compass");
            press(popup, "addButton");
            // Add and Add All run in one fx call, so the title is staged and stored without the
            // popup being repainted in between.
            press(popup, "addAllButton");
            return null;
        });
        fx(() -> null);
        assertEquals(1, H2Manager.INSTANCE.getMangaStatus(3));
        assertTrue(hasAddRow(H2Manager.INSTANCE.getMangaHistoryList(), 3));
        assertEquals(25, H2Manager.INSTANCE.getMangaInfo(3).get("totalUnits"));
        assertNotNull(fx(() -> TestApp.gridCell(3)));

        // Progress 7 is set and id 1 is deleted outside the popup. If Add All stored Velvet
        // Compass again, its progress would go back to the add default, and id 1 is cleared so its
        // later check depends only on this step.
        CollectionManager.INSTANCE.setProgressManga(3, 7);
        H2Manager.INSTANCE.deleteManga(1);
        fx(() -> {
            type(popup, "Iron Garden Chronicle");
            press(popup, "addButton");
            // Close comes before Add All, and the checks below show that the Add All after it
            // stores nothing that was staged before Close.
            press(popup, "closeButton");
            press(popup, "addAllButton");
            // Leaves the shared view on anime again for other tests.
            H2Manager.INSTANCE.setSetting("active_medium", "anime");
            FrontendManager.INSTANCE.filter();
            return null;
        });
        assertEquals(7, H2Manager.INSTANCE.getMangaProgress(3));
        assertFalse(H2Manager.INSTANCE.checkIfMangaExists(1));
    }

    // Scanned files are parsed and matched into panes, renumbered, moved and stored
    @Test
    public void addAnimeFromFiles() throws Exception {
        // The folder is made under target and made canonical, so its paths compare equal to the
        // canonical paths the program stores.
        File dir = Files.createTempDirectory(new File("target").toPath(), "scan").toFile().getCanonicalFile();
        // The files are: two numbered episodes of one series, an OP file of that series, an
        // episode under a misspelled title, a file with no episode number, and a text file.
        for (String name : new String[]{"[Grp] Moonlit_Harbor - 03 [720p].mkv", "[Grp] Moonlit_Harbor - 04 [720p].mkv",
                "[Grp] Moonlit Harbor OP [720p].mkv", "[Grp] Crimson Lanturn Brigade - 05 [720p].mkv", "[Grp] Echo Song Parade [1080p].mkv",
                "notes.txt"}) {
            new File(dir, name).createNewFile();
        }
        AddSeriesPopup popup = fx(() -> AddSeriesPopup.INSTANCE_ANIME);
        fx(() -> {
            popup.show();
            // The scan finishes later. The test counts it as done once root's second child is the
            // accordion container, and waits up to 20 seconds for that.
            popup.scanFiles(List.of(dir));
            return null;
        });
        Object accordionContainer = field(popup, "accordionContainer");
        VBox root = field(popup, "root");
        TestApp.waitFor(() -> root.getChildren().get(1) == accordionContainer, 20);
        fx(() -> {
            // the popup holds its resize handle
            assertTrue(root.getChildren().contains(field(popup, "wrb")));
            List<TitledPane> panes = panes(popup);
            // Three panes: the text file and the OP file add none. Moonlit Harbor later shows only
            // its two numbered files.
            assertEquals(3, panes.size());
            // Change to an unknown title leaves the series as it is
            ((MenuItem) field(pane(panes, "Moonlit Harbor"), "change")).fire();
            ((ComboBox) field(AddSeriesPopup.ChangeMainSeriesPopup.INSTANCE_ANIME, "autoComplete")).getEditor().setText("No Such Title");
            press(AddSeriesPopup.ChangeMainSeriesPopup.INSTANCE_ANIME, "done");
            press(AddSeriesPopup.ChangeMainSeriesPopup.INSTANCE_ANIME, "cancel");
            TableView<AddSeriesPopup.ToBeAddedFile> moonlit = rows(panes, "Moonlit Harbor");
            assertEquals(2, moonlit.getItems().size());
            // The misspelled "Lanturn" file still lands in a pane titled "Crimson Lantern
            // Brigade".
            assertEquals(1, rows(panes, "Crimson Lantern Brigade").getItems().size());
            TableView<AddSeriesPopup.ToBeAddedFile> echo = rows(panes, "Echo Song Parade");
            // A file with no parsed episode number shows the text "Null".
            assertEquals("Null", echo.getItems().get(0).getEpisode());

            // Change episode opens nothing with no row selected, then changes the unparsed file to 1
            ((MenuItem) field(pane(panes, "Echo Song Parade"), "changeEpisode")).fire();
            // With no row selected, Change episode leaves its popup hidden.
            assertFalse(((Stage) field(AddSeriesPopup.ChangeEpisodePopup.INSTANCE, "stage")).isShowing());
            echo.getSelectionModel().select(0);
            ((MenuItem) field(pane(panes, "Echo Song Parade"), "changeEpisode")).fire();
            ((TextField) field(AddSeriesPopup.ChangeEpisodePopup.INSTANCE, "epPicker")).setText("1");
            press(AddSeriesPopup.ChangeEpisodePopup.INSTANCE, "done");
            assertEquals("1", rows(panes, "Echo Song Parade").getItems().get(0).getEpisode());

            // Change series of episode 05 to Tidewater Academy
            rows(panes, "Crimson Lantern Brigade").getSelectionModel().select(0);
            ((MenuItem) field(pane(panes, "Crimson Lantern Brigade"), "changeSeries")).fire();
            ((ComboBox) field(AddSeriesPopup.ChangeIndividualSeriesPopup.INSTANCE, "autoComplete")).getEditor().setText("Tidewater Academy");
            press(AddSeriesPopup.ChangeIndividualSeriesPopup.INSTANCE, "done");
            // Moving the only row of a pane removes that pane. The row keeps its episode text "05"
            // under the new series.
            assertEquals(null, pane(panes, "Crimson Lantern Brigade"));
            assertEquals("05", rows(panes, "Tidewater Academy").getItems().get(0).getEpisode());

            press(popup, "addAllButton");
            return null;
        });
        fx(() -> null);
        ArrayList<String> stored = new ArrayList<>();
        for (HashMap hm : H2Manager.INSTANCE.getAllEpisodeFilepaths()) stored.add((String) hm.get("filepath"));
        // Only the file paths are compared, so the check does not depend on which ids the scan
        // assigned.
        assertTrue(stored.contains(new File(dir, "[Grp] Moonlit_Harbor - 04 [720p].mkv").getPath()));
        assertTrue(stored.contains(new File(dir, "[Grp] Echo Song Parade [1080p].mkv").getPath()));
        // Episode "05" of zenbuID 6 is stored with the Crimson file, so the series picked in the
        // change popup, not the parsed title, decides where the file goes.
        assertEquals(new File(dir, "[Grp] Crimson Lanturn Brigade - 05 [720p].mkv").getPath(), H2Manager.INSTANCE.getEpisodeFilepath(6, "05"));
        // The OP file is not stored.
        assertFalse(stored.contains(new File(dir, "[Grp] Moonlit Harbor OP [720p].mkv").getPath()));
        // The scanned folder is stored as a watch directory, as its canonical path.
        assertTrue(H2Manager.INSTANCE.getAllWatchDirectories().contains(dir.getPath()));
        Stage notice = field(AcknowledgementPopup.INSTANCE, "stage");
        // Waits for the notice to hide, so a later test does not find it still showing.
        TestApp.waitFor(() -> !notice.isShowing(), 10);
    }

    /**
     * Returns null when no pane has the title. rows then passes that null to field, which throws.
     */
    private static TitledPane pane(List<TitledPane> panes, String title) {
        for (TitledPane pane : panes) {
            if (pane.getText().equals(title)) return pane;
        }
        return null;
    }

    /**
     * Reads the pane's private "tv" field, the table of that pane's files.
     */
    private static TableView<AddSeriesPopup.ToBeAddedFile> rows(List<TitledPane> panes, String title) throws Exception {
        return field(pane(panes, title), "tv");
    }
}
