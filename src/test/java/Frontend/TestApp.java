package Frontend;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import Frontend.Components.GridSeriesViewer;
import Frontend.Components.ListSeriesViewer;

import Stubs.StubServers;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Starts the stand-in servers and the real program once per test JVM, the way Main does, and runs
 * test steps on the FX thread.
 */
public class TestApp {
    private static boolean started = false;

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        StubServers.start();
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
}
