package Backend.Download.DCC;

import Frontend.Main;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class DCCManager extends Thread {

    private final ObservableList<DCCDownloader> activeDCCDownloaders = FXCollections.observableArrayList();
    private String DCCRequest;
    private int concurrentDownloads = 10;

    @Override
    public void run() {
        while(true) {
            try {
                if(activeDCCDownloaders.size() < concurrentDownloads) {
                    DCCRequest = Main.backendManager.myBot.DCCTransferStack.getDCCRequest();
                    createDCCDownloader(DCCRequest); // TODO: remember to remove the downlaoder when it's done as well.
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void createDCCDownloader(String DCCRequest) {
        DCCDownloader downloader = new DCCDownloader(DCCRequest);
        downloader.start();
        activeDCCDownloaders.add(downloader);
    }

    public void removeDCCDownloader(DCCDownloader downloader) { activeDCCDownloaders.remove(downloader); }

    public ObservableList getAllActiveDCCDownloaders() { return activeDCCDownloaders; }
}
