/*
 * Holds the main window layout as a single enum instance. setupFrontendManager builds a white
 * panel with the switcher on the left, the function bar on top and a floating resize button, all
 * wrapped in a transparent 1220 by 660 scene. setContent swaps the centre between the collection,
 * settings and progress views. setCollectionViewer, filter and refresh each dispatch to the grid
 * or list viewer according to the active_viewer setting, which is read afresh on every call.
 * setupFrontendManager must run before setContent, showHomeScene or readdResizeButton, since
 * homeViewer and rootScene stay null until then.
 */
package Frontend;

import Backend.Manager.Components.H2Manager;

import Frontend.Components.FunctionViewer;
import Frontend.Components.GridSeriesViewer;
import Frontend.Components.ListSeriesViewer;
import Frontend.Components.ProgressContainer;
import Frontend.Components.ProgressView;
import Frontend.Components.SettingsViewer;
import Frontend.Components.Switcher;
import Frontend.Components.WindowResizeButton;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * The frontend manager initializes and holds all elements in the frontend. It thereby also functions as a switcher between the various views.
 *
 */

public enum FrontendManager
{
    INSTANCE;

    public BorderPane homeViewer;
    public Node activeSeriesViewer;
    public GridSeriesViewer gridSeriesViewer;
    public ListSeriesViewer listSeriesViewer;
    public FunctionViewer functionViewer;
    public SettingsViewer settingsViewer;
    public Switcher switcher;
    public ProgressContainer progressContainer;

    public Scene rootScene;
    public DropShadow dropShadow = new DropShadow();

    /**
     * This initializer runs when the enum is first touched and passes Main.stage at that moment,
     * so Main.stage must already be assigned by then. The 1220 by 660 values match the scene and
     * the stage size set in Main.
     */
    WindowResizeButton wrb = new WindowResizeButton(Main.stage, 1220, 660);


    public Font font15 = Font.loadFont(getClass().getResourceAsStream("/Frontend/Resources/Fonts/font.ttf"), 15);
    public Font fontb15 = Font.loadFont(getClass().getResourceAsStream("/Frontend/Resources/Fonts/fontb.ttf"), 15);
    public Font fonti15 = Font.loadFont(getClass().getResourceAsStream("/Frontend/Resources/Fonts/fonti.ttf"), 15);
    public Font font17 = Font.loadFont(getClass().getResourceAsStream("/Frontend/Resources/Fonts/font.ttf"), 17);


    public Font font12 = Font.loadFont(getClass().getResourceAsStream("/Cache/Fonts/font.ttf"), 12);


    /**
     * Indicates the viewer that is currently hierarchichally displayed in the frontend.
     */
    public String currentSeriesViewer;

    /**
     * The various mediums the program supports.
     */
    public enum Medium
    {
        ANIME,
        MANGA
    }

    private String activeMedium;

    /**
     * Field initializers, including the drop shadow and the fonts, run before this body. A failed
     * read of active_medium is printed and leaves activeMedium null.
     */
    FrontendManager()
    {
        dropShadow.setColor(Color.BLACK);
        dropShadow.setHeight(30);
        dropShadow.setWidth(30);
        dropShadow.setRadius(30);

        try
        {
            activeMedium = H2Manager.INSTANCE.getSetting("active_medium");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Switches the content view between the collection (grid/list), settings and the progress view.
     *
     * @param content An identifier indicating the inner content to be set. 
     */
    public void setContent(String content)
    {
        switch(content)
        {
            case "collection":
                // Each inner branch returns, so the collection case never falls into settings. An
                // unknown viewer name leaves the centre unchanged but still re-adds the resize
                // button.
                switch(H2Manager.INSTANCE.getSetting("active_viewer"))
                {
                    case "grid":
                    homeViewer.setCenter(GridSeriesViewer.INSTANCE.getRoot());
                    readdResizeButton();
                    return;
                    case "list":
                    homeViewer.setCenter(ListSeriesViewer.INSTANCE.getRoot());
                    readdResizeButton();
                    return;
                    default:
                    readdResizeButton();
                    return;
                }
            case "settings":
                homeViewer.setCenter(SettingsViewer.INSTANCE.getRoot());
            break;
            case "progress":
                homeViewer.setCenter(ProgressView.INSTANCE.getRoot());
            break;
            default:
            break;
        }

        readdResizeButton();
    }

    /**
     * Switches the view to the set viewer and initializes it.
     */
    public void setCollectionViewer()
    {
        try
        {
            // Only the chosen viewer is initialized and filtered, and nullify is called on the
            // other one. A value matching neither case does nothing. A null setting makes the
            // switch throw, and that exception is caught and printed below.
            switch(H2Manager.INSTANCE.getSetting("active_viewer"))
            {
                case "grid":
                GridSeriesViewer.INSTANCE.initialize();
                GridSeriesViewer.INSTANCE.refresh();
                GridSeriesViewer.INSTANCE.filter();
                GridSeriesViewer.INSTANCE.reactivate();
                ListSeriesViewer.INSTANCE.nullify();
                break;
                case "list":
                ListSeriesViewer.INSTANCE.initialize();
                ListSeriesViewer.INSTANCE.filter();
                GridSeriesViewer.INSTANCE.nullify();
                break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Activates the filter method of the existent viewer.
     */
    public void filter()
    {
        try
        {
            switch(H2Manager.INSTANCE.getSetting("active_viewer"))
            {
                case "grid":
                GridSeriesViewer.INSTANCE.filter();
                GridSeriesViewer.INSTANCE.reactivate();
                break;
                case "list":
                ListSeriesViewer.INSTANCE.filter();
                break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Activates the refreshing method of the existent viewer.
     */

    public void refresh()
    {
        try
        {
            switch(H2Manager.INSTANCE.getSetting("active_viewer"))
            {
                case "grid":
                GridSeriesViewer.INSTANCE.refresh();
                break;
                case "list":
                // For the list viewer, a refresh is done by filtering it again.
                ListSeriesViewer.INSTANCE.filter();
                break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Displays the root scene.
     */
    public void showHomeScene()
    {
        // The work is posted to the JavaFX thread so this method can be called from any thread.
        // The stage is centred only after the new scene is set.
        Platform.runLater(new Runnable()
        {           
            public void run()
            {
                Main.stage.setScene(rootScene);
                Main.stage.centerOnScreen();
            }
        });
    }

    public void setupFrontendManager()
    {      
        switcher = new Switcher();
        progressContainer = new ProgressContainer();

        homeViewer = new BorderPane()
        {
            protected void layoutChildren()
            {
                super.layoutChildren();

                wrb.autosize();
                // After the normal layout, the button is placed 20 pixels in from the right and
                // bottom edges. At width 1220, a 16-pixel-wide button gets x = 1220 - (16 + 20) =
                // 1184.
                wrb.setLayoutX(getWidth() - (wrb.getLayoutBounds().getWidth() + 20));
                wrb.setLayoutY(getHeight() - (wrb.getLayoutBounds().getHeight() + 20));
            }
        };

        homeViewer.setLeft(INSTANCE.switcher);
        homeViewer.setTop(FunctionViewer.INSTANCE.getRoot());

        // The button is added as a plain child rather than into a border region, so its position
        // comes only from the layoutChildren override above.
        homeViewer.getChildren().add(wrb);
        
        // The background is inset 20 pixels and the scene fill is transparent, so the margin
        // around the white panel shows only the drop shadow.
        homeViewer.setStyle("-fx-background-radius: 4; -fx-background-color: #FFFFFF; -fx-background-insets: 20");
        homeViewer.setPadding(new Insets(20, 20, 20, 20));
        homeViewer.setEffect(dropShadow);

        rootScene = new Scene(homeViewer, 1220, 660);

        rootScene.setFill(Color.TRANSPARENT);

        rootScene.getStylesheets().add("/Frontend/Resources/CSS/zenbu.css");
    }

    public void readdResizeButton() 
    {
        Platform.runLater(new Runnable()
        {           
            public void run()
            {
                // Removing the button and adding it again moves it to the end of the child list,
                // which is drawn last, so it stays above a newly set centre view. Posting through
                // runLater lets callers on any thread use this method.
                homeViewer.getChildren().remove(wrb);
                homeViewer.getChildren().add(wrb);
            }
        });
    }

    public BorderPane getRoot()
    {
        return homeViewer;
    }
}
