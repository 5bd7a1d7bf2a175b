/*
 * Builds a welcome window offering two ways to fill the collection. Scan opens a directory
 * chooser, stores the chosen folder as a scan directory and hands it to the anime Add popup.
 * Import swaps itself for a username form. That form's Done button stores the herro_username and
 * herro_active settings and starts an anime sync. Both actions hide this window before handing
 * off.
 */
package Frontend.Components;

import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.Main;
import Frontend.Popups.AddSeriesPopup;

import java.io.File;
import java.util.Arrays;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

/**
 * A first time viewer is shown when the user has just started the program for the first time.
 *
 */

public class FirstTimeViewer extends Stage
{
    UsernamePopup usernamePopup;

    VBox rootContainer;

    /**
     * Initializes the component
     */
    public FirstTimeViewer()
    {
        // rootContainer is null until setupFirstTimeViewer runs, so the scene can only be created
        // afterwards.
        setupFirstTimeViewer();
        setScene(new Scene(rootContainer));
    }

    /**
     * Organizes and sets up the root container of the first time viewer.
     */
    private void setupFirstTimeViewer()
    {
        usernamePopup = new UsernamePopup();

        rootContainer = new VBox();

        VBox vb = new VBox();

        HBox hb = new HBox();

        Text hello = new Text("Hey, looks like it's your first time!");
        // Each Text loads its own font instance from the font file at its own size: 44, 17 and 23.
        hello.setFont(Font.loadFont(getClass().getResource("/Cache/Fonts/font.ttf").toExternalForm(), 44));
        hello.setFontSmoothingType(FontSmoothingType.GRAY);
        // Both heading texts use the same gray fill, while the button labels use white to stand
        // out on the blue backgrounds.
        hello.setStyle("-fx-fill: #515151");

        Text choose =  new Text("To get you started would you like me to scan a directory for you or import your list from Herro?");
        choose.setFont(Font.loadFont(getClass().getResource("/Cache/Fonts/font.ttf").toExternalForm(), 17));
        choose.setFontSmoothingType(FontSmoothingType.GRAY);
        choose.setStyle("-fx-fill: #515151");

        vb.getChildren().addAll(hello, choose);

        // The greeting and the question sit 30 pixels apart, centred within their column.
        vb.setSpacing(30);

        vb.setAlignment(Pos.CENTER);

        ImageView sbiv = new ImageView(new Image(getClass().getResource("/Cache/Icons/scan.png").toExternalForm()));

        Text scanText = new Text("Scan");
        scanText.setFont(Font.loadFont(getClass().getResource("/Cache/Fonts/font.ttf").toExternalForm(), 23));
        scanText.setStyle("-fx-fill: #FFFFFF");

        VBox scanButton = new VBox();
        scanButton.setStyle("-fx-background-color: #4187DC; -fx-background-radius: 4");
        scanButton.getChildren().addAll(sbiv, scanText);
        scanButton.setSpacing(10);
        scanButton.setAlignment(Pos.CENTER);
        // Hovering darkens the button background and leaving restores it. The radius is repeated
        // in each style string because setStyle replaces the whole inline style.
        scanButton.setOnMouseEntered(new EventHandler<MouseEvent>()
        {
            public void handle(MouseEvent me)
            {
                scanButton.setStyle("-fx-background-color: #286BB7; -fx-background-radius: 4");
            }
        });

        scanButton.setOnMouseExited(new EventHandler<MouseEvent>()
        {
            public void handle(MouseEvent me)
            {
                scanButton.setStyle("-fx-background-color: #4187DC; -fx-background-radius: 4");
            }
        });

        scanButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            public void handle(MouseEvent me)
            {
                try
                {
                    // If the chooser is cancelled, showDialog returns null and getCanonicalPath
                    // throws. The exception is printed, nothing is stored and this window stays
                    // open.
                    DirectoryChooser chooser = new DirectoryChooser();
                    File selectedDirectory = chooser.showDialog(Main.stage);
                    // The canonical path is stored, so a folder reached through a relative path
                    // resolves to one absolute form.
                    H2Manager.INSTANCE.addScanDirectory(selectedDirectory.getCanonicalPath());
                    // The folder is scanned into the anime Add popup, as a drop on it would be.
                    hide();
                    AddSeriesPopup.INSTANCE_ANIME.scanFiles(Arrays.asList(selectedDirectory));
                    AddSeriesPopup.INSTANCE_ANIME.show();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        VBox usernameInputContainer = new VBox();

        // Its preferred size of 200 by 100 matches both buttons, so swapping it in for the Import
        // button keeps the row's layout.
        usernameInputContainer.setPrefSize(200, 100);

        Text usernameText = new Text("Type in your Herro username");

        TextField usernameInput = new TextField();

        Button doneButton = new Button("Done");

        doneButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            public void handle(MouseEvent eh)
            {
                // Imports the user's Herro list through an anime sync with Herro turned on.
                H2Manager.INSTANCE.setSetting("herro_username", usernameInput.getText());
                // Both settings are written before syncAnime is called, so they are already stored
                // when the sync starts.
                H2Manager.INSTANCE.setSetting("herro_active", "true");
                hide();
                CollectionManager.INSTANCE.syncAnime();
            }
        });

        usernameInputContainer.getChildren().addAll(usernameText, usernameInput, doneButton);


        // A missing icon resource would make getResource return null and toExternalForm throw,
        // which aborts construction of the window.
        ImageView ibiv = new ImageView(new Image(getClass().getResource("/Cache/Icons/import.png").toExternalForm()));

        Text importText = new Text("Import");
        importText.setFont(Font.loadFont(getClass().getResource("/Cache/Fonts/font.ttf").toExternalForm(), 23));
        importText.setStyle("-fx-fill: #FFFFFF");

        VBox importButton = new VBox();
        importButton.setStyle("-fx-background-color: #4187DC; -fx-background-radius: 4");
        importButton.getChildren().addAll(ibiv, importText);
        importButton.setSpacing(10);
        importButton.setAlignment(Pos.CENTER);
        importButton.setOnMouseEntered(new EventHandler<MouseEvent>()
        {
            public void handle(MouseEvent me)
            {
                importButton.setStyle("-fx-background-color: #286BB7; -fx-background-radius: 4");
            }
        });

        importButton.setOnMouseExited(new EventHandler<MouseEvent>()
        {
            public void handle(MouseEvent me)
            {
                importButton.setStyle("-fx-background-color: #4187DC; -fx-background-radius: 4");
            }
        });

        // Index 1 is the Import button, because the row's children are added as Scan then Import
        // before any click can happen. Once replaced, this button is gone and its handler cannot
        // fire again.
        importButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            public void handle(MouseEvent eh)
            {   
                // replaces the import button with the username input
                hb.getChildren().set(1, usernameInputContainer);
            }
        });

        scanButton.setPrefSize(200, 100);

        importButton.setPrefSize(200, 100);

        hb.getChildren().addAll(scanButton, importButton);

        hb.setSpacing(40);

        hb.setAlignment(Pos.CENTER);

        rootContainer.getChildren().addAll(vb, hb);

        rootContainer.setSpacing(20);

        // Only the top gets 20 pixels of padding, spacing the heading from the window edge. The
        // heading block and the button row sit 20 pixels apart.
        rootContainer.setPadding(new Insets(20, 0, 0, 0));
    }
}
