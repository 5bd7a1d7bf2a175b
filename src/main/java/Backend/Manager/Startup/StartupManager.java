package Backend.Manager.Startup;

import Backend.Filesystem.FileMonitor;
import Backend.Manager.Components.Scrobbler;
import Backend.Manager.Components.ZenbuRemoteManager;

import Frontend.Components.FunctionViewer;
import Frontend.Components.SettingsViewer;
import Frontend.Popups.HistoryPopup;

import javafx.application.Platform;

/**
 *
 * The startup manager is a utility class that is used to initialize global components such as the meta data database.
 *
 */
public enum StartupManager 
{
    INSTANCE;

    public void startup()
    {
        System.out.println("STARTUP");

        final ZenbuRemoteManager zrm = ZenbuRemoteManager.INSTANCE;

        // Called only for its effect on the calling thread, which is the startup background
        // thread; the returned database is discarded.
        zrm.getMetadataDB();

        // Component setup is posted to the JavaFX thread and runs after the database call above
        // has returned.
        Platform.runLater(new Runnable()
        {           
            public void run()
            {
                HistoryPopup.INSTANCE_ANIME.initialize();
                FunctionViewer.INSTANCE.initialize();
                SettingsViewer.INSTANCE.initialize();
                Scrobbler.INSTANCE.initialize();
                FileMonitor.INSTANCE.initialize();
            }
        }); 
    } 
}
