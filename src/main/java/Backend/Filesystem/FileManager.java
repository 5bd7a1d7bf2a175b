/*
 * Reads a queue of files on a pool of worker threads, turns each file name into a series ID and an
 * episode, and stages the results in CollectionManager. Callers queue canonical paths with
 * addFile, then call startScan, which records the queue size for progress and starts as many
 * MatcherThread workers as the max_threads setting gives. Each worker takes paths through
 * getFilepath, which pops under the fileStack lock, and posts its progress to the JavaFX thread.
 * The last worker to finish refreshes the anime popup.
 */
package Backend.Filesystem;

import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.Components.ProgressView;
import Frontend.Main;
import Frontend.Popups.AddSeriesPopup;

import java.io.File;
import java.util.Stack;

import javafx.application.Platform;

public enum FileManager {
    INSTANCE;

    /**
     * Work queue of canonical paths shared by all workers; it is also the lock for getFilepath and
     * for the count of running workers.
     */
    private final Stack<String> fileStack = new Stack<>();
    private boolean fileStackActivated = false;

    /**
     * Number of workers still running; set in startScan, and each worker decrements it once as it
     * exits.
     */
    private int currentThreadCount = 0;

    /**
     * Queue size when the scan began, used as the progress total.
     */
    private int startSize;

    /**
     * A path that cannot be made canonical is printed and never queued.
     */
    public void addFile(File file) {
        try {
            fileStack.add(file.getCanonicalPath());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this after every addFile, because startSize is fixed here. With a max_threads of zero
     * no worker starts, so the popup refresh at the end never runs.
     */
    public void startScan() {
        int maxThreads = H2Manager.INSTANCE.getSettingInteger("max_threads");
        currentThreadCount = maxThreads;
        startSize = fileStack.size();

        for (int i = 0; i < maxThreads; i++)
            new MatcherThread().start();
    }

    /**
     * Returns null once the queue is empty, which ends the calling worker's loop.
     */
    public String getFilepath() throws InterruptedException {
        String filename = null;
        synchronized(fileStack) {
            while(fileStackActivated) {
                fileStack.wait();
            }
            if(!fileStack.isEmpty()) {
                fileStackActivated = true;
                filename = fileStack.pop();
                fileStackActivated = false;
                fileStack.notifyAll();
            }
        }
        return filename;
    }

    /**
     * Per-worker state; every field is overwritten for each file the worker takes.
     */
    class MatcherThread extends Thread {
        private String filename = "";
        private String filepath = "";
        private String title = "";
        private String parsedEpisode = "";
        private String parsedName = "";
        private String[] parsedInfo;

        private File file;
        private int zenbuID = 0;

        public void run() {
            while(!fileStack.isEmpty()) {
                try {
                    filepath = getFilepath();
                    if (filepath == null) {
                        break;
                    }
                    file = new File(filepath);
                    filename = file.getName();

                    //Parse the file name for title and episode number.
                    parsedInfo = Main.backendManager.infoParser.parseFilename(filename.toLowerCase());
                    // A name the parser cannot read is skipped and never reaches the collection.
                    if (parsedInfo == null)
                        continue;
                    parsedName = parsedInfo[0];
                    parsedEpisode = parsedInfo[1];
                    //Match the parsed title with a ZenbuID
                    zenbuID = Main.backendManager.infoParser.matchTitle(parsedName);
                    //Get the official title
                    title = H2Manager.INSTANCE.getAnimeTitle(zenbuID);

                } catch(Exception e) {e.printStackTrace(); continue;}
                // Reached only when parsing and matching succeeded; any exception above skips the
                // file entirely.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Progress counts files already taken: with startSize 10 and 3 paths left
                        // it shows 7 of 10.
                        ProgressView.INSTANCE.setProgress(startSize - fileStack.size(), startSize);
                        ProgressView.INSTANCE.setText("Scanning: " + file.getName());
                    }
                });
                // addAnime has to come first, because the public addEpisode only attaches to an
                // entry that already has this ID.
                CollectionManager.INSTANCE.addAnime(zenbuID);
                CollectionManager.INSTANCE.addEpisode(zenbuID, parsedName, parsedEpisode, filepath);
            }
            System.out.println("Done matching!");
            // Only the worker that sees one remaining refreshes the anime popup and switches it to
            // the accordion view. The check and the decrement are one step, so exactly one worker sees it.
            boolean last;
            synchronized(fileStack) {
                last = currentThreadCount-- == 1;
            }
            if (last) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        AddSeriesPopup.INSTANCE_ANIME.refresh();
                        AddSeriesPopup.INSTANCE_ANIME.setContent("accordion");
                    }
                });
            }
        }
    }
}
