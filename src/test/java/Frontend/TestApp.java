package Frontend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import org.apache.commons.io.output.TeeOutputStream;

import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.Components.GridSeriesViewer;
import Frontend.Components.ListSeriesViewer;
import Frontend.Components.ZenbuGridCell;

import Stubs.StubServers;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.TilePane;
import javafx.stage.Stage;

/**
 * Starts the stand-in servers and the real program once per test JVM, the way Main does, and runs
 * test steps on the FX thread.
 */
public class TestApp {
    /** Everything the program printed since the start. */
    public static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    public static final File WATCH = new File(System.getProperty("user.home"), "watch");
    private static boolean started = false;

    public static boolean printed(String text) {
        synchronized (OUTPUT) {
            return OUTPUT.toString().contains(text);
        }
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        System.setOut(new PrintStream(new TeeOutputStream(System.out, OUTPUT), true));
        StubServers.start();
        // a first start for this user, with a watch folder stored by an earlier Add All
        Preferences.userRoot().remove("IS_FIRST_TIME");
        WATCH.mkdirs();
        H2Manager.INSTANCE.addWatchDirectory(WATCH.getCanonicalPath());
        Platform.setImplicitExit(false);
        CompletableFuture<Void> up = new CompletableFuture<>();
        Platform.startup(() -> up.complete(null));
        up.get(30, TimeUnit.SECONDS);
        fx(() -> { new Main().start(new Stage()); return null; });
        waitFor(() -> showsCollection(), 60);
    }

    public static boolean showsCollection() {
        try {
            return fx(() -> {
                Object center = FrontendManager.INSTANCE.homeViewer.getCenter();
                return center == GridSeriesViewer.INSTANCE.getRoot() || center == ListSeriesViewer.INSTANCE.getRoot();
            });
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the step on the FX thread and waits for its result, after every step posted before it. */
    public static <T> T fx(Callable<T> step) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(step.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
        fx(() -> null);
    }

    /** Stages the series and stores them with Add All, as the Add popups do. */
    public static void addAll(FrontendManager.Medium medium, int... zenbuIDs) throws Exception {
        fx(() -> {
            for (int zenbuID : zenbuIDs) {
                if (medium == FrontendManager.Medium.ANIME) CollectionManager.INSTANCE.addAnime(zenbuID);
                else CollectionManager.INSTANCE.addManga(zenbuID);
            }
            if (medium == FrontendManager.Medium.ANIME) CollectionManager.INSTANCE.addAllAnime();
            else CollectionManager.INSTANCE.addAllManga();
            return null;
        });
        fx(() -> null);
    }

    /** The grid tiles shown now. */
    public static List<ZenbuGridCell> gridCells() throws Exception {
        TilePane tp = field(GridSeriesViewer.INSTANCE, "tp");
        List<ZenbuGridCell> cells = new ArrayList<>();
        for (Node n : tp.getChildren()) cells.add((ZenbuGridCell) n);
        return cells;
    }

    public static ZenbuGridCell gridCell(int zenbuID) throws Exception {
        for (ZenbuGridCell cell : gridCells()) {
            if (cell.getZenbuID() == zenbuID) return cell;
        }
        return null;
    }

    /** Reads a private field of one of the program's objects, to reach the control a test drives. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void click(Node node) {
        mouse(node, MouseEvent.MOUSE_CLICKED, 0, 0);
    }

    public static void mouse(Node node, javafx.event.EventType<MouseEvent> type, double sceneX, double sceneY) {
        Event.fireEvent(node, new MouseEvent(type, sceneX, sceneY, sceneX, sceneY, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }
}
