/*
 * Launches the JavaFX application. start stores the primary stage in a static field, makes it
 * transparent, creates the backend manager, builds the frontend with a progress view, then shows
 * the stage. On a first run it also shows a welcome window owned by the stage. The slow startup
 * work runs on a background thread, which afterwards switches the window to the collection on the
 * JavaFX thread.
 */
package Frontend;

import Backend.Manager.BackendManager;
import Backend.Manager.Startup.StartupManager;

import Frontend.Components.FirstTimeViewer;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The main class of the application. Initializes and starts up the frontend and backend components, manager and utilities.
 *
 */

public class Main extends Application
{
    public static BackendManager backendManager;
    public static Stage stage;

    public static void main(String[] args)
    {
        launch(args);
    }

    @Override
    public void start(Stage inStage)
    {
        try
        {                  
            // Turns off use of the operating system's proxy settings for this JVM's network
            // connections.
            System.setProperty("java.net.useSystemProxies","false");

            // The stage must be assigned before startup, because the frontend manager's resize
            // button reads Main.stage when it is created.
            stage = inStage;

            // configure stage
            stage.setTitle("Zenbu");
            stage.initStyle(StageStyle.TRANSPARENT);

            //setup managers

            backendManager = new BackendManager();

            startup();           

            stage.setResizable(true);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/Frontend/Resources/logo.png")));
            
            stage.show();

            // On a user's first run the welcome window is shown over the main window.
            if (backendManager.isFirstTimeRunning())
            {
                FirstTimeViewer firstTimeViewer = new FirstTimeViewer();
                firstTimeViewer.initOwner(stage);
                firstTimeViewer.show();
            }

            // The size is set after showing, replacing whatever size the stage took when first
            // shown, to match the 1220 by 660 scene.
            stage.setHeight(660);
            stage.setWidth(1220);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void stop()
    {
    }

    /**
     * Exposes a progress view while the startup work runs in a background thread, then switches to the collection.
     */
    private void startup()
    {
        FrontendManager.INSTANCE.setupFrontendManager();
        FrontendManager.INSTANCE.setContent("progress");
        FrontendManager.INSTANCE.showHomeScene();

        new Thread()
        {
            public void run()
            {
                try
                {
                    StartupManager.INSTANCE.startup();
                    backendManager.infoParser.initializeTitleList();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                
                // This runs whether or not the startup work failed, so the collection is still
                // switched in. The UI changes are posted to the JavaFX thread because this
                // background thread must not touch the scene.
                Platform.runLater(new Runnable()
                {           
                    public void run()
                    {
                        FrontendManager.INSTANCE.setCollectionViewer();
                        FrontendManager.INSTANCE.setContent("collection");
                        FrontendManager.INSTANCE.readdResizeButton();
                        backendManager.initiateScrobbler();
                    } 
                });
            }
        }.start();
    }
}
