package Frontend.Components;

import static Frontend.TestApp.click;
import static Frontend.TestApp.field;
import static Frontend.TestApp.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.FrontendManager;
import Frontend.Popups.HistoryPopup;
import Frontend.TestApp;

import Stubs.StubServers;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class FunctionViewerTest {
    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
    }

    @BeforeEach
    public void emptyQueue() throws Exception {
        // changes queued by other tests would be sent too
        H2Manager.INSTANCE.getAnimeSyncList();
    }

    /** Turns on only the given service, with alice's credentials. */
    private static void enable(String service, String password) {
        for (String s : new String[]{"herro", "mal", "hb"}) {
            H2Manager.INSTANCE.setSetting(s + "_active", String.valueOf(s.equals(service)));
        }
        if (service != null) {
            H2Manager.INSTANCE.setSetting(service + "_username", "alice");
            H2Manager.INSTANCE.setSetting(service + "_password", password);
        }
    }

    /** Presses Sync on the given medium and waits until the collection shows again. */
    private static void sync(String medium) throws Exception {
        fx(() -> {
            H2Manager.INSTANCE.setSetting("active_medium", medium);
            ((Button) FunctionViewer.INSTANCE.getRoot().lookup("#ctc-sync-button")).fire();
            return null;
        });
        TestApp.waitFor(() -> TestApp.showsCollection(), 60);
        assertTrue(H2Manager.INSTANCE.getEntireAnimeSyncList().isEmpty());
    }

    private static LinkedHashMap<String, String[]> list(String service) {
        return StubServers.listServices.list(service, "alice");
    }

    /** The series' grid tile, with the anime collection shown. */
    private static ZenbuGridCell tile(int zenbuID) throws Exception {
        FrontendManager.INSTANCE.filter();
        return TestApp.gridCell(zenbuID);
    }

    private static void assertStored(int zenbuID, int progress, int status, int score) {
        assertEquals(progress, H2Manager.INSTANCE.getAnimeProgress(zenbuID));
        assertEquals(status, H2Manager.INSTANCE.getAnimeStatus(zenbuID));
        assertEquals(score, H2Manager.INSTANCE.getAnimeScore(zenbuID));
    }

    // Sync with Herro: add, update and delete reach the service, its list comes back, others get nothing
    @Test
    public void syncWithHerro() throws Exception {
        enable("herro", "herro-token");
        String mal = list("mal").keySet().toString();
        TestApp.addAll(FrontendManager.Medium.ANIME, 2);
        sync("anime");
        assertArrayEquals(new String[]{"0", "1", "0"}, list("herro").get("5f0000000000000000000002"));
        assertStored(1, 3, 1, 8);
        assertStored(4, 6, 2, 10);

        // a progress-only edit through the tile's + leaves status and score as they were
        fx(() -> {
            click((Node) field(tile(1), "increaseText"));
            return null;
        });
        CollectionManager.INSTANCE.removeAnime(4);
        sync("anime");
        assertArrayEquals(new String[]{"4", "1", "8"}, list("herro").get("5f0000000000000000000001"));
        assertFalse(list("herro").containsKey("5f0000000000000000000004"));
        assertFalse(H2Manager.INSTANCE.checkIfAnimeExists(4));
        assertStored(1, 4, 1, 8);
        assertEquals(mal, list("mal").keySet().toString());

        // Sync with manga shown sends anime only, so the manga badge keeps its count
        TestApp.addAll(FrontendManager.Medium.MANGA, 2);
        String pending = String.valueOf(HistoryPopup.INSTANCE_MANGA.getHistorySize());
        sync("manga");
        assertEquals(pending, ((Text) field(FunctionViewer.INSTANCE, "historyText")).getText());
        H2Manager.INSTANCE.setSetting("active_medium", "anime");
        enable(null, null);
    }

    // Sync with MyAnimeList, whose status codes differ: on hold is 3, planned 6
    @Test
    public void syncWithMyAnimeList() throws Exception {
        enable("mal", "mal-pass");
        TestApp.addAll(FrontendManager.Medium.ANIME, 8);
        sync("anime");
        assertArrayEquals(new String[]{"0", "1", "0"}, list("mal").get("5108"));
        assertStored(3, 1, 2, 9);
        assertStored(5, 4, 3, 0);

        // a status-only edit through the tile's picker: on hold goes out as 3
        fx(() -> {
            ZenbuGridCell cell = tile(3);
            click((Node) field(cell, "gearContainer"));
            cell.applyCss();
            ((ComboBox) field(cell, "statusPicker")).setValue("On Hold");
            return null;
        });
        CollectionManager.INSTANCE.removeAnime(8);
        sync("anime");
        assertArrayEquals(new String[]{"1", "3", "9"}, list("mal").get("5103"));
        assertFalse(list("mal").containsKey("5108"));
        assertStored(3, 1, 4, 9);
        enable(null, null);
    }

    // Sync with Hummingbird, whose statuses are words and ratings half the score
    @Test
    public void syncWithHummingbird() throws Exception {
        enable("hb", "hb-pass");
        TestApp.addAll(FrontendManager.Medium.ANIME, 7);
        sync("anime");
        assertEquals("currently-watching", list("hb").get("harbor-lights-special")[1]);
        assertStored(6, 5, 4, 7);
        assertEquals(3, H2Manager.INSTANCE.getAnimeStatus(5));

        // a score-only edit through the tile's fifth star, first click: half, score 9, rating 4.5
        fx(() -> {
            click((Node) field(((HBox) field(tile(6), "starContainer")).getChildren().get(4), "star"));
            return null;
        });
        CollectionManager.INSTANCE.removeAnime(7);
        sync("anime");
        assertArrayEquals(new String[]{"5", "on-hold", "4.5"}, list("hb").get("tidewater-academy"));
        assertFalse(list("hb").containsKey("harbor-lights-special"));
        assertStored(6, 5, 4, 9);
        enable(null, null);
    }
}
