/*
 * Tests the startup's metadata download from the local metadata server in StubServers: the version
 * and titles it loads, no new download when the version is unchanged, and a stored version that
 * survives a stopped server or a cut-off transfer. All tests share one database and one server, so
 * those that change them restore metadata_ver 3 and restart the server in finally.
 */
package Backend.Manager.Startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import Backend.Manager.Components.H2Manager;
import Backend.Manager.Components.ZenbuRemoteManager;
import Frontend.Main;
import Frontend.TestApp;
import Stubs.StubServers;

public class StartupManagerTest {
    // The startup fetched the stand-in's title database, copied it and loaded the title list
    @Test
    public void startupFetchesMetadataDatabase() throws Exception {
        TestApp.start();
        // Version 3 is the one the server offers.
        assertEquals(3, H2Manager.INSTANCE.getSettingInteger("metadata_ver"));
        assertEquals(1, H2Manager.INSTANCE.getAnimeZenbuID("Moonlit Harbor"));
        assertEquals(3, H2Manager.INSTANCE.getMangaZenbuID("Velvet Compass"));
        assertEquals(4, Main.backendManager.infoParser.matchTitle("quietforestdiaries"));
        assertEquals(2, Main.backendManager.infoParser.matchTitle("redlanternsquad"));
    }

    @Test
    public void sameVersionDownloadsNothing() throws Exception {
        TestApp.start();
        // The last argument is what getImageURL reads back for series 6.
        H2Manager.INSTANCE.addAnimeMetadata(6, "kept", "Comedy", 13, "TV", "marker");
        ZenbuRemoteManager.INSTANCE.getMetadataDB();
        // a download would have refilled AnimeMetadata and dropped the marker
        assertEquals("marker", H2Manager.INSTANCE.getImageURL(6));
    }

    @Test
    public void serverDownKeepsVersionAndReachesCollection() throws Exception {
        TestApp.start();
        StubServers.stopMetadataServer();
        try {
            // Lowering the stored version to 2 makes startup try to download again.
            H2Manager.INSTANCE.setSetting("metadata_ver", "2");
            StartupManager.INSTANCE.startup();
            assertEquals(2, H2Manager.INSTANCE.getSettingInteger("metadata_ver"));
            // The data loaded earlier stays in place when the fetch fails.
            assertEquals(1, H2Manager.INSTANCE.getAnimeZenbuID("Moonlit Harbor"));
            // The app still goes on to show the collection.
            TestApp.waitFor(() -> TestApp.showsCollection(), 10);
        } finally {
            H2Manager.INSTANCE.setSetting("metadata_ver", "3");
            StubServers.startMetadataServer();
        }
    }

    // a download that the server cuts off keeps the old version, so the next start fetches it again
    @Test
    public void cutOffDownloadKeepsVersion() throws Exception {
        TestApp.start();
        StubServers.stopMetadataServer();
        // The metadata server was stopped first, freeing its port for this hand-made server, which
        // takes one connection.
        try (ServerSocket server = new ServerSocket(4369, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    DataInputStream in = new DataInputStream(client.getInputStream());
                    // Reads the two ints the client sends first, so that the reply follows its
                    // request.
                    in.readInt();
                    in.readInt();
                    DataOutputStream out = new DataOutputStream(client.getOutputStream());
                    // Replies with true, a new version 4 and an announced length of 100000, then
                    // sends only 2048 bytes before closing, so the transfer ends 97952 bytes
                    // short.
                    out.writeBoolean(true);
                    out.writeInt(4);
                    out.writeInt(100000);
                    out.write(new byte[2048]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            ZenbuRemoteManager.INSTANCE.getMetadataDB();
            // The version is still 3, not 4, so the next start fetches again.
            assertEquals(3, H2Manager.INSTANCE.getSettingInteger("metadata_ver"));
            assertEquals(1, H2Manager.INSTANCE.getAnimeZenbuID("Moonlit Harbor"));
        } finally {
            StubServers.startMetadataServer();
        }
    }
}
