/*
 * Keeps the application's local data in one embedded H2 database: the user's anime and manga
 * lists, episode file paths, pending changes waiting to be synced, key-value settings, watched
 * folders, and title metadata copied in from a second database. The single enum constant opens the
 * connection and creates every table when first used. All methods then share that connection and
 * one reusable Statement. Changes to the lists are logged separately in AnimeSync and MangaSync,
 * which getAnimeSyncList and getMangaSyncList hand out and empty. Many methods print and swallow
 * errors, returning null, 0, -1 or an empty list; the rest throw SQLException.
 */
package Backend.Manager.Components;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.h2.jdbc.JdbcSQLException;

/**
 * As an enum, INSTANCE is built once by the JVM during class initialization, so every caller
 * shares one connection and the table setup runs once per process. No method is synchronized, so
 * callers on several threads share conn and stat without locking.
 */
public enum H2Manager {
    INSTANCE;

    /**
     * Shared Statement for table creation, truncation and the two without-metadata queries. Under
     * JDBC a Statement keeps only one open ResultSet. Running anything else on stat while
     * getAnimeWithoutMetadata or getMangaWithoutMetadata is iterating therefore closes their
     * result.
     */
    private Statement stat;
    /**
     * The one connection, opened by connectToZenbuDB and never closed here. JDBC connections start
     * in auto-commit mode and nothing here changes that. Each executeUpdate therefore commits on
     * its own, and multi-step methods such as deleteAnime are not atomic.
     */
    private Connection conn;

    /**
     * The steps run in a fixed order. The connection must exist before any create method touches
     * stat, and Anime is created before Episodes because Episodes declares a foreign key on
     * Anime(zenbuID). createSettingsTable also seeds default settings. The first exception skips
     * every later step and is only printed, so the instance still exists. If the connection step
     * failed, conn and stat stay null and later calls throw NullPointerException.
     */
    H2Manager() {
        try {
            connectToZenbuDB();
            createAnimeTable();
            createMangaTable();
            createEpisodeTable();
            createAnimeSyncTable();
            createMangaSyncTable();
            createSettingsTable();
            createAnimeMetadataTable();
            createMangaMetadataTable();
            createWatchDirectoriesTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the database path from the user.home property: /home/me gives
     * jdbc:h2:/home/me/.Zenbu/zenbu, and H2 adds its own file suffix to that base name. The driver
     * class is loaded by name first so that DriverManager can find it.
     */
    private void connectToZenbuDB() throws ClassNotFoundException, SQLException {
        Class.forName("org.h2.Driver");
        String home = System.getProperty("user.home");
        home += "/.Zenbu/";
        // mkdir creates only the last folder. Its false return, as when the folder already exists,
        // is ignored, and the open below decides whether setup succeeds.
        new File(home).mkdir();
        home += "zenbu";
        conn = DriverManager.getConnection("jdbc:h2:" + home, "sa", "");
        stat = conn.createStatement();
    }

    /*==================== ANIME LIST METHODS ====================*/

    public void createAnimeTable() throws SQLException {
        // zenbuID is the primary key, so a second INSERT for the same id fails; addAnime checks
        // first. hasMetadata starts FALSE, so new rows appear in getAnimeWithoutMetadata.
        // storedEpisodes, status, progress and score start NULL, which getInt reads back as 0.
        stat.execute("CREATE TABLE IF NOT EXISTS Anime (zenbuID INT, image VARBINARY, storedEpisodes INT, hasMetadata BOOLEAN DEFAULT FALSE NOT NULL, status INT, progress INT, score INT, PRIMARY KEY(zenbuID))");
        // There is no key or constraint here, so one zenbuID can hold many alternative titles and
        // the same pair can be stored twice.
        stat.execute("CREATE TABLE IF NOT EXISTS AltAnimeTitles (zenbuID INT, altTitle VARCHAR(128))");
    }

    /**
     * True as soon as one row matches; addAnime and addEpisode use it as a guard before inserting.
     */
    public boolean checkIfAnimeExists(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM Anime WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) return true;
        return false;
    }

    /**
     * The statement is prepared before the existence check, and the insert runs only when no row
     * exists, so repeated calls for one id leave a single row. Any error is printed and dropped,
     * and the caller is not told.
     */
    public void addAnime(int zenbuID) {
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO Anime (zenbuID) VALUES(?)");
            ps.setInt(1, zenbuID);
            if (checkIfAnimeExists(zenbuID) == false) ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Episodes rows go first because their foreign key on Anime(zenbuID) would reject deleting an
     * Anime row they still reference. AltAnimeTitles, AnimeSync and AnimeMetadata rows for the id
     * are left as they are. Deleting an id with no rows changes nothing and throws nothing.
     */
    public void deleteAnime(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("DELETE FROM Episodes WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ps.executeUpdate();
        ps = conn.prepareStatement("DELETE FROM Anime WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ps.executeUpdate();
    }

    /**
     * Stores the stream's bytes in Anime.image when the update runs. The method does not close the
     * stream, and an id with no Anime row updates nothing.
     */
    public void addAnimeImage(int zenbuID, InputStream is) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("UPDATE Anime SET image=? WHERE zenbuID=?");
        ps.setBinaryStream(1, is);
        ps.setInt(2, zenbuID);
        ps.executeUpdate();
    }

    /**
     * With no matching row the cursor is not on a row, so getBinaryStream throws SQLException. A
     * row with no image yields null.
     */
    public InputStream getAnimeImage(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT image FROM Anime WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getBinaryStream(1);
    }

    /**
     * Appends a row without checking for an existing pair, unlike addAnime; errors are printed and
     * dropped.
     */
    public void addAnimeAlternativeName(int zenbuID, String altTitle) {
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO AltAnimeTitles (zenbuID, altTitle) VALUES(?,?)");
            ps.setInt(1, zenbuID);
            ps.setString(2, altTitle);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAnimeHasMetadata(int zenbuID, boolean hasMetadata) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("UPDATE Anime SET hasMetadata=? WHERE zenbuID=?");
        ps.setBoolean(1, hasMetadata);
        ps.setInt(2, zenbuID);
        ps.executeUpdate();
    }

    /**
     * Throws SQLException when no Anime row exists, since the cursor never reaches a row.
     * setAnimeHasMetadata writes the same flag.
     */
    public boolean getAnimeHasMetadata(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT hasMetadata FROM Anime WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getBoolean(1);
    }

    /**
     * Returns ids whose hasMetadata is FALSE, the default for rows from addAnime, until
     * setAnimeHasMetadata(id, true) is called. The list exists before the query, so an error
     * returns an empty list rather than null, unlike getMangaWithoutMetadata.
     */
    public ArrayList<Integer> getAnimeWithoutMetadata() {
        ArrayList<Integer> list = new ArrayList<>();
        try {
            ResultSet rs = stat.executeQuery("SELECT zenbuID FROM Anime WHERE hasMetadata=FALSE");
            list = new ArrayList<>();
            while (rs.next()) {
                list.add(rs.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Joins the user's Anime row with its AnimeMetadata row, so an id missing from either table
     * matches nothing. The map is created right after rs.next(). In that case the first getString
     * throws, the error is printed, and an empty map is returned. null comes back only if
     * preparing or running the query fails. NULL numeric columns arrive as 0, and image is the
     * stored byte stream, not the metadata image URL.
     */
    public HashMap getAnimeInfo(int zenbuID) {
        HashMap hm = null;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT AnimeMetadata.zenbuID, AnimeMetadata.title, AnimeMetadata.type, AnimeMetadata.totalUnits, AnimeMetadata.description, AnimeMetadata.genres, Anime.status, Anime.progress, Anime.score, Anime.image from Anime INNER JOIN AnimeMetadata ON AnimeMetadata.zenbuID=Anime.zenbuID WHERE Anime.zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            hm = new HashMap();
            hm.put("title", rs.getString("title"));
            hm.put("type", rs.getString("type"));
            hm.put("totalUnits", rs.getInt("totalUnits"));
            hm.put("description", rs.getString("description"));
            hm.put("genres", rs.getString("genres"));
            hm.put("status", rs.getInt("status"));
            hm.put("progress", rs.getInt("progress"));
            hm.put("score", rs.getInt("score"));
            hm.put("image", rs.getBinaryStream("image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hm;
    }

    /**
     * Empties Episodes and Anime only; AltAnimeTitles, the sync tables and the metadata tables
     * keep their rows.
     */
    public void clearAnimeTable() throws SQLException {
        // The steps run in this order: stop checking the foreign key that Episodes holds on Anime
        // (H2 truncates no table that a foreign key references), empty Episodes (its rows
        // reference Anime), empty Anime, then check the key again. There is no transaction here.
        // If one step throws, the later ones are skipped, and Anime can be left unchecked.
        stat.execute("ALTER TABLE Anime SET REFERENTIAL_INTEGRITY FALSE");
        stat.execute("TRUNCATE TABLE Episodes");
        stat.execute("TRUNCATE TABLE Anime");
        stat.execute("ALTER TABLE Anime SET REFERENTIAL_INTEGRITY TRUE");
    }

    /**
     * Writes the new value without adding a sync entry; updateAnimeToSync records the change. An
     * id with no Anime row updates nothing, and no error is raised.
     */
    public void setAnimeProgress(int zenbuID, int progress) {
        try {
            PreparedStatement ps = conn.prepareStatement("UPDATE Anime SET progress=? WHERE zenbuID=?");
            ps.setInt(1, progress);
            ps.setInt(2, zenbuID);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as setAnimeProgress. getAllAnimeForStatus treats status 0 as "all", so a row
     * stored with 0 is reachable only through that unfiltered query.
     */
    public void setAnimeStatus(int zenbuID, int status) {
        try {
            PreparedStatement ps = conn.prepareStatement("UPDATE Anime SET status=? WHERE zenbuID=?");
            ps.setInt(1, status);
            ps.setInt(2, zenbuID);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern again; the score range is not checked here.
     */
    public void setAnimeScore(int zenbuID, int score) {
        try {
            PreparedStatement ps = conn.prepareStatement("UPDATE Anime SET score=? WHERE zenbuID=?");
            ps.setInt(1, score);
            ps.setInt(2, zenbuID);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a missing row, because the read after an empty cursor throws and is caught,
     * and also for a NULL status. The caller cannot tell either case apart from a stored 0. The
     * manga getters use -1 for the error case instead.
     */
    public int getAnimeStatus(int zenbuID) {
        int re = 0;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT status FROM Anime WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            re = rs.getInt(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * Same fallbacks as getAnimeStatus: a missing row, an error or a NULL progress gives 0.
     */
    public int getAnimeProgress(int zenbuID) {
        int re = 0;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT progress FROM Anime WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            re = rs.getInt(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * Same fallbacks: a missing row, an error and a NULL score all give 0.
     */
    public int getAnimeScore(int zenbuID) {
        int re = 0;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT score FROM Anime WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            re = rs.getInt(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * status 0 means no filter: every Anime row is returned, including rows whose status is NULL.
     * Any other value matches exactly, so status 2 returns only rows where status is 2. The list
     * is created first inside the try, so an error yields the rows read so far.
     */
    public ArrayList<Integer> getAllAnimeForStatus(int status) {
        ArrayList<Integer> list = null;
        try {
            list = new ArrayList<>();
            PreparedStatement ps;
            if (status == 0) {
                ps = conn.prepareStatement("SELECT zenbuID FROM Anime");
            } else {
                ps = conn.prepareStatement("SELECT zenbuID FROM Anime WHERE status=?");
                ps.setInt(1, status);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(rs.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each map has the keys zenbuID (Integer) and altTitle (String); the query skips rows whose
     * altTitle is NULL.
     */
    public ArrayList<HashMap> getAllAlternativeAnimeTitles() throws SQLException {
        ArrayList<HashMap> list = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID, altTitle FROM AltAnimeTitles WHERE altTitle IS NOT NULL");
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            HashMap hm = new HashMap();
            hm.put("zenbuID", rs.getInt(1));
            hm.put("altTitle", rs.getString(2));
            list.add(hm);
        }
        return list;
    }

    /**
     * Same rows as getAllAnimeForStatus(0), read by column name; an error gives the ids read so
     * far.
     */
    public ArrayList<Integer> getUserAnimeList() {
        ArrayList<Integer> list = new ArrayList<>();
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM Anime");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(rs.getInt("zenbuID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /*==================== EPISODE METHODS ====================*/

    public void createEpisodeTable() throws SQLException {
        // Each row ties one file path to an Anime id. The foreign key makes the database reject
        // episodes for ids absent from Anime. filepath has no unique key, so only addEpisode's
        // check keeps duplicates out.
        stat.execute("CREATE TABLE IF NOT EXISTS Episodes (zenbuID INT, episode INT, parsedEpisode VARCHAR(4), parsedName VARCHAR(100), filepath VARCHAR(256), FOREIGN KEY(zenbuID) REFERENCES Anime(zenbuID))");
    }

    /**
     * Compares the whole stored path with the argument exactly; the argument is a full path, not a
     * bare file name.
     */
    public boolean checkIfEpisodeExists(String filename) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT filepath FROM Episodes WHERE filepath=?");
        ps.setString(1, filename);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) return true;
        return false;
    }

    /**
     * The integer episode is parsed before any check. A parsedEpisode that still holds non-digits
     * after cleaning throws NumberFormatException, and a null one throws NullPointerException;
     * both are printed and nothing is stored. "12v2" becomes 12, and "07.5" becomes 7 because
     * parseInt drops the leading zero. The raw string is kept in parsedEpisode for later lookup by
     * getEpisodeFilepath.
     */
    public void addEpisode(int zenbuID, String parsedName, String parsedEpisode, String filepath) {
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO Episodes (zenbuID, parsedName, episode, parsedEpisode, filepath) VALUES(?, ?, ?, ?, ?)");
            ps.setInt(1, zenbuID);
            ps.setString(2, parsedName);
            // numeric episode without version suffix (v2) or decimal part
            ps.setInt(3, Integer.parseInt(parsedEpisode.replaceAll("(v[0-9])|(\\.[0-9])", "")));
            ps.setString(4, parsedEpisode);
            ps.setString(5, filepath);
            // Inserts only new paths for anime already in Anime; the second condition keeps the
            // foreign key from rejecting the insert. Skipped files raise no error.
            if (checkIfEpisodeExists(filepath) == false && checkIfAnimeExists(zenbuID) == true) {
                ps.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the number of Episodes rows for the id in Anime.storedEpisodes. Nothing else keeps
     * that column current, so call this after adding or deleting episodes. COUNT returns exactly
     * one row, so rs.next() always finds a row, and an id with no files stores 0.
     */
    public void countEpisodes(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT COUNT(zenbuID) FROM Episodes WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        ps = conn.prepareStatement("UPDATE Anime SET storedEpisodes=? WHERE zenbuID=?");
        ps.setInt(1, rs.getInt(1));
        ps.setInt(2, zenbuID);
        ps.executeUpdate();
    }

    /**
     * Reads totalUnits from AnimeMetadata, which stays NULL (read as 0) until addAnimeMetadata
     * fills it. A missing metadata row throws SQLException.
     */
    public int getTotalEpisodes(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT totalUnits FROM AnimeMetadata WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Returns the cached count written by countEpisodes. It is 0 if countEpisodes never ran, since
     * the column starts NULL.
     */
    public int getStoredEpisodes(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT storedEpisodes FROM Anime WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * episode is a 1-based row position in the result, not the stored episode number: 3 returns
     * the parsedEpisode of the third row. The query has no ORDER BY, so which file that is depends
     * on the order the database returns. A position of 0 or past the last row leaves the cursor
     * off the rows, and getString throws.
     */
    public String getParsedEpisode(int zenbuID, int episode) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT parsedEpisode FROM Episodes WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.absolute(episode);
        return rs.getString(1);
    }

    /**
     * Matches the raw parsedEpisode string exactly, so "12" does not find a file stored as "12v2".
     * When several files match, the first returned row wins; when none match, getString throws.
     */
    public String getEpisodeFilepath(int zenbuID, String episode) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT filepath FROM Episodes WHERE zenbuID=? AND parsedEpisode=?");
        ps.setInt(1, zenbuID);
        ps.setString(2, episode);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getString(1);
    }

    /**
     * One map per Episodes row, with the keys zenbuID, episode (the cleaned integer from
     * addEpisode) and filepath.
     */
    public ArrayList<HashMap> getAllEpisodeFilepaths() throws SQLException {
        ArrayList<HashMap> list = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID, episode, filepath FROM Episodes");
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            HashMap hm = new HashMap();
            hm.put("zenbuID", rs.getInt(1));
            hm.put("episode", rs.getInt(2));
            hm.put("filepath", rs.getString(3));
            list.add(hm);
        }
        return list;
    }

    /*==================== MANGA METHODS ====================*/

    public void createMangaTable() throws SQLException {
        // Unlike Anime, this table has no primary key and no storedEpisodes column, and no table
        // references Manga, so deleteManga need not clear anything first. Only addManga's check
        // keeps one row per id.
        stat.execute("CREATE TABLE IF NOT EXISTS Manga (zenbuID INT, image VARBINARY, hasMetadata BOOLEAN DEFAULT FALSE NOT NULL, status INT, progress INT, score INT)");
    }

    public boolean checkIfMangaExists(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM Manga WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) return true;
        return false;
    }

    /**
     * Inserts only when checkIfMangaExists finds no row. Since the table has no key, this check is
     * what keeps one row per id; errors are printed and dropped.
     */
    public void addManga(int zenbuID) {
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO Manga (zenbuID) VALUES(?)");
            ps.setInt(1, zenbuID);
            if (checkIfMangaExists(zenbuID) == false) ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every Manga row for the id; MangaMetadata and MangaSync rows stay.
     */
    public void deleteManga(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("DELETE FROM Manga WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ps.executeUpdate();
    }

    /**
     * Same as addAnimeImage, but writes Manga.image; the stream is not closed here.
     */
    public void addMangaImage(int zenbuID, InputStream is) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("UPDATE Manga SET image=? WHERE zenbuID=?");
        ps.setBinaryStream(1, is);
        ps.setInt(2, zenbuID);
        ps.executeUpdate();
    }

    /**
     * Throws when no Manga row exists; returns null when no image was stored.
     */
    public InputStream getMangaImage(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT image FROM Manga WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getBinaryStream(1);
    }

    public void setMangaHasMetadata(int zenbuID, boolean hasMetadata) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("UPDATE Manga SET hasMetadata=? WHERE zenbuID=?");
        ps.setBoolean(1, hasMetadata);
        ps.setInt(2, zenbuID);
        ps.executeUpdate();
    }

    /**
     * Throws SQLException when the id has no Manga row.
     */
    public boolean getMangaHasMetadata(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT hasMetadata FROM Manga WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getBoolean(1);
    }

    /**
     * list stays null until the query succeeds, so a failure before that returns null, whereas
     * getAnimeWithoutMetadata returns an empty list. Callers must handle both.
     */
    public ArrayList<Integer> getMangaWithoutMetadata() {
        ArrayList<Integer> list = null;
        try {
            ResultSet rs = stat.executeQuery("SELECT zenbuID FROM Manga WHERE hasMetadata=FALSE");
            list = new ArrayList<>();
            while (rs.next()) {
                list.add(rs.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same shape as getAnimeInfo. An id without both a Manga and a MangaMetadata row gives an
     * empty map; a query failure gives null.
     */
    public HashMap getMangaInfo(int zenbuID) {
        HashMap hm = null;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT MangaMetadata.zenbuID, MangaMetadata.title, MangaMetadata.type, MangaMetadata.totalUnits, MangaMetadata.description, MangaMetadata.genres, Manga.status, Manga.progress, Manga.score, Manga.image from Manga INNER JOIN MangaMetadata ON MangaMetadata.zenbuID=Manga.zenbuID WHERE Manga.zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            hm = new HashMap();
            hm.put("title", rs.getString("title"));
            hm.put("type", rs.getString("type"));
            hm.put("totalUnits", rs.getInt("totalUnits"));
            hm.put("description", rs.getString("description"));
            hm.put("genres", rs.getString("genres"));
            hm.put("status", rs.getInt("status"));
            hm.put("progress", rs.getInt("progress"));
            hm.put("score", rs.getInt("score"));
            hm.put("image", rs.getBinaryStream("image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hm;
    }

    /**
     * A plain write with no sync entry; updateMangaToSync records the change.
     */
    public void setMangaProgress(int zenbuID, int progress) {
        try {
            PreparedStatement ps = conn.prepareStatement("UPDATE Manga SET progress=? WHERE zenbuID=?");
            ps.setInt(1, progress);
            ps.setInt(2, zenbuID);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMangaStatus(int zenbuID, int status) {
        try {
            PreparedStatement ps = conn.prepareStatement("UPDATE Manga SET status=? WHERE zenbuID=?");
            ps.setInt(1, status);
            ps.setInt(2, zenbuID);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMangaScore(int zenbuID, int score) {
        try {
            PreparedStatement ps = conn.prepareStatement("UPDATE Manga SET score=? WHERE zenbuID=?");
            ps.setInt(1, score);
            ps.setInt(2, zenbuID);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to -1 when the row is missing or the read fails, but a NULL status still reads as
     * 0. So -1 means the query found nothing.
     */
    public int getMangaStatus(int zenbuID) {
        int status = -1;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT status FROM Manga WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            status = rs.getInt(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Same fallbacks as getMangaStatus: -1 for a missing row or an error, 0 for NULL.
     */
    public int getMangaProgress(int zenbuID) {
        int progress = -1;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT progress FROM Manga WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            progress = rs.getInt(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * Same fallbacks as getMangaStatus: -1 for a missing row or an error, 0 for NULL.
     */
    public int getMangaScore(int zenbuID) {
        int score = -1;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT score FROM Manga WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            score = rs.getInt(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return score;
    }

    /**
     * status 0 returns every Manga row; any other value matches exactly. The list is created
     * before the try, so an error returns an empty or partial list, never null.
     */
    public ArrayList<Integer> getAllMangaForStatus(int status) {
        ArrayList<Integer> list = new ArrayList<>();
        try {
            PreparedStatement ps;
            if (status == 0) {
                ps = conn.prepareStatement("SELECT zenbuID FROM Manga");
            } else {
                ps = conn.prepareStatement("SELECT zenbuID FROM Manga WHERE status=?");
                ps.setInt(1, status);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(rs.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same rows as getAllMangaForStatus(0).
     */
    public ArrayList<Integer> getUserMangaList() {
        ArrayList<Integer> list = new ArrayList<>();
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM Manga");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(rs.getInt("zenbuID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /*==================== ANIME SYNC METHODS ====================*/

    public void createAnimeSyncTable() throws SQLException {
        // One row per pending change. action is add, update or delete, and VARCHAR(7) fits each.
        // Start columns are set when a row is created, and Finish columns follow later changes.
        // There is no key, so an id can have an add row and an update row at once. A delete row
        // carries only zenbuID and action.
        stat.execute("CREATE TABLE IF NOT EXISTS AnimeSync (zenbuID INT, action VARCHAR(7), progressStart INT, progressFinish INT, statusStart INT, statusFinish INT, scoreStart INT, scoreFinish INT)");
    }

    /**
     * If the id already has a pending add, the new values go to updateAnimeToSync, which logs them
     * in a separate update row. Otherwise an add row is inserted with Start equal to Finish for
     * all three fields. For example, addAnimeToSync(5, 1, 0, 7) stores action add, status 1 to 1,
     * progress 0 to 0 and score 7 to 7. Errors are printed and dropped.
     */
    public void addAnimeToSync(int zenbuID, int status, int progress, int score) {
        try {
            if (checkIfAnimeAddExistsOnSync(zenbuID)) {
                updateAnimeToSync(zenbuID, status, progress, score);
            } else {
                PreparedStatement ps = conn.prepareStatement("INSERT INTO AnimeSync(zenbuID, action, progressStart, progressFinish, statusStart, statusFinish, scoreStart, scoreFinish) VALUES(?,?,?,?,?,?,?,?)");
                ps.setInt(1, zenbuID);
                ps.setString(2, "add");
                ps.setInt(3, progress);
                ps.setInt(4, progress);
                ps.setInt(5, status);
                ps.setInt(6, status);
                ps.setInt(7, score);
                ps.setInt(8, score);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending rows for the id are cleared only while an Anime row for it exists. Calling this
     * before deleteAnime drops them; calling it after leaves them next to the new entry. Either
     * way a delete row with only zenbuID and action is inserted, even if one is already pending.
     */
    public void deleteAnimeFromSync(int zenbuID) throws SQLException {
        PreparedStatement ps;
        if (checkIfAnimeExists(zenbuID)) {
            ps = conn.prepareStatement("DELETE FROM AnimeSync WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ps.execute();
        }
        ps = conn.prepareStatement("INSERT INTO AnimeSync(zenbuID, action) VALUES(?,?)");
        ps.setInt(1, zenbuID);
        ps.setString(2, "delete");
        ps.executeUpdate();
    }

    /**
     * -1 for status, progress or score means that field did not change and is left out. With an
     * update row already pending, only the Finish columns of the given fields are overwritten, so
     * Start keeps its first value. Otherwise a fresh update row is made. For example, update(7, 2,
     * -1, -1) with nothing pending stores status 2 to 2. A later update(7, 3, 10, -1) changes
     * statusFinish to 3 and progressFinish to 10, while progressStart stays NULL.
     */
    public void updateAnimeToSync(int zenbuID, int status, int progress, int score) throws SQLException {
        PreparedStatement ps;
        if (checkIfAnimeUpdateExistsOnSync(zenbuID)) {
            if (status != -1) {
                ps = conn.prepareStatement("UPDATE AnimeSync SET statusFinish=? WHERE zenbuID=? AND action=?");
                ps.setInt(1, status);
                ps.setInt(2, zenbuID);
                ps.setString(3, "update");
                ps.executeUpdate();
            }
            if (progress != -1) {
                ps = conn.prepareStatement("UPDATE AnimeSync SET progressFinish=? WHERE zenbuID=? AND action=?");
                ps.setInt(1, progress);
                ps.setInt(2, zenbuID);
                ps.setString(3, "update");
                ps.executeUpdate();
            }
            if (score != -1) {
                ps = conn.prepareStatement("UPDATE AnimeSync SET scoreFinish=? WHERE zenbuID=? AND action=?");
                ps.setInt(1, score);
                ps.setInt(2, zenbuID);
                ps.setString(3, "update");
                ps.executeUpdate();
            }
        } else {
            // The row is inserted with only zenbuID and action, so any field passed as -1 stays
            // NULL in both Start and Finish.
            ps = conn.prepareStatement("INSERT INTO AnimeSync(zenbuID, action) VALUES(?,?)");
            ps.setInt(1, zenbuID);
            ps.setString(2, "update");
            ps.executeUpdate();
            if (status != -1) {
                ps = conn.prepareStatement("UPDATE AnimeSync SET statusStart=?,statusFinish=? WHERE zenbuID=? AND action=?");
                // When an add row is pending for the id, Start is written as 0. Otherwise Start
                // equals the new value, so status 4 gives statusStart 4 and statusFinish 4. The
                // same test repeats for progress and score.
                if (checkIfAnimeAddExistsOnSync(zenbuID)) {
                    ps.setInt(1, 0);
                } else {
                    ps.setInt(1, status);
                }
                ps.setInt(2, status);
                ps.setInt(3, zenbuID);
                ps.setString(4, "update");
                ps.executeUpdate();
            }
            if (progress != -1) {
                ps = conn.prepareStatement("UPDATE AnimeSync SET progressStart=?,progressFinish=? WHERE zenbuID=? AND action=?");
                if (checkIfAnimeAddExistsOnSync(zenbuID)) {
                    ps.setInt(1, 0);
                } else {
                    ps.setInt(1, progress);
                }
                ps.setInt(2, progress);
                ps.setInt(3, zenbuID);
                ps.setString(4, "update");
                ps.executeUpdate();
            }
            if (score != -1) {
                ps = conn.prepareStatement("UPDATE AnimeSync SET scoreStart=?,scoreFinish=? WHERE zenbuID=? AND action=?");
                if (checkIfAnimeAddExistsOnSync(zenbuID)) {
                    ps.setInt(1, 0);
                } else {
                    ps.setInt(1, score);
                }
                ps.setInt(2, score);
                ps.setInt(3, zenbuID);
                ps.setString(4, "update");
                ps.executeUpdate();
            }
        }
    }

    /**
     * True when any row, of any action, is pending for the id.
     */
    public boolean checkIfAnimeExistsOnSync(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM AnimeSync WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) return true;
        return false;
    }

    /**
     * Looks only for an add row; addAnimeToSync and updateAnimeToSync branch on the result.
     */
    public boolean checkIfAnimeAddExistsOnSync(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM AnimeSync WHERE zenbuID=? AND action=?");
        ps.setInt(1, zenbuID);
        ps.setString(2, "add");
        ResultSet rs = ps.executeQuery();
        if (rs.next()) return true;
        return false;
    }

    /**
     * Looks only for an update row; the result decides whether updateAnimeToSync inserts a row or
     * amends one.
     */
    public boolean checkIfAnimeUpdateExistsOnSync(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM AnimeSync WHERE zenbuID=? AND action=?");
        ps.setInt(1, zenbuID);
        ps.setString(2, "update");
        ResultSet rs = ps.executeQuery();
        if (rs.next()) return true;
        return false;
    }

    /**
     * Returns the action of the first matching row. With both an add and an update row pending,
     * the query has no ORDER BY, so which one is returned is not fixed. With no row, getString
     * throws.
     */
    public String getAnimeSyncAction(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT action FROM AnimeSync WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getString(1);
    }

    /**
     * Reads only the update row and throws when there is none; a Start left NULL reads as 0.
     */
    public int getAnimeSyncStartProgress(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT progressStart FROM AnimeSync WHERE zenbuID=? AND action='update'");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Same rules as getAnimeSyncStartProgress, for statusStart.
     */
    public int getAnimeSyncStartStatus(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT statusStart FROM AnimeSync WHERE zenbuID=? AND action='update'");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Same rules as getAnimeSyncStartProgress, for scoreStart.
     */
    public int getAnimeSyncStartScore(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT scoreStart FROM AnimeSync WHERE zenbuID=? AND action='update'");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Hands out every pending change and truncates AnimeSync in the same call, so a second call
     * returns nothing until new changes are logged. For example, an update row with statusFinish 3
     * and progressFinish NULL gives {action=update, zenbuID=7, status=3}. A delete row gives only
     * action and zenbuID.
     */
    public ArrayList<HashMap> getAnimeSyncList() throws SQLException {
        ArrayList<HashMap> syncList = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement("SELECT * FROM AnimeSync");
        ResultSet rs = ps.executeQuery();
        stat.execute("TRUNCATE TABLE AnimeSync");
        HashMap entry;
        while (rs.next()) {
            entry = new HashMap();
            entry.put("action", rs.getString("action"));
            entry.put("zenbuID", rs.getInt("zenbuID"));
            // A Finish column that is NULL or -1 was not given, so its key is left out.
            if (rs.getObject("statusFinish") != null && rs.getInt("statusFinish") != -1) {
                entry.put("status", rs.getInt("statusFinish"));
            }
            if (rs.getObject("progressFinish") != null && rs.getInt("progressFinish") != -1) {
                entry.put("progress", rs.getInt("progressFinish"));
            }
            if (rs.getObject("scoreFinish") != null && rs.getInt("scoreFinish") != -1) {
                entry.put("score", rs.getInt("scoreFinish"));
            }
            syncList.add(entry);
        }

        return syncList;
    }

    /**
     * Builds display rows from AnimeSync without emptying it. The action gets a capital first
     * letter, so update becomes Update. Each field shows - unless Start and Finish differ, in
     * which case it shows "start > finish". NULL columns read as 0, so an update row with
     * progressStart NULL and progressFinish 12 shows "0 > 12". Errors are printed, and the rows
     * built so far are returned.
     */
    public ArrayList<HashMap> getAnimeHistoryList() {
        ArrayList<HashMap> syncList = null;
        try {
            syncList = new ArrayList<>();
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM AnimeSync");
            ResultSet rs = ps.executeQuery();
            HashMap entry;
            while (rs.next()) {
                entry = new HashMap();
                String action = rs.getString("action");
                entry.put("action", action.substring(0, 1).toUpperCase() + action.substring(1));
                entry.put("zenbuID", rs.getInt("zenbuID"));
                entry.put("progress", "-");
                entry.put("status", "-");
                entry.put("score", "-");
                if (rs.getString("action").equals("add") == false || rs.getString("action").equals("delete") == false) {
                    int progressStart = rs.getInt("progressStart");
                    int progressFinish = rs.getInt("progressFinish");
                    int statusStart = rs.getInt("statusStart");
                    int statusFinish = rs.getInt("statusFinish");
                    int scoreStart = rs.getInt("scoreStart");
                    int scoreFinish = rs.getInt("scoreFinish");

                    if (progressStart != progressFinish) {
                        entry.put("progress", progressStart + " > " + progressFinish);
                    }
                    if (statusStart != statusFinish) {
                        entry.put("status", statusStart + " > " + statusFinish);
                    }
                    if (scoreStart != scoreFinish) {
                        entry.put("score", scoreStart + " > " + scoreFinish);
                    }
                }
                syncList.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncList;
    }

    /**
     * Returns every AnimeSync column as read, without truncating. getInt turns NULL into 0, so
     * unlike getAnimeSyncList the caller cannot tell an unset field from a stored 0.
     */
    public ArrayList<HashMap> getEntireAnimeSyncList() throws SQLException {
        ArrayList<HashMap> syncList = new ArrayList<>();
        HashMap entry;
        PreparedStatement ps = conn.prepareStatement("SELECT * FROM AnimeSync");
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            entry = new HashMap();
            entry.put("action", rs.getString("action"));
            entry.put("zenbuID", rs.getInt("zenbuID"));
            entry.put("statusStart", rs.getInt("statusStart"));
            entry.put("statusFinish", rs.getInt("statusFinish"));
            entry.put("progressStart", rs.getInt("progressStart"));
            entry.put("progressFinish", rs.getInt("progressFinish"));
            entry.put("scoreStart", rs.getInt("scoreStart"));
            entry.put("scoreFinish", rs.getInt("scoreFinish"));
            syncList.add(entry);
        }
        return syncList;
    }

    /*==================== MANGA SYNC METHODS ====================*/

    public void createMangaSyncTable() throws SQLException {
        // Same layout and rules as AnimeSync, for manga entries.
        stat.execute("CREATE TABLE IF NOT EXISTS MangaSync (zenbuID INT, action VARCHAR(7), progressStart INT, progressFinish INT, statusStart INT, statusFinish INT, scoreStart INT, scoreFinish INT)");
    }

    /**
     * Mirrors addAnimeToSync: a pending add sends the values to updateMangaToSync; otherwise an
     * add row with Start equal to Finish is inserted.
     */
    public void addMangaToSync(int zenbuID, int status, int progress, int score) {
        try {
            if (checkIfMangaAddExistsOnSync(zenbuID)) {
                updateMangaToSync(zenbuID, status, progress, score);
            } else {
                PreparedStatement ps = conn.prepareStatement("INSERT INTO MangaSync(zenbuID, action, progressStart, progressFinish, statusStart, statusFinish, scoreStart, scoreFinish) VALUES(?,?,?,?,?,?,?,?)");
                ps.setInt(1, zenbuID);
                ps.setString(2, "add");
                ps.setInt(3, progress);
                ps.setInt(4, progress);
                ps.setInt(5, status);
                ps.setInt(6, status);
                ps.setInt(7, score);
                ps.setInt(8, score);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As in deleteAnimeFromSync, pending MangaSync rows are cleared only while a Manga row for the
     * id exists, so calling this before deleteManga drops them. A delete row is always inserted.
     */
    public void deleteMangaFromSync(int zenbuID) throws SQLException {
        PreparedStatement ps;
        if (checkIfMangaExists(zenbuID)) {
            ps = conn.prepareStatement("DELETE FROM MangaSync WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ps.execute();
        }
        ps = conn.prepareStatement("INSERT INTO MangaSync(zenbuID, action) VALUES(?,?)");
        ps.setInt(1, zenbuID);
        ps.setString(2, "delete");
        ps.executeUpdate();
    }

    /**
     * Same steps as updateAnimeToSync against MangaSync. -1 skips a field, an existing update row
     * has only its Finish columns changed, and a new update row gets Start 0 when an add is
     * pending.
     */
    public void updateMangaToSync(int zenbuID, int status, int progress, int score) throws SQLException {
        PreparedStatement ps;
        if (checkIfMangaUpdateExistsOnSync(zenbuID)) {
            if (status != -1) {
                ps = conn.prepareStatement("UPDATE MangaSync SET statusFinish=? WHERE zenbuID=? AND action=?");
                ps.setInt(1, status);
                ps.setInt(2, zenbuID);
                ps.setString(3, "update");
                ps.executeUpdate();
            }
            if (progress != -1) {
                ps = conn.prepareStatement("UPDATE MangaSync SET progressFinish=? WHERE zenbuID=? AND action=?");
                ps.setInt(1, progress);
                ps.setInt(2, zenbuID);
                ps.setString(3, "update");
                ps.executeUpdate();
            }
            if (score != -1) {
                ps = conn.prepareStatement("UPDATE MangaSync SET scoreFinish=? WHERE zenbuID=? AND action=?");
                ps.setInt(1, score);
                ps.setInt(2, zenbuID);
                ps.setString(3, "update");
                ps.executeUpdate();
            }
        } else {
            ps = conn.prepareStatement("INSERT INTO MangaSync(zenbuID, action) VALUES(?,?)");
            ps.setInt(1, zenbuID);
            ps.setString(2, "update");
            ps.executeUpdate();
            if (status != -1) {
                ps = conn.prepareStatement("UPDATE MangaSync SET statusStart=?,statusFinish=? WHERE zenbuID=? AND action=?");
                if (checkIfMangaAddExistsOnSync(zenbuID)) {
                    ps.setInt(1, 0);
                } else {
                    ps.setInt(1, status);
                }
                ps.setInt(2, status);
                ps.setInt(3, zenbuID);
                ps.setString(4, "update");
                ps.executeUpdate();
            }
            if (progress != -1) {
                ps = conn.prepareStatement("UPDATE MangaSync SET progressStart=?,progressFinish=? WHERE zenbuID=? AND action=?");
                if (checkIfMangaAddExistsOnSync(zenbuID)) {
                    ps.setInt(1, 0);
                } else {
                    ps.setInt(1, progress);
                }
                ps.setInt(2, progress);
                ps.setInt(3, zenbuID);
                ps.setString(4, "update");
                ps.executeUpdate();
            }
            if (score != -1) {
                ps = conn.prepareStatement("UPDATE MangaSync SET scoreStart=?,scoreFinish=? WHERE zenbuID=? AND action=?");
                if (checkIfMangaAddExistsOnSync(zenbuID)) {
                    ps.setInt(1, 0);
                } else {
                    ps.setInt(1, score);
                }
                ps.setInt(2, score);
                ps.setInt(3, zenbuID);
                ps.setString(4, "update");
                ps.executeUpdate();
            }
        }
    }

    /**
     * True for any pending MangaSync row for the id.
     */
    public boolean checkIfMangaExistsOnSync(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM MangaSync WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) return true;
        return false;
    }

    public boolean checkIfMangaAddExistsOnSync(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM MangaSync WHERE zenbuID=? AND action=?");
        ps.setInt(1, zenbuID);
        ps.setString(2, "add");
        ResultSet rs = ps.executeQuery();
        if (rs.next()) return true;
        return false;
    }

    public boolean checkIfMangaUpdateExistsOnSync(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM MangaSync WHERE zenbuID=? AND action=?");
        ps.setInt(1, zenbuID);
        ps.setString(2, "update");
        ResultSet rs = ps.executeQuery();
        if (rs.next()) return true;
        return false;
    }

    /**
     * Returns the first matching action. With several pending rows the one returned is not fixed;
     * with none, getString throws.
     */
    public String getMangaSyncAction(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT action FROM MangaSync WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getString(1);
    }

    /**
     * Reads only the update row and throws when there is none; NULL reads as 0.
     */
    public int getMangaSyncStartProgress(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT progressStart FROM MangaSync WHERE zenbuID=? AND action='update'");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Same rules as getMangaSyncStartProgress, for statusStart.
     */
    public int getMangaSyncStartStatus(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT statusStart FROM MangaSync WHERE zenbuID=? AND action='update'");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Same rules as getMangaSyncStartProgress, for scoreStart.
     */
    public int getMangaSyncStartScore(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT scoreStart FROM MangaSync WHERE zenbuID=? AND action='update'");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Like getAnimeSyncList: returns the pending manga changes and truncates MangaSync in the same
     * call, leaving out any field whose Finish is NULL or -1.
     */
    public ArrayList<HashMap> getMangaSyncList() throws SQLException {
        ArrayList<HashMap> syncList = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement("SELECT * FROM MangaSync");
        ResultSet rs = ps.executeQuery();
        stat.execute("TRUNCATE TABLE MangaSync");
        HashMap entry;
        while (rs.next()) {
            entry = new HashMap();
            entry.put("action", rs.getString("action"));
            entry.put("zenbuID", rs.getInt("zenbuID"));
            if (rs.getObject("statusFinish") != null && rs.getInt("statusFinish") != -1) {
                entry.put("status", rs.getInt("statusFinish"));
            }
            if (rs.getObject("progressFinish") != null && rs.getInt("progressFinish") != -1) {
                entry.put("progress", rs.getInt("progressFinish"));
            }
            if (rs.getObject("scoreFinish") != null && rs.getInt("scoreFinish") != -1) {
                entry.put("score", rs.getInt("scoreFinish"));
            }
            syncList.add(entry);
        }
        return syncList;
    }

    /**
     * Same display formatting as getAnimeHistoryList, read from MangaSync without emptying it.
     */
    public ArrayList<HashMap> getMangaHistoryList() {
        ArrayList<HashMap> syncList = null;
        try {
            syncList = new ArrayList<>();
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM MangaSync");
            ResultSet rs = ps.executeQuery();
            HashMap entry;
            while (rs.next()) {
                entry = new HashMap();
                String action = rs.getString("action");
                entry.put("action", action.substring(0, 1).toUpperCase() + action.substring(1));
                entry.put("zenbuID", rs.getInt("zenbuID"));
                entry.put("progress", "-");
                entry.put("status", "-");
                entry.put("score", "-");
                if (rs.getString("action").equals("add") == false || rs.getString("action").equals("delete") == false) {
                    int progressStart = rs.getInt("progressStart");
                    int progressFinish = rs.getInt("progressFinish");
                    int statusStart = rs.getInt("statusStart");
                    int statusFinish = rs.getInt("statusFinish");
                    int scoreStart = rs.getInt("scoreStart");
                    int scoreFinish = rs.getInt("scoreFinish");

                    if (progressStart != progressFinish) {
                        entry.put("progress", progressStart + " > " + progressFinish);
                    }
                    if (statusStart != statusFinish) {
                        entry.put("status", statusStart + " > " + statusFinish);
                    }
                    if (scoreStart != scoreFinish) {
                        entry.put("score", scoreStart + " > " + scoreFinish);
                    }
                }
                syncList.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncList;
    }

    /*==================== SETTINGS METHODS ====================*/

    public void createSettingsTable() throws SQLException {
        // A key-value table with no unique constraint. setDefaultSetting inserts only missing
        // names, so running this at every start only adds names not yet stored and leaves existing
        // values unchanged. All values are strings; getSettingInteger and getSettingBoolean parse
        // them when read.
        stat.execute("CREATE TABLE IF NOT EXISTS Settings (setting VARCHAR(50), value VARCHAR(300))");
        setDefaultSetting("max_threads", "2");
        setDefaultSetting("active_viewer", "grid");
        setDefaultSetting("active_medium", "anime");
        setDefaultSetting("active_status", "0");
        setDefaultSetting("metadata_ver", "0");
        setDefaultSetting("herro_active", "false");
        setDefaultSetting("mal_active", "false");
        setDefaultSetting("hb_active", "false");
        setDefaultSetting("anilist_active", "false");
        setDefaultSetting("herro_username", "");
        setDefaultSetting("herro_password", "");
        setDefaultSetting("mal_username", "");
        setDefaultSetting("mal_password", "");
        setDefaultSetting("hb_username", "");
        setDefaultSetting("hb_password", "");
        setDefaultSetting("zenbu_ver", "1");
    }

    /**
     * True when any row has this name; scan_directory can match several rows.
     */
    public boolean checkIfSettingExists(String setting) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT value FROM Settings WHERE setting=?");
        ps.setString(1, setting);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) return true;
        return false;
    }

    /**
     * Updates when the name exists, otherwise inserts. The update hits every row with that name,
     * so using it on scan_directory would give all stored directories the same value. Errors are
     * printed and dropped.
     */
    public void setSetting(String setting, String value) {
        try {
            PreparedStatement ps;
            if (checkIfSettingExists(setting)) {
                ps = conn.prepareStatement("UPDATE Settings SET value=? WHERE setting=?");
                ps.setString(1, value);
                ps.setString(2, setting);
            } else {
                ps = conn.prepareStatement("INSERT INTO Settings(setting, value) VALUES(?,?)");
                ps.setString(1, setting);
                ps.setString(2, value);
            }
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the number as its decimal string, so 4 becomes "4", which getSettingInteger parses
     * back. Unlike setSetting, it throws errors to the caller.
     */
    public void setSettingInteger(String setting, int value) throws SQLException {
        PreparedStatement ps;
        if (checkIfSettingExists(setting)) {
            ps = conn.prepareStatement("UPDATE Settings SET value=? WHERE setting=?");
            ps.setString(1, String.valueOf(value));
            ps.setString(2, setting);
            ps.executeUpdate();
        } else {
            ps = conn.prepareStatement("INSERT INTO Settings(setting, value) VALUES(?,?)");
            ps.setString(1, setting);
            ps.setString(2, String.valueOf(value));
            ps.executeUpdate();
        }
    }

    /**
     * Inserts only when the name is absent, so an existing value is never overwritten.
     */
    public void setDefaultSetting(String setting, String value) throws SQLException {
        PreparedStatement ps;
        if (checkIfSettingExists(setting) == false) {
            ps = conn.prepareStatement("INSERT INTO Settings(setting, value) VALUES(?,?)");
            ps.setString(1, setting);
            ps.setString(2, value);
            ps.executeUpdate();
        }
    }

    /**
     * A missing name makes getString throw; the error is printed and null returned, the same as
     * for a stored NULL value. With several rows of the name, the first one returned wins.
     */
    public String getSetting(String setting) {
        String value = null;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT value FROM Settings WHERE setting=?");
            ps.setString(1, setting);
            ResultSet rs = ps.executeQuery();
            rs.next();
            value = rs.getString("value");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Only the exact string "true" yields true; "TRUE" or any other text yields false. A missing
     * name throws SQLException. A NULL value throws NullPointerException, because a switch on a
     * null String throws.
     */
    public boolean getSettingBoolean(String setting) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT value FROM Settings WHERE setting=?");
        ps.setString(1, setting);
        ResultSet rs = ps.executeQuery();
        rs.next();
        switch (rs.getString(1)) {
            case "true":
                return true;
            case "false":
                return false;
        }
        return false;
    }

    /**
     * Returns -1 when the name is missing or its value is not a decimal integer; for example,
     * "grid" fails parseInt and gives -1. Errors are printed. A stored "-1" cannot be told apart
     * from these cases.
     */
    public int getSettingInteger(String query) {
        int setting = -1;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT value FROM Settings WHERE setting=?");
            ps.setString(1, query);
            ResultSet rs = ps.executeQuery();
            rs.next();
            setting = Integer.parseInt(rs.getString(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setting;
    }

    /**
     * Deletes every row with this name, so removeSetting("scan_directory") drops all scan
     * directories at once.
     */
    public void removeSetting(String setting) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("DELETE FROM Settings WHERE setting=?");
        ps.setString(1, setting);
        ps.executeUpdate();
    }

    /**
     * Each directory becomes its own row under the name scan_directory, which relies on the table
     * having no unique key. The same path can be added twice.
     */
    public void addScanDirectory(String filepath) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("INSERT INTO Settings(setting, value) VALUES(?,?)");
        ps.setString(1, "scan_directory");
        ps.setString(2, filepath);
        ps.executeUpdate();
    }

    /**
     * Matches on value alone. It removes every Settings row whose value equals filepath, whatever
     * its name, including every copy of a path added twice.
     */
    public void removeScanDirectory(String filepath) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("DELETE FROM Settings WHERE value=?");
        ps.setString(1, filepath);
        ps.executeUpdate();
    }

    /**
     * Collects every scan_directory value, in the order returned, into a JavaFX ObservableList; an
     * empty list means none are stored.
     */
    public ObservableList<String> getScanDirectories() throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT value FROM Settings WHERE setting=?");
        ps.setString(1, "scan_directory");
        ResultSet rs = ps.executeQuery();
        ObservableList<String> list = FXCollections.observableArrayList();
        while (rs.next()) {
            list.add(rs.getString(1));
        }
        return list;
    }

    /*==================== WATCH DIRECTORIES METHODS ====================*/

    public void createWatchDirectoriesTable() throws SQLException {
        // A single path column with no key, separate from the scan_directory rows kept in
        // Settings.
        stat.execute("CREATE TABLE IF NOT EXISTS WatchDirectories (path VARCHAR(200))");
    }

    /**
     * Appends without a duplicate check; errors are printed and dropped.
     */
    public void addWatchDirectory(String path) {
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO WatchDirectories (path) VALUES(?)");
            ps.setString(1, path);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the paths in the order the query returns them, duplicates included.
     */
    public ArrayList<String> getAllWatchDirectories() throws SQLException {
        ArrayList<String> list = new ArrayList<>();
        ResultSet rs = conn.prepareStatement("SELECT path FROM WatchDirectories").executeQuery();
        while (rs.next()) {
            list.add(rs.getString(1));
        }
        return list;
    }

    /*==================== ANIME METADATA METHODS ====================*/

    public void createAnimeMetadataTable() throws SQLException {
        // zenbuID is required but not unique. Lookups by title, hbID, herroID or malID read the
        // first matching row, and getAnimeInfo joins this table to Anime on zenbuID.
        stat.execute("CREATE TABLE IF NOT EXISTS AnimeMetadata (zenbuID INT NOT NULL, malID INT, hbID VARCHAR(100), herroID VARCHAR(24), title VARCHAR(150), english VARCHAR(500), synonyms VARCHAR(500), description VARCHAR(4000), genres VARCHAR(200), totalUnits INT, type VARCHAR(10), image VARCHAR(200))");
    }

    /**
     * Refills AnimeMetadata from the separate "metadata" database. The connection opens before the
     * truncate, so a failure to connect leaves the table as it was. A failure after the truncate
     * leaves it partly or fully empty. Only the id and title columns are copied; description,
     * genres, totalUnits, type and image stay NULL until addAnimeMetadata fills them. A
     * NULL malID in the source is stored as 0, because getInt reads NULL as 0.
     */
    public void copyAnimeMetadata() throws SQLException {
        // The URL names no folder, so this metadata database is found relative to the working
        // directory, not under the user's home like the main one.
        Connection mconn = DriverManager.getConnection("jdbc:h2:metadata", "sa", "");
        conn.prepareStatement("TRUNCATE TABLE AnimeMetadata").execute();
        ResultSet rs = mconn.prepareStatement("SELECT * FROM AnimeMetadata").executeQuery();
        while (rs.next()) {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO AnimeMetadata(zenbuID, malID, hbID, title, english, synonyms, herroID) VALUES(?,?,?,?,?,?,?)");
            ps.setInt(1, rs.getInt("zenbuID"));
            ps.setInt(2, rs.getInt("malID"));
            ps.setString(3, rs.getString("hbID"));
            ps.setString(4, rs.getString("title"));
            ps.setString(5, rs.getString("english"));
            ps.setString(6, rs.getString("synonyms"));
            ps.setString(7, rs.getString("herroID"));
            ps.executeUpdate();
        }
        mconn.close();
    }

    /**
     * Fills the columns copyAnimeMetadata leaves NULL; an id with no metadata row updates nothing.
     * It does not touch Anime.hasMetadata, which setAnimeHasMetadata sets separately.
     */
    public void addAnimeMetadata(int zenbuID, String description, String genres, int totalUnits, String type, String image) {
        try {
            PreparedStatement ps = conn.prepareStatement("UPDATE AnimeMetadata SET description=?,genres=?,totalUnits=?,type=?,image=? WHERE zenbuID=?");
            ps.setString(1, description);
            ps.setString(2, genres);
            ps.setInt(3, totalUnits);
            ps.setString(4, type);
            ps.setString(5, image);
            ps.setInt(6, zenbuID);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact title match only. No match makes getInt throw, which is printed and turned into -1;
     * with duplicate titles, the first row returned wins.
     */
    public int getAnimeZenbuID(String title) {
        int zenbuID = -1;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM AnimeMetadata WHERE title=?");
            ps.setString(1, title);
            ResultSet rs = ps.executeQuery();
            rs.next();
            zenbuID = rs.getInt("zenbuID");
            return zenbuID;
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the image string stored by addAnimeMetadata, not the bytes kept in Anime.image. It
     * is NULL until that method runs, and a missing row throws.
     */
    public String getImageURL(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT image FROM AnimeMetadata WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getString(1);
    }

    /**
     * With no matching row, getInt runs on an empty cursor and throws. A JdbcSQLException there
     * becomes -1, while errors from preparing or running the query propagate.
     */
    public int hbID2ZenbuIDAnime(String hbID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM AnimeMetadata WHERE hbID=?");
        ps.setString(1, hbID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        try {
            return rs.getInt(1);
        } catch (JdbcSQLException e) {
            return -1;
        }
    }

    /**
     * Unlike hbID2ZenbuIDAnime, no match throws SQLException to the caller.
     */
    public int herroID2ZenbuIDAnime(String herroID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM AnimeMetadata WHERE herroID=?");
        ps.setString(1, herroID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * copyAnimeMetadata stores a NULL source malID as 0, so passing 0 can match such rows. No
     * match throws.
     */
    public int malID2ZenbuIDAnime(int malID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM AnimeMetadata WHERE malID=?");
        ps.setInt(1, malID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Returns 0 for a NULL malID; throws when the id has no metadata row.
     */
    public int getMALIDAnime(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT malID FROM AnimeMetadata WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Returns null when herroID is NULL; throws when the id has no metadata row.
     */
    public String getHerroIDAnime(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT herroID FROM AnimeMetadata WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getString(1);
    }

    /**
     * Missing rows and errors are printed and give null, the same as a NULL hbID.
     */
    public String getHBIDAnime(int zenbuID) {
        String hbID = null;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT hbID FROM AnimeMetadata WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            hbID = rs.getString("hbID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hbID;
    }

    /**
     * Missing rows and errors are printed and give null.
     */
    public String getAnimeTitle(int zenbuID) {
        String title = null;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT title FROM AnimeMetadata WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            title = rs.getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Builds a matching index: one map per metadata row, with the key zenbuID and the key titles,
     * an array of normalized forms of title, english and synonyms. The last two hold several names
     * separated by ", ". All three columns must be non-null, because toLowerCase or isEmpty on
     * null throws NullPointerException and ends the method.
     */
    public ArrayList<HashMap<Integer, String[]>> getAllTitles() throws SQLException {
        ArrayList<HashMap<Integer, String[]>> list = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement("SELECT zenbuID,title,english,synonyms FROM AnimeMetadata");
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            ArrayList<String> titles = new ArrayList<>();
            HashMap hm = new HashMap();
            hm.put("zenbuID", rs.getInt(1));
            // Normalizing lowercases and then drops every character except ASCII letters, digits
            // and '!'. For example, "Hello, World! 2" becomes "helloworld!2" and "Café" becomes
            // "caf".
            titles.add(rs.getString(2).toLowerCase().replaceAll("[^a-zA-Z0-9!]", ""));
            if (rs.getString(3).isEmpty() == false) {
                // Only the exact comma-space separator splits, so "A,B" stays one name and
                // normalizes to "ab".
                for (String s : rs.getString(3).split(", ")) {
                    titles.add(s.toLowerCase().replaceAll("[^a-zA-Z0-9!]", ""));
                }
            }
            if (rs.getString(4).isEmpty() == false) {
                for (String s : rs.getString(4).split(", ")) {
                    titles.add(s.toLowerCase().replaceAll("[^a-zA-Z0-9!]", ""));
                }
            }
            hm.put("titles", titles.toArray(new String[titles.size()]));
            list.add(hm);
        }
        return list;
    }

    /**
     * Returns titles containing query anywhere; for example, "ell" matches "Hello". The query is
     * not escaped, so a % or _ in it acts as a LIKE wildcard.
     */
    public ObservableList filterUserInputAnime(String query) {
        ArrayList results = null;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT title FROM AnimeMetadata WHERE title LIKE ?");
            ps.setString(1, "%" + query + "%");
            ResultSet rs = ps.executeQuery();
            results = new ArrayList();
            while (rs.next()) {
                results.add(rs.getString(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return FXCollections.observableArrayList(results);
    }

    /*==================== MANGA METADATA METHODS ====================*/

    public void createMangaMetadataTable() throws SQLException {
        // Same columns as AnimeMetadata, filled the same two-step way by copyMangaMetadata and
        // addMangaMetadata.
        stat.execute("CREATE TABLE IF NOT EXISTS MangaMetadata (zenbuID INT NOT NULL, malID INT, hbID VARCHAR(100), herroID VARCHAR(24), title VARCHAR(150), english VARCHAR(500), synonyms VARCHAR(500), description VARCHAR(4000), genres VARCHAR(200), totalUnits INT, type VARCHAR(10), image VARCHAR(200))");
    }

    /**
     * Same as copyAnimeMetadata, except that hbID and herroID are not copied. hbID lookups therefore
     * have nothing to match in MangaMetadata.
     */
    public void copyMangaMetadata() throws SQLException {
        Connection mconn = DriverManager.getConnection("jdbc:h2:metadata", "sa", "");
        conn.prepareStatement("TRUNCATE TABLE MangaMetadata").execute();
        ResultSet rs = mconn.prepareStatement("SELECT * FROM MangaMetadata").executeQuery();
        while (rs.next()) {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO MangaMetadata(zenbuID, malID, title, english, synonyms) VALUES(?,?,?,?,?)");
            ps.setInt(1, rs.getInt("zenbuID"));
            ps.setInt(2, rs.getInt("malID"));
            ps.setString(3, rs.getString("title"));
            ps.setString(4, rs.getString("english"));
            ps.setString(5, rs.getString("synonyms"));
            ps.executeUpdate();
        }
        mconn.close();
    }

    /**
     * Same as addAnimeMetadata, for MangaMetadata. Manga.hasMetadata is set separately by
     * setMangaHasMetadata.
     */
    public void addMangaMetadata(int zenbuID, String description, String genres, int totalUnits, String type, String image) {
        try {
            PreparedStatement ps = conn.prepareStatement("UPDATE MangaMetadata SET description=?,genres=?,totalUnits=?,type=?,image=? WHERE zenbuID=?");
            ps.setString(1, description);
            ps.setString(2, genres);
            ps.setInt(3, totalUnits);
            ps.setString(4, type);
            ps.setString(5, image);
            ps.setInt(6, zenbuID);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No match throws while reading the empty cursor. A JdbcSQLException returns -1 without
     * printing; any other exception is printed, and -1 is returned because zenbuID is assigned
     * only after a successful read.
     */
    public int getMangaZenbuID(String title) {
        int zenbuID = -1;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM MangaMetadata WHERE title=?");
            ps.setString(1, title);
            ResultSet rs = ps.executeQuery();
            rs.next();
            zenbuID = rs.getInt("zenbuID");
        } catch (JdbcSQLException e) {
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zenbuID;
    }

    /**
     * Prints the error and returns null when the id has no metadata row.
     */
    public String getMangaTitle(int zenbuID) {
        String title = null;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT title FROM MangaMetadata WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            title = rs.getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Returns MangaMetadata.image, the string addMangaMetadata stored; a missing row throws.
     */
    public String getMangaImageURL(int zenbuID) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT image FROM MangaMetadata WHERE zenbuID=?");
        ps.setInt(1, zenbuID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getString(1);
    }

    /**
     * Same substring search as filterUserInputAnime, over manga titles.
     */
    public ObservableList filterUserInputManga(String query) {
        ArrayList results = null;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT title FROM MangaMetadata WHERE title LIKE ?");
            ps.setString(1, "%" + query + "%");
            ResultSet rs = ps.executeQuery();
            results = new ArrayList();
            while (rs.next()) {
                results.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FXCollections.observableArrayList(results);
    }
}
