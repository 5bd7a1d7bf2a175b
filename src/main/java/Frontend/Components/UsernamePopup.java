/*
 * A popup that asks for a username with a prompt, a text field and a Done button. setupInputBox
 * builds the nodes and the constructor adds the root container to the popup. Clicking Done only
 * hides the popup.
 */
package Frontend.Components;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;

public class UsernamePopup extends Popup {
    private Text usernameText;
    private TextField usernameInput;
    private Button doneButton;
    private HBox buttonContainer;
    private VBox rootContainer;

    public UsernamePopup() {
        setupInputBox();

        // rootContainer exists only after setupInputBox has run, so the call order matters.
        super.getContent().add(rootContainer);
    }

    private void setupInputBox() {
        usernameText = new Text("Type in your Herro username");
        usernameInput = new TextField();
        doneButton = new Button("Done");
        buttonContainer = new HBox();
        rootContainer = new VBox();

        doneButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent eh) {
                hide();
            }
        });

        rootContainer.getChildren().addAll(usernameText, usernameInput, doneButton);
        // The id lets a stylesheet target this popup's layout.
        rootContainer.setId("username-popup");
    }
}
