package Backend.Download.DCC;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Frontend.Main;
import Frontend.TestApp;

public class DCCDownloaderTest {
    private static Process ngircd;
    private static Process iroffer;
    private static File pack;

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
        for (Object o : Main.backendManager.myBot.DCCManager.getAllActiveDCCDownloaders().toArray()) {
            DCCDownloader downloader = (DCCDownloader) o;
            if (name.equals(downloader.getdisplayName()) && speed.equals(downloader.getSpeed())) return true;
        }
        return false;
    }

    // J17: a pack comes from the XDCC bot byte for byte into ~/Desktop; an invalid pack ends in "Error"
    @Test
    public void downloadsPackAndRefusesInvalidOne() throws Exception {
        File desktop = new File(System.getProperty("user.home"), "Desktop");
        desktop.mkdirs();
        IRCBot bot = Main.backendManager.myBot;
        bot.doIRCConnection("127.0.0.1", "#zenbu", "zenbutest", "Zenbu Test");
        TestApp.waitFor(() -> TestApp.printed("Connected to server."), 20);

        bot.DCCTransferStack.addDCCRequest("XDCCBot #1");
        TestApp.waitFor(() -> downloaderEnds(pack.getName(), "Done"), 30);
        assertArrayEquals(Files.readAllBytes(pack.toPath()), Files.readAllBytes(new File(desktop, pack.getName()).toPath()));

        bot.DCCTransferStack.addDCCRequest("XDCCBot #9");
        TestApp.waitFor(() -> downloaderEnds("Invalid", "Error"), 30);
    }
}
