/*
 * Checks the welcome window of a first start, found as a FirstTimeViewer among the open JavaFX
 * windows, and both of its choices. Import types a username and waits until the collection holds
 * that user's list from the service. Scan clicks the first choice and drives the desktop's folder
 * dialog from a shell with xdotool, then checks the anime Add popup and the stored scan folder.
 * Both tests run on the one shared app; the tests show index 0 to be Scan and index 1 to be
 * Import.
 */
package Frontend.Components;

import static Frontend.TestApp.click;
import static Frontend.TestApp.field;
import static Frontend.TestApp.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Backend.Manager.Components.H2Manager;

import Frontend.Main;
import Frontend.Popups.AddSeriesPopup;
import Frontend.TestApp;

import Stubs.StubServers;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class FirstTimeViewerTest {
    /**
     * Stays null if no welcome window was open at start.
     */
    private static FirstTimeViewer welcome;

    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
        // Window.getWindows is read on the FX thread through fx.
        welcome = fx(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof FirstTimeViewer) return (FirstTimeViewer) window;
            }
            return null;
        });
    }

    private static Node button(int index) throws Exception {
        // Relies on rootContainer's second child being the HBox that holds the choices.
        return ((HBox) ((VBox) field(welcome, "rootContainer")).getChildren().get(1)).getChildren().get(index);
    }

    // The welcome window shows on a user's first start only
    @Test
    public void welcomeShowsOnFirstStartOnly() throws Exception {
        assertNotNull(welcome);
        // The first-start flag is already cleared, so a later start won't show the window.
        assertFalse(Main.backendManager.isFirstTimeRunning());
    }

    // Import: the typed Herro username's list is imported into the collection
    @Test
    public void importFillsCollectionFromHerro() throws Exception {
        fx(() -> {
            click(button(1));
            // After the click, the Import slot is read again as a VBox with the text field at 1
            // and the confirm control at 2.
            VBox input = (VBox) button(1);
            ((TextField) input.getChildren().get(1)).setText("alice");
            click(input.getChildren().get(2));
            return null;
        });
        // The import goes over the network to the list server, hence the long wait.
        TestApp.waitFor(() -> TestApp.showsCollection(), 60);
        assertEquals("alice", H2Manager.INSTANCE.getSetting("herro_username"));
        assertEquals("true", H2Manager.INSTANCE.getSetting("herro_active"));
        // Each entry's first value is its progress, checked against the series stored under the
        // mapped ID.
        for (Map.Entry<String, String[]> entry : StubServers.listServices.list("herro", "alice").entrySet()) {
            int zenbuID = H2Manager.INSTANCE.herroID2ZenbuIDAnime(entry.getKey());
            assertEquals(Integer.parseInt(entry.getValue()[0]), H2Manager.INSTANCE.getAnimeProgress(zenbuID));
        }
        // Turns the service off so later syncs send nothing to it.
        H2Manager.INSTANCE.setSetting("herro_active", "false");
    }

    // Scan: the folder picked in the dialog is stored and scanned into the anime Add popup
    @Test
    public void scanFillsAnimeAddPopup() throws Exception {
        // Canonical, because the stored scan folder is compared with this path as a string.
        File dir = new File(System.getProperty("user.home"), "first-scan").getCanonicalFile();
        new File(dir, "sub").mkdirs();
        new File(dir, "[Grp] Paper Sky Express - 01 [1080p].mkv").createNewFile();
        // One file sits in a subfolder, so the scan has to descend into it.
        new File(dir, "sub/[Grp] Quiet_Forest_Diaries - 02.mp4").createNewFile();
        Node scan = button(0);
        // The click opens a dialog that doesn't return until it is closed, so it is queued with
        // runLater rather than run through fx, which would wait for it.
        Platform.runLater(() -> click(scan));
        // pick the folder in the desktop's folder dialog: go home, type the path (dropping the
        // completion the dialog offers), enter the folder, open it
        Process xdotool = new ProcessBuilder("sh", "-c", "sleep 2; w=$(xdotool search --sync --onlyvisible --classname '^java$' | tail -1);"
                + " xdotool windowfocus --sync $w key alt+Home sleep 1 key ctrl+l type '" + dir.getPath() + "/';"
                + " sleep 1; xdotool key Delete Return sleep 1 key Return").inheritIO().start();
        // The shell exits with the status of its last xdotool command.
        assertEquals(0, xdotool.waitFor());
        Accordion accordion = field(AddSeriesPopup.INSTANCE_ANIME, "accordion");
        // Two or more panes show that both files were found.
        TestApp.waitFor(() -> accordion.getPanes().size() >= 2, 30);
        fx(() -> {
            assertTrue(AddSeriesPopup.INSTANCE_ANIME.getStage().isShowing());
            List<String> titles = new ArrayList<>();
            for (TitledPane pane : accordion.getPanes()) titles.add(pane.getText());
            assertTrue(titles.containsAll(List.of("Paper Sky Express", "Quiet Forest Diaries")));
            ((Button) field(AddSeriesPopup.INSTANCE_ANIME, "closeButton")).fire();
            return null;
        });
        assertTrue(H2Manager.INSTANCE.getScanDirectories().contains(dir.getPath()));
    }
}
