/*
 * Stores one episode file for series 2 under the test home and shows that series in the grid. The
 * tests then check that the play icon lists the series' episodes and that Watch hands the file to
 * the desktop's default handler. For that check, a desktop entry and a default type mapping make
 * the handler write the path it receives into watched.txt. The last test checks that the scrobbler
 * reports the file while it is held open.
 */
package Frontend.Components;

import static Frontend.TestApp.field;
import static Frontend.TestApp.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.FrontendManager;
import Frontend.TestApp;

import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;

public class EpisodeViewerTest {
    /**
     * Files are written into this home folder: videos, the desktop entry and mimeapps.list.
     */
    private static final File HOME = new File(System.getProperty("user.home"));
    private static File episode;

    @BeforeAll
    public static void storeEpisode() throws Exception {
        TestApp.start();
        File dir = new File(HOME, "videos");
        dir.mkdirs();
        // Canonical, because both the recorded path and the scrobbler output are compared as
        // strings with getPath().
        episode = new File(dir, "Crimson Lantern Brigade - 01.mkv").getCanonicalFile();
        Files.write(episode.toPath(), new byte[]{26, 69, -33, -93});
        fx(() -> {
            CollectionManager.INSTANCE.addAnime(2);
            // The episode is stored as "01" under the squeezed title.
            CollectionManager.INSTANCE.addEpisode(2, "crimsonlanternbrigade", "01", episode.getPath());
            // Loading all anime and then filtering puts series 2's tile into the grid.
            CollectionManager.INSTANCE.addAllAnime();
            H2Manager.INSTANCE.setSetting("active_medium", "anime");
            FrontendManager.INSTANCE.filter();
            return null;
        });
    }

    // The play icon lists the series' episodes and Watch hands the file to the desktop's player
    @Test
    public void playIconOpensEpisodeAndWatch() throws Exception {
        // a desktop entry for video files that records the file it is given
        File apps = new File(HOME, ".local/share/applications");
        apps.mkdirs();
        File watched = new File(HOME, "watched.txt");
        // Removing an old record makes the wait below pass only on this run's output.
        watched.delete();
        // %f passes the file as $1 to sh, which echoes it into watched.txt; the MimeType line ties
        // the entry to .mkv files.
        Files.writeString(new File(apps, "zenbu-recorder.desktop").toPath(), "[Desktop Entry]\nType=Application\nName=Recorder\n"
                + "Exec=sh -c 'echo \"$1\" > \"" + watched.getPath() + "\"' sh %f\nMimeType=video/x-matroska;\n");
        new File(HOME, ".config").mkdirs();
        // mimeapps.list makes that entry the default handler for the type.
        Files.writeString(new File(HOME, ".config/mimeapps.list").toPath(), "[Default Applications]\nvideo/x-matroska=zenbu-recorder.desktop\n");

        fx(() -> {
            ZenbuGridCell cell = TestApp.gridCell(2);
            // The play icon fills episodeViewer, whose first child is an Accordion with one pane
            // per episode, titled by the episode number.
            TestApp.click((Node) field(cell, "playImageView"));
            EpisodeViewer viewer = field(cell, "episodeViewer");
            Accordion episodes = (Accordion) viewer.getContent().get(0);
            TitledPane first = episodes.getPanes().get(0);
            assertEquals("01", first.getText());
            ((Button) first.getContent()).fire();
            return null;
        });
        // The handler runs outside the app, so the test waits until the file has content.
        TestApp.waitFor(() -> watched.length() > 0, 20);
        // trim removes the newline that echo adds.
        assertEquals(episode.getPath(), Files.readString(watched.toPath()).trim());
    }

    // While an episode file is held open, the scrobbler reports it
    @Test
    public void scrobblerReportsOpenEpisode() throws Exception {
        // Holding the stream open stands for a player using the file; try-with-resources closes it
        // after the wait.
        try (FileInputStream player = new FileInputStream(episode)) {
            TestApp.waitFor(() -> TestApp.printed("Playing: " + episode.getPath()), 30);
        }
    }
}
