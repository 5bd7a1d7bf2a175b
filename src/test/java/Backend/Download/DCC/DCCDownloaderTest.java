package Backend.Download.DCC;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Frontend.Main;
import Frontend.TestApp;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class DCCDownloaderTest {
    private static Process ngircd;
    private static Process iroffer;
    private static File pack;
    private static final List<DCCDownloader> seen = new CopyOnWriteArrayList<>();

    // Debian's ngircd and iroffer, with the configurations in stubs/
    @BeforeAll
    public static void startServers() throws Exception {
        TestApp.start();
        File dir = Files.createTempDirectory("xdcc").toFile();
        Files.setPosixFilePermissions(dir.toPath(), PosixFilePermissions.fromString("rwxrwxrwx"));
        pack = new File(dir, "Moonlit_Harbor_01.mkv");
        byte[] bytes = new byte[150000];
        new Random(7).nextBytes(bytes);
        Files.write(pack.toPath(), bytes);
        Files.copy(Paths.get("stubs/iroffer.config"), dir.toPath().resolve("iroffer.config"));
        ngircd = new ProcessBuilder("ngircd", "-n", "-f", "stubs/ngircd.conf").redirectErrorStream(true)
                .redirectOutput(new File(dir, "ngircd.out")).start();
        TestApp.waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", 6667)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 20);
        File out = new File(dir, "iroffer.out");
        iroffer = new ProcessBuilder("iroffer", "-u", "nobody", "-s", "-n", "iroffer.config").directory(dir)
                .redirectErrorStream(true).redirectOutput(out).start();
        TestApp.waitFor(() -> read(out).contains("Server welcome"), 30);
        OutputStream console = iroffer.getOutputStream();
        console.write(("ADD " + pack.getPath() + "\n").getBytes());
        console.flush();
        TestApp.waitFor(() -> read(out).contains("ADD PACK"), 20);
    }

    @AfterAll
    public static void stopServers() {
        iroffer.destroy();
        ngircd.destroy();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean downloaderEnds(String name, String speed) {
        for (DCCDownloader downloader : seen) {
            if (name.equals(downloader.getdisplayName()) && speed.equals(downloader.getSpeed())) return true;
        }
        return false;
    }

    // A pack comes from the XDCC bot byte for byte into ~/Desktop; an invalid pack and a transfer
    // that the sender cuts off end in "Error"; a user's DCC CHAT leaves the bot listening; finished
    // downloaders leave the manager's list, so its limit frees up
    @Test
    public void downloadsPackAndRefusesInvalidOne() throws Exception {
        File desktop = new File(System.getProperty("user.home"), "Desktop");
        desktop.mkdirs();
        IRCBot bot = Main.backendManager.myBot;
        @SuppressWarnings("unchecked")
        ObservableList<DCCDownloader> active = bot.DCCManager.getAllActiveDCCDownloaders();
        active.addListener((ListChangeListener<DCCDownloader>) c -> {
            while (c.next()) seen.addAll(c.getAddedSubList());
        });
        bot.doIRCConnection("127.0.0.1", "#zenbu", "zenbutest", "Zenbu Test");
        TestApp.waitFor(() -> TestApp.printed("Connected to server."), 20);

        try (Socket user = new Socket("127.0.0.1", 6667); ServerSocket sender = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Writer toServer = new OutputStreamWriter(user.getOutputStream());
            toServer.write("NICK zenbuuser\r\nUSER zenbuuser * * :User\r\n");
            toServer.flush();
            BufferedReader fromServer = new BufferedReader(new InputStreamReader(user.getInputStream()));
            while (!fromServer.readLine().contains(" 001 ")) { }
            toServer.write("PRIVMSG zenbutest :\u0001DCC CHAT chat 2130706433 5000\u0001\r\n");
            toServer.flush();
            TestApp.waitFor(() -> TestApp.printed("DCC CHAT chat"), 20);

            bot.DCCTransferStack.addDCCRequest("XDCCBot #1");
            TestApp.waitFor(() -> downloaderEnds(pack.getName(), "Done"), 30);
            assertArrayEquals(Files.readAllBytes(pack.toPath()), Files.readAllBytes(new File(desktop, pack.getName()).toPath()));

            bot.DCCTransferStack.addDCCRequest("XDCCBot #9");
            TestApp.waitFor(() -> downloaderEnds("Invalid", "Error"), 30);

            bot.DCCTransferStack.addDCCRequest("zenbuuser #1");
            toServer.write("PRIVMSG zenbutest :\u0001DCC SEND cut.mkv 2130706433 " + sender.getLocalPort() + " 100000\u0001\r\n");
            toServer.flush();
            try (Socket transfer = sender.accept()) {
                transfer.getOutputStream().write(new byte[10000]);
                transfer.getOutputStream().flush();
                Thread.sleep(500);
                transfer.setSoLinger(true, 0); // the sender resets the connection
            }
            TestApp.waitFor(() -> downloaderEnds("cut.mkv", "Error"), 30);
        }
        TestApp.waitFor(() -> active.isEmpty(), 10);
    }
}
