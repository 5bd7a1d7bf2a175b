/*
 * Watches every directory stored in the database for created, deleted and modified entries, and
 * prints the name from each event. The constructor runs once, when INSTANCE is first used: it
 * registers the directories and starts a thread that blocks on the WatchService in an endless
 * loop.
 */
package Backend.Filesystem;

import Backend.Manager.Components.H2Manager;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;

public enum FileMonitor {
    INSTANCE;

    private WatchService monitor = null;
    private final ArrayList<Path> paths = new ArrayList<>();

    private FileMonitor() {
        // A single try covers every registration, so a failure on one directory stops registration
        // of all the directories after it.
        try {
            // Create the WatchService
            monitor = FileSystems.getDefault().newWatchService();
            ArrayList<String> list = H2Manager.INSTANCE.getAllWatchDirectories();

            for(String path : list) {
                Path p = Paths.get(path);
                p.register(monitor,
                        StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE,
                        StandardWatchEventKinds.ENTRY_MODIFY);
                paths.add(p);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        new Thread() {
            public void run() {
                while(true) {
                    try {
                        // Blocks until a registered directory has pending events.
                        WatchKey watchKey = monitor.take();

                        for(WatchEvent e : watchKey.pollEvents()) {
                            System.out.println("NEWFILE: " + e.context().toString());
                        }
                        watchKey.reset(); // so the directory's next events are delivered
                    } catch(Exception e) {e.printStackTrace();}
                }
            }
        }.start();
    }

    /**
     * The body is empty, but the call touches INSTANCE, so the enum initializes and the
     * constructor starts watching.
     */
    public void initialize() {

    }
}
