/*
 * Stand-in for the metadata server, answering on TCP port 4369 the way ZenbuRemoteManager asks:
 * request 1 sends the title database (an H2 1.3 file holding AnimeMetadata and MangaMetadata) to a
 * client whose version is older; requests 2 (anime) and 3 (manga) send one series' metadata.
 * Everything comes from the made-up series in stubs/data/series.txt.
 */
package Stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;

public class MetadataServer extends Thread {
    private final ServerSocket serverSocket;
    private final String coverURL;
    private int version;
    private byte[] database;
    private final HashMap<String, String[]> series = new HashMap<>();

    public MetadataServer(String dataFile, String coverURL) throws Exception {
        this.coverURL = coverURL;
        File dir = Files.createTempDirectory("metadata").toFile();
        Connection conn = DriverManager.getConnection("jdbc:h2:" + dir.getAbsolutePath() + "/metadata", "sa", "");
        for (String table : new String[]{"AnimeMetadata", "MangaMetadata"}) {
            conn.createStatement().execute("CREATE TABLE " + table + " (zenbuID INT, malID INT, hbID VARCHAR(100), herroID VARCHAR(24), title VARCHAR(150), english VARCHAR(500), synonyms VARCHAR(500))");
        }
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (line.startsWith("version|")) {
                version = Integer.parseInt(f[1]);
            } else if (line.startsWith("anime|") || line.startsWith("manga|")) {
                series.put(f[0] + f[1], f);
                PreparedStatement ps = conn.prepareStatement("INSERT INTO " + (f[0].equals("anime") ? "AnimeMetadata" : "MangaMetadata") + " VALUES(?,?,?,?,?,?,?)");
                ps.setInt(1, Integer.parseInt(f[1]));
                ps.setInt(2, Integer.parseInt(f[2]));
                for (int i = 3; i < 8; i++) {
                    ps.setString(i, f[i]);
                }
                ps.executeUpdate();
            }
        }
        conn.close();
        database = Files.readAllBytes(Paths.get(dir.getAbsolutePath(), "metadata.h2.db"));
        serverSocket = new ServerSocket(4369, 50, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    public void close() throws Exception {
        serverSocket.close();
        // the socket stops listening only once the accepting thread has left accept()
        join();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                DataInputStream dis = new DataInputStream(socket.getInputStream());
                DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                int request = dis.readInt();
                if (request == 1) {
                    boolean updateNeeded = dis.readInt() < version;
                    dos.writeBoolean(updateNeeded);
                    if (updateNeeded) {
                        dos.writeInt(version);
                        dos.writeInt(database.length);
                        dos.write(database);
                    }
                } else if (request == 2 || request == 3) {
                    String[] f = series.get((request == 2 ? "anime" : "manga") + dis.readInt());
                    if (f != null) {
                        dos.writeUTF(f[11]);
                        dos.writeUTF(f[10]);
                        dos.writeInt(Integer.parseInt(f[9]));
                        dos.writeUTF(f[8]);
                        dos.writeUTF(coverURL + f[0] + f[1] + ".png");
                    }
                }
                dos.flush();
            } catch (Exception e) {
                if (!serverSocket.isClosed()) e.printStackTrace();
            }
        }
    }
}
