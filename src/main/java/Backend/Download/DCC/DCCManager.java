/*
 * Pulls DCC requests from the shared transfer stack and starts one DCCDownloader thread for each,
 * keeping at most ten in an observable list while each downloader removes itself when it finishes.
 */
package Backend.Download.DCC;

import Frontend.Main;

import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class DCCManager extends Thread {

    /**
     * Synchronized because downloader threads remove entries while this thread adds them.
     */
    private final ObservableList<DCCDownloader> activeDCCDownloaders = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
    private String DCCRequest;
    private int concurrentDownloads = 10;

    @Override
    public void run() {
        while(true) {
            try {
                if(activeDCCDownloaders.size() < concurrentDownloads) {
                    // Blocks until a request is pushed, so the loop waits here when none are
                    // queued.
                    DCCRequest = Main.backendManager.myBot.DCCTransferStack.getDCCRequest();
                    createDCCDownloader(DCCRequest); // the downloader removes itself when it's done
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void createDCCDownloader(String DCCRequest) throws IOException {
        // If sending the request throws, nothing is added and the request is dropped.
        DCCDownloader downloader = new DCCDownloader(DCCRequest);
        activeDCCDownloaders.add(downloader);
        downloader.start();
    }

    public void removeDCCDownloader(DCCDownloader downloader) { activeDCCDownloaders.remove(downloader); }

    public ObservableList getAllActiveDCCDownloaders() { return activeDCCDownloaders; }
}
