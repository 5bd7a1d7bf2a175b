/*
 * Stages anime and manga in memory as lists of string-keyed HashMaps, commits them to the H2
 * database, and keeps a sync queue that syncAnime and syncManga push to the enabled services. An
 * anime entry holds "zenbuID" and may hold an "episodes" list of maps with parsedName,
 * parsedEpisode and filepath, plus an "alternativeName". FileManager workers fill the list through
 * addAnime and addEpisode, the UI adjusts it with the change methods, and addAllAnime writes it
 * out, clears it, fetches missing metadata and switches the view. The progress, status and score
 * setters write to H2 only on a real change and record that change for sync.
 */
package Backend.Manager.Components;

import Frontend.Components.FunctionViewer;
import Frontend.Components.ProgressView;
import Frontend.FrontendManager;
import Frontend.Main;
import Frontend.Popups.HistoryPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

public enum CollectionManager {
    INSTANCE;

    /**
     * Each entry's "zenbuID" holds a boxed Integer; the (int) casts below unbox it and throw if an
     * entry lacks the key.
     */
    private final ArrayList<HashMap> animeList = new ArrayList<>();
    private final ArrayList<HashMap> mangaList = new ArrayList<>();

    /**
     * Scans linearly, so an ID already staged is not added a second time.
     */
    public void addAnime(int zenbuID) {
        for(HashMap h : animeList) {
            if(zenbuID == (int) h.get("zenbuID")) {
                return;
            }
        }
        HashMap hm = new HashMap();
        hm.put("zenbuID", zenbuID);
        animeList.add(hm);
    }

    /**
     * If no entry has this ID the episode is dropped, which is why callers run addAnime first. The
     * same filepath added twice gives two episode maps.
     */
    public void addEpisode(int zenbuID, String parsedName, String parsedEpisode, String filepath) {
        HashMap hm = new HashMap();
        hm.put("parsedName", parsedName);
        hm.put("parsedEpisode", parsedEpisode);
        hm.put("filepath", filepath);

        for (HashMap h : animeList) {
            if (zenbuID == (int) h.get("zenbuID")) {
                if (!h.containsKey("episodes")) {
                    h.put("episodes", new ArrayList<HashMap>());
                }
                ((ArrayList<HashMap>) h.get("episodes")).add(hm);
            }
        }
    }

    /**
     * Unlike the public overload, this one creates the anime entry when it is missing. It appends
     * the very map it is given and overwrites alternativeName with that episode's parsedName.
     */
    private void addEpisode(int zenbuID, HashMap hm) {
        boolean exists = false;
        for(HashMap h : animeList) {
            if(zenbuID == (int) h.get("zenbuID")) {
                exists = true;
                break;
            }
        }

        if (!exists)
            addAnime(zenbuID);

        for (HashMap h : animeList) {
            if (zenbuID == (int) h.get("zenbuID")) {
                if (!h.containsKey("episodes")) {
                    h.put("episodes", new ArrayList<HashMap>());
                }
                ((ArrayList<HashMap>) h.get("episodes")).add(hm);
                h.put("alternativeName", hm.get("parsedName"));
            }
        }
    }

    /**
     * Moves one file's episode map from the old ID's entry to the new one. For example, if ID 5
     * has files a and b and b moves to 7, then 5 keeps [a] and 7 gains b; moving a afterwards
     * empties 5, and its entry is removed. The old entry must have an episodes list.
     */
    public void changeFileSeries(int oldZenbuID, int newZenbuID, String filepath) {
        for(int i = 0; i < animeList.size(); i++) {
            HashMap hm = animeList.get(i);
            if(oldZenbuID == (int) hm.get("zenbuID")) {
                for(HashMap h : (ArrayList<HashMap>) hm.get("episodes")) {
                    if(filepath.equals(h.get("filepath"))) {
                        addEpisode(newZenbuID, h);
                        ((ArrayList<HashMap>) hm.get("episodes")).remove(h);
                        // The break leaves the for-each right after the list is modified; taking
                        // another step would throw ConcurrentModificationException.
                        break;
                    }
                }
                // Drops the series once its last file has moved away, then stops scanning.
                if(((ArrayList<HashMap>) hm.get("episodes")).isEmpty()) {
                    animeList.remove(hm);
                    i--;
                    return;
                }
            }
        }
    }

    /**
     * Changes parsedEpisode for the matching file under this ID; nothing happens if the file is
     * not found.
     */
    public void changeFileEpisode(int zenbuID, String episode, String filepath) {
        for(int i = 0; i < animeList.size(); i++) {
            HashMap hm = animeList.get(i);
            if(zenbuID == (int) hm.get("zenbuID")) {
                for(HashMap h : (ArrayList<HashMap>) hm.get("episodes")) {
                    if(filepath.equals(h.get("filepath"))) {
                        h.remove("parsedEpisode");
                        h.put("parsedEpisode", episode);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies the entry's own top-level parsedName key, not an episode's, into alternativeName.
     */
    public void addAlternativeName(int zenbuID) {
        for(HashMap hm : animeList) {
            if(hm.get("zenbuID").equals(zenbuID)) {
                hm.put("alternativeName", hm.get("parsedName"));
            }
        }
    }

    /**
     * No merge takes place: if an entry already has newZenbuID, two entries share that ID
     * afterwards.
     */
    public void changeAnimeZenbuID(int oldZenbuID, int newZenbuID) {
        for(HashMap hm : animeList) {
            if(hm.get("zenbuID").equals(oldZenbuID)) {
                hm.remove("zenbuID");
                hm.put("zenbuID", newZenbuID);
            }
        }
    }

    /**
     * Only entries with a top-level "filepath" can match; for the others get returns null, and the
     * NullPointerException that follows is caught and printed so the loop continues.
     */
    public void changeToBeAddedZenbuID(String filepath, int zenbuID) {
        for (HashMap hm : animeList) {
            try {
                if (hm.get("filepath").equals(filepath)) {
                    hm.remove("zenbuID");
                    hm.put("zenbuID", zenbuID);
                }
            } catch (NullPointerException e) {
              System.out.println("Dun care");
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets "name" on entries whose top-level filepath matches; entries without a filepath hit the
     * caught NullPointerException.
     */
    public void changeToBeAddedName(String filepath, String name) {
        for(HashMap hm : animeList) {
            try {
                if (hm.get("filepath").equals(filepath)) {
                    hm.remove("name");
                    hm.put("name", name);
                }
            } catch (NullPointerException e) {
                System.out.println("Dun care");
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets parsedEpisode on matching top-level entries, with the same NullPointerException
     * handling as the two methods above.
     */
    public void changeToBeAddedEpisode(String filepath, String episode) {
        for(HashMap hm : animeList) {
            try {
                if (hm.get("filepath").equals(filepath)) {
                    hm.remove("parsedEpisode");
                    hm.put("parsedEpisode", episode);
                }
            } catch (NullPointerException e) {
                System.out.println("Dun care");
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Returns the entries that have a filepath
    public ArrayList<HashMap> getToBeAddedAnimeList() {
        // The list is new, but it holds the same map objects, so edits through it change
        // animeList.
        ArrayList<HashMap> list = new ArrayList<HashMap>();
        for(HashMap hm : animeList) {
            if(hm.containsKey("filepath")) {
                list.add(hm);
            }
        }
        return list;
    }

    /**
     * Returns the live list, so callers see and make changes directly.
     */
    public ArrayList<HashMap> getAnimeList() { return animeList;}

    /**
     * Writes every staged entry to H2, clears staging, then fetches metadata for anime that lack
     * it and shows the collection view.
     */
    public void addAllAnime() {
        int i = 1;
        for (HashMap hm : animeList) {
            boolean add = false;
            int zenbuID = (int) hm.get("zenbuID");
            if (hm.containsKey("episodes")) {
                for (HashMap h : ((ArrayList<HashMap>) hm.get("episodes"))) {
                    String parsedName = (String) h.get("parsedName");
                    String parsedEpisode = (String) h.get("parsedEpisode");
                    String filepath = (String) h.get("filepath");

                    System.out.println("PARSEDEPISODE: " + parsedEpisode);
                    // Only episodes whose text starts with a digit are stored: "12" and "3v2"
                    // pass, while "ova" and null fail. Each stored file also adds its parent
                    // directory as a watch directory.
                    if (parsedEpisode != null && parsedEpisode.matches("[0-9].*")) {
                        add = true;
                        H2Manager.INSTANCE.addAnime(zenbuID);
                        H2Manager.INSTANCE.addEpisode(zenbuID, parsedName, parsedEpisode, filepath);
                        H2Manager.INSTANCE.addWatchDirectory(new File(filepath).getParent());
                    }
                }
            } else {
                // An entry with no episodes list is added with no check.
                add = true;
                H2Manager.INSTANCE.addAnime(zenbuID);
            }
            // If every episode of an entry fails the digit test, the series is neither added nor
            // given initial values or a sync record.
            if (add) {
                H2Manager.INSTANCE.setAnimeProgress(zenbuID, 0);
                H2Manager.INSTANCE.setAnimeStatus(zenbuID, 1);
                H2Manager.INSTANCE.setAnimeScore(zenbuID, 0);
                H2Manager.INSTANCE.addAnimeToSync(zenbuID, 1, 0, 0);
            }

            // An ID of 0 gets no alternative name.
            if (hm.containsKey("alternativeName") && zenbuID != 0) {
                H2Manager.INSTANCE.addAnimeAlternativeName(zenbuID, (String) hm.get("alternativeName"));
            }
        }

        clearAnime();
        HistoryPopup.INSTANCE_ANIME.refresh();
        FunctionViewer.INSTANCE.refreshHistorySize(FrontendManager.Medium.ANIME);


        ArrayList<Integer> zlist = H2Manager.INSTANCE.getAnimeWithoutMetadata();
        // The total is one more than the count, so with 3 IDs the bar shows 1/4, 2/4 and 3/4 and
        // never reaches full.
        int total = zlist.size() + 1;

        ProgressView.INSTANCE.setText("Fetching metadata");
        for (int zenbuID : zlist) {
            ProgressView.INSTANCE.setProgress(i, total);
            System.out.println("ZenbuID: " + zenbuID);
            ZenbuRemoteManager.INSTANCE.fetchMetadata(zenbuID, FrontendManager.Medium.ANIME);
            System.out.println("Here!!!");
            i++;
        }

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                FrontendManager.INSTANCE.setCollectionViewer();
                HistoryPopup.INSTANCE_ANIME.refresh();
                FunctionViewer.INSTANCE.refreshHistorySize(FrontendManager.Medium.ANIME);
                FrontendManager.INSTANCE.setContent("collection");
            }
        });
    }

    /**
     * Unlike addAnime, there is no duplicate check: staging an ID twice stages it twice.
     */
    public void addManga(int zenbuID) {
        HashMap hm = new HashMap();
        hm.put("zenbuID", zenbuID);
        mangaList.add(hm);
    }

    /**
     * Adds each staged manga with progress 0, status 1 and score 0, queues it for sync, empties
     * mangaList, then fetches metadata for manga lacking it.
     */
    public void addAllManga() {
        // History refreshes run once per manga inside the loop, before that manga is written.
        for (HashMap hm : mangaList) {
            int zenbuID = (int) hm.get("zenbuID");
            H2Manager.INSTANCE.getMangaTitle(zenbuID);
            HistoryPopup.INSTANCE_MANGA.refresh();
            FunctionViewer.INSTANCE.refreshHistorySize(FrontendManager.Medium.MANGA);
            H2Manager.INSTANCE.addManga(zenbuID);
            H2Manager.INSTANCE.setMangaProgress(zenbuID, 0);
            H2Manager.INSTANCE.setMangaStatus(zenbuID, 1);
            H2Manager.INSTANCE.setMangaScore(zenbuID, 0);
            H2Manager.INSTANCE.addMangaToSync(zenbuID, 1, 0, 0);
        }
        clearManga();

        ArrayList<Integer> zlist = H2Manager.INSTANCE.getMangaWithoutMetadata();
        int total = zlist.size() + 1;

        for (int zenbuID : zlist) {
            ZenbuRemoteManager.INSTANCE.fetchMetadata(zenbuID, FrontendManager.Medium.MANGA);
        }


        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                FrontendManager.INSTANCE.refresh();
                FrontendManager.INSTANCE.filter();
                HistoryPopup.INSTANCE_MANGA.refresh();
                FunctionViewer.INSTANCE.refreshHistorySize(FrontendManager.Medium.MANGA);
            }
        });
    }

    /**
     * Writes only when the value differs from the stored one; the sync record is made first, with
     * -1 in the status and score slots, the same placeholder the other setters use for fields they
     * don't change.
     */
    public void setProgressAnime(int zenbuID, int progress) {
        if (progress != H2Manager.INSTANCE.getAnimeProgress(zenbuID)) {
            updateAnimeToSync(zenbuID, -1, progress, -1);
            H2Manager.INSTANCE.setAnimeProgress(zenbuID, progress);
        }
    }

    /**
     * Same change check as setProgressAnime, with -1 passed for progress and score.
     */
    public void setStatusAnime(int zenbuID, int status) {
        if (status != H2Manager.INSTANCE.getAnimeStatus(zenbuID)) {
            updateAnimeToSync(zenbuID, status, -1, -1);
            H2Manager.INSTANCE.setAnimeStatus(zenbuID, status);
        }
    }

    /**
     * Same change check, with -1 passed for status and progress.
     */
    public void setScoreAnime(int zenbuID, int score) {
        if (score != H2Manager.INSTANCE.getAnimeScore(zenbuID)) {
            updateAnimeToSync(zenbuID, -1, -1, score);
            H2Manager.INSTANCE.setAnimeScore(zenbuID, score);
        }
    }

    /**
     * The two steps have separate error handling, so a failed database delete still removes the
     * anime from the sync queue.
     */
    public void removeAnime(int zenbuID) {
        try {
            H2Manager.INSTANCE.deleteAnime(zenbuID);
        } catch(Exception e) {e.printStackTrace();}

        this.removeAnimeFromSync(zenbuID);
    }

    /**
     * The history popup and count refresh even when the delete throws.
     */
    public void removeAnimeFromSync(int zenbuID) {
        String title = "";

        try {
            H2Manager.INSTANCE.deleteAnimeFromSync(zenbuID);
            title = H2Manager.INSTANCE.getAnimeTitle(zenbuID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HistoryPopup.INSTANCE_ANIME.refresh();
        FunctionViewer.INSTANCE.refreshHistorySize(FrontendManager.Medium.ANIME);
    }

    /**
     * A database error is printed, and the history views refresh anyway.
     */
    public void updateAnimeToSync(int zenbuID, int status, int progress, int score) {
        try {
            H2Manager.INSTANCE.updateAnimeToSync(zenbuID, status, progress, score);
        } catch(Exception e) {
            e.printStackTrace();
        }

        HistoryPopup.INSTANCE_ANIME.refresh();
        FunctionViewer.INSTANCE.refreshHistorySize(FrontendManager.Medium.ANIME);
    }

    public void clearAnime() {
        animeList.clear();
    }

    /**
     * Shows the progress view on the calling thread, then does all the network and database work
     * on a new thread.
     */
    public void syncAnime() {
        FrontendManager.INSTANCE.setContent("progress");

        new Thread() {
            public void run() {
                try {
                    ArrayList<HashMap> syncList = H2Manager.INSTANCE.getAnimeSyncList();

                    String[] active = new String[]{"herro_active", "mal_active", "hb_active", "anilist_active"};

                    for (String s : active) {
                        String activated = H2Manager.INSTANCE.getSetting(s);
                        // Each of the four keys is checked in turn, and every enabled service
                        // receives the same sync list; anilist_active does nothing even when set.
                        // A null setting value makes the switch throw, and the outer catch then
                        // skips the remaining services and the metadata fetch.
                        switch(activated) {
                            case "true":
                                switch(s) {
                                    case "herro_active":
                                        Main.backendManager.herroManager.sync(syncList);
                                        break;
                                    case "mal_active":
                                        MALManager.INSTANCE.sync(syncList);
                                        break;
                                    case "hb_active":
                                        HBManager.INSTANCE.sync(syncList);
                                        break;
                                    case "anilist_active":
                                        break;
                                }
                        }
                    }

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            ProgressView.INSTANCE.setText("Fetching metadata");
                        }
                    });
                    ArrayList<Integer> list = H2Manager.INSTANCE.getAnimeWithoutMetadata();
                    int counter = 0;
                    for (int i : list) {
                        ZenbuRemoteManager.INSTANCE.fetchMetadata(i, FrontendManager.Medium.ANIME);
                        // counter cannot be read inside the anonymous Runnable because it changes,
                        // so its value is copied to a fresh local each round; with 3 IDs the bar
                        // shows 0/3, 1/3 and 2/3.
                        int current = counter++;
                        int total = list.size();
                        System.out.println("METADATA FETCH: " + i + " : " + total);
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                ProgressView.INSTANCE.setProgress(current, total);
                            }
                        });
                    }
                } catch(Exception e) {e.printStackTrace();}
                // Outside the try, so the collection view comes back even after a failure.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        FrontendManager.INSTANCE.setContent("collection");
                        FrontendManager.INSTANCE.setCollectionViewer();
                        FrontendManager.INSTANCE.readdResizeButton();
                    }
                });
            }
        }.start();
    }

    /**
     * Manga counterpart of setProgressAnime: the same change check and the same -1 placeholders,
     * but against the manga values.
     */
    public void setProgressManga(int zenbuID, int progress) {
        if (progress != H2Manager.INSTANCE.getMangaProgress(zenbuID)) {
            updateMangaToSync(zenbuID, -1, progress, -1);
            H2Manager.INSTANCE.setMangaProgress(zenbuID, progress);
        }
    }

    public void setStatusManga(int zenbuID, int status) {
        if (status != H2Manager.INSTANCE.getMangaStatus(zenbuID)) {
            updateMangaToSync(zenbuID, status, -1, -1);
            H2Manager.INSTANCE.setMangaStatus(zenbuID, status);
        }
    }

    public void setScoreManga(int zenbuID, int score) {
        if (score != H2Manager.INSTANCE.getMangaScore(zenbuID)) {
            updateMangaToSync(zenbuID, -1, -1, score);
            H2Manager.INSTANCE.setMangaScore(zenbuID, score);
        }
    }

    /**
     * As in removeAnime, a failed delete still removes the manga from sync.
     */
    public void removeManga(int zenbuID) {
        try {
            H2Manager.INSTANCE.deleteManga(zenbuID);
        } catch(Exception e) {e.printStackTrace();}

        this.removeMangaFromSync(zenbuID);
    }

    public void removeMangaFromSync(int zenbuID) {
        String title = "";

        try {
            H2Manager.INSTANCE.deleteMangaFromSync(zenbuID);
            title = H2Manager.INSTANCE.getMangaTitle(zenbuID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HistoryPopup.INSTANCE_MANGA.refresh();
        FunctionViewer.INSTANCE.refreshHistorySize(FrontendManager.Medium.MANGA);
    }

    public void updateMangaToSync(int zenbuID, int status, int progress, int score) {
        try {
            H2Manager.INSTANCE.updateMangaToSync(zenbuID, status, progress, score);
        } catch(Exception e) {
            e.printStackTrace();
        }

        HistoryPopup.INSTANCE_MANGA.refresh();
        FunctionViewer.INSTANCE.refreshHistorySize(FrontendManager.Medium.MANGA);
    }

    public void clearManga() {
        mangaList.clear();
    }

    /**
     * Same flow as syncAnime, but the manga sync list goes to the same service sync methods, and
     * only manga lacking metadata are fetched.
     */
    public void syncManga() {
        FrontendManager.INSTANCE.setContent("progress");

        new Thread() {
            public void run() {
                try {
                    ArrayList<HashMap> syncList = H2Manager.INSTANCE.getMangaSyncList();

                    String[] active = new String[]{"herro_active", "mal_active", "hb_active", "anilist_active"};

                    for (String s : active) {
                        String activated = H2Manager.INSTANCE.getSetting(s);
                        // A null setting value throws here as well, skipping to the final view
                        // restore.
                        switch(activated) {
                            case "true":
                                switch(s) {
                                    case "herro_active":
                                        Main.backendManager.herroManager.sync(syncList);
                                        break;
                                    case "mal_active":
                                        MALManager.INSTANCE.sync(syncList);
                                        break;
                                    case "hb_active":
                                        HBManager.INSTANCE.sync(syncList);
                                        break;
                                    case "anilist_active":
                                        break;
                                }
                        }
                    }

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            ProgressView.INSTANCE.setText("Fetching metadata");
                        }
                    });
                    ArrayList<Integer> list = H2Manager.INSTANCE.getMangaWithoutMetadata();
                    int counter = 0;
                    for (int i : list) {
                        ZenbuRemoteManager.INSTANCE.fetchMetadata(i, FrontendManager.Medium.MANGA);
                        int current = counter++;
                        int total = list.size();
                        System.out.println("METADATA FETCH: " + i + " : " + total);
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                ProgressView.INSTANCE.setProgress(current, total);
                            }
                        });
                    }
                } catch(Exception e) {e.printStackTrace();}
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        FrontendManager.INSTANCE.setContent("collection");
                        FrontendManager.INSTANCE.setCollectionViewer();
                        FrontendManager.INSTANCE.readdResizeButton();
                    }
                });
            }
        }.start();
    }
}
