/*
 * Starts the program once through TestApp and checks its first screen: the window is showing, with
 * a Switcher on the left, the function bar on top, an icon and a collection loaded into the grid.
 * It then checks that the program's H2 database file exists under the user's home folder.
 */
package Frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import Frontend.Components.FunctionViewer;
import Frontend.Components.GridSeriesViewer;
import Frontend.Components.Switcher;

public class MainTest {
    // The window reaches the collection with its sidebar, top bar, icon and local database
    @Test
    public void startReachesCollection() throws Exception {
        TestApp.start();
        // showsCollection is true only when the center holds the grid or the list viewer's root.
        assertTrue(TestApp.showsCollection());
        TestApp.fx(() -> {
            assertTrue(Main.stage.isShowing());
            assertTrue(FrontendManager.INSTANCE.homeViewer.getLeft() instanceof Switcher);
            assertEquals(FunctionViewer.INSTANCE.getRoot(), FrontendManager.INSTANCE.homeViewer.getTop());
            assertFalse(Main.stage.getIcons().isEmpty());
            // the stored collection was loaded into the grid
            assertNotNull(TestApp.field(GridSeriesViewer.INSTANCE, "animeList"));
            return null;
        });
        assertTrue(new File(System.getProperty("user.home"), ".Zenbu/zenbu.h2.db").exists());
    }
}
