/*
 * Holds one modal, borderless popup that shows a line of text or any supplied node centered over
 * the main window. The stage and its white container are built once, and each show call swaps the
 * container's single child before showing that same stage.
 */
package Frontend.Popups;

import Frontend.FrontendManager;
import Frontend.Main;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public enum AcknowledgementPopup {
    INSTANCE;

    private Stage stage;
    private Text message;
    private StackPane container;
    private  Scene root;

    /**
     * Runs on first use of INSTANCE, so Main.stage must already exist, since it becomes the
     * stage's owner.
     */
    AcknowledgementPopup() {
        this.stage = new Stage();
        this.message = new Text();
        this.container = new StackPane();
        this.root = new Scene(container);

        container.getChildren().add(message);
        container.setPadding(new Insets(35,35,35,35));
        // The background is drawn 20 pixels inside the container's edge, leaving a transparent
        // band around the white box.
        container.setStyle("-fx-background-color: #FFFFFF; -fx-background-radius: 4; -fx-background-insets: 20");
        container.setEffect(FrontendManager.INSTANCE.dropShadow);
        root.setFill(Color.TRANSPARENT);

        // For example, with the main window at x 100 and 800 wide, and a container 200 wide, the
        // popup goes to x = 100 + 400 - 100 = 400.
        stage.setOnShown(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                // Centers the popup over the main window, using the container's size once the
                // stage is shown and laid out.
                stage.setX(Main.stage.getX() + (Main.stage.getWidth() / 2) - container.getWidth() / 2);
                stage.setY(Main.stage.getY() + (Main.stage.getHeight() / 2) - container.getHeight() / 2);
            }
        });
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(Main.stage);
        stage.setScene(root);
    }

    public void show(String content) {
        message.setText(content);
        // Setting index 0 puts the text back in case show(Node) replaced it earlier.
        container.getChildren().set(0, message);
        stage.show();
    }

    public void show(Node content) {
        container.getChildren().set(0, content);
        stage.show();
    }

    public void hide() {
        stage.hide();
    }

    public void initialize() {
        /*
         * DO NOTHING. Method used to initialize enum.
         */
    }
}
