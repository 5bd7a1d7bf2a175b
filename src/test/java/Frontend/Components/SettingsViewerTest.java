/*
 * Drives the settings page through its private controls, which TestApp.field reaches by
 * reflection, and reads each result back from H2Manager's stored settings. The whole body runs
 * inside one fx call, so every control change and the assertion after it happen on the FX thread
 * in order, and a failed assertion is rethrown from that call.
 */
package Frontend.Components;

import static Frontend.TestApp.field;
import static Frontend.TestApp.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import Backend.Manager.Components.H2Manager;

import Frontend.FrontendManager;
import Frontend.TestApp;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;

public class SettingsViewerTest {
    // Save stores the shown service's credentials only; Grid/List and the thread slider are stored
    @Test
    public void settingsAreStored() throws Exception {
        // TestApp.start returns at once after its first call, so every test class in the JVM
        // shares one running program and one database.
        TestApp.start();
        fx(() -> {
            FrontendManager.INSTANCE.setContent("settings");
            SettingsViewer.SyncTab sync = SettingsViewer.SyncTab.INSTANCE;
            // Read before saving, so the check after the save shows that MyAnimeList credentials
            // leave the herro username as it was, whatever it held.
            String herroUser = H2Manager.INSTANCE.getSetting("herro_username");
            ((ComboBox) field(sync, "syncChooser")).setValue("MyAnimeList");
            ((TextField) field(sync, "usernameField")).setText("bob");
            ((TextField) field(sync, "passwordField")).setText("secret");
            ((Button) field(sync, "saveCredentials")).fire();
            assertEquals("bob", H2Manager.INSTANCE.getSetting("mal_username"));
            assertEquals("secret", H2Manager.INSTANCE.getSetting("mal_password"));
            assertEquals(herroUser, H2Manager.INSTANCE.getSetting("herro_username"));

            // Index 1 selects the second tab, where the collection viewer chooser is taken from.
            SettingsViewer.INSTANCE.getRoot().getSelectionModel().select(1);
            SettingsViewer.INSTANCE.getRoot().applyCss();
            ComboBox viewer = field(SettingsViewer.CollectionTab.INSTANCE, "collectionViewerChooser");
            viewer.setValue("List");
            // The chooser stores the lowercase "list", and the next switch to the collection puts
            // the list viewer's root in the center.
            assertEquals("list", H2Manager.INSTANCE.getSetting("active_viewer"));
            FrontendManager.INSTANCE.setContent("collection");
            assertEquals(ListSeriesViewer.INSTANCE.getRoot(), FrontendManager.INSTANCE.homeViewer.getCenter());
            viewer.setValue("Grid");
            FrontendManager.INSTANCE.setContent("collection");
            assertEquals(GridSeriesViewer.INSTANCE.getRoot(), FrontendManager.INSTANCE.homeViewer.getCenter());

            Slider threads = field(SettingsViewer.AdvancedTab.INSTANCE, "threadSlider");
            threads.setValue(5);
            assertEquals(5, H2Manager.INSTANCE.getSettingInteger("max_threads"));
            // Sets the slider back to 2, because later tests in this JVM read the same stored
            // max_threads.
            threads.setValue(2);
            return null;
        });
    }
}
