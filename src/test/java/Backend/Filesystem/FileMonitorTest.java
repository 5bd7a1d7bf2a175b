package Backend.Filesystem;

import java.io.File;

import org.junit.jupiter.api.Test;

import Frontend.TestApp;

public class FileMonitorTest {
    // A file created in a stored watch folder is reported, and so is the next one
    @Test
    public void newFileInWatchFolderIsReported() throws Exception {
        TestApp.start();
        String name = "new-episode-" + System.nanoTime() + ".mkv";
        new File(TestApp.WATCH, name).createNewFile();
        TestApp.waitFor(() -> TestApp.printed("NEWFILE: " + name), 20);
        new File(TestApp.WATCH, "next-" + name).createNewFile();
        TestApp.waitFor(() -> TestApp.printed("NEWFILE: next-" + name), 20);
    }
}
