/*
 * A vertical box with a progress bar above a status line, centred and identified as
 * progress-container. The setters pass their change to Platform.runLater so worker threads can
 * report progress. clear changes the controls directly and so belongs on the JavaFX application
 * thread.
 */
package Frontend.Components;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class ProgressContainer extends VBox {

    private Text status = new Text();
    private ProgressBar progress = new ProgressBar();

    public ProgressContainer() {
        status.setFont(Font.loadFont(this.getClass().getResourceAsStream("/Cache/Fonts/font.ttf"), 12));
        progress.setPrefHeight(20.0);
        progress.setPrefWidth(400.0);
        this.setId("progress-container");
        this.setPadding(new Insets(20,20,20,20));
        this.getChildren().addAll(progress, status);
        this.setAlignment(Pos.CENTER);
        this.setSpacing(20);
    }

    public void setProgress(int current, int total) {
        Platform.runLater(new Runnable() {
            public void run() {
                // Casting current to double avoids integer division, so 3 of 4 gives 0.75; a total
                // of 0 gives NaN or Infinity.
                progress.setProgress((double) current/total);
            }
        });
    }

    public void setProgress(double prog) {
        Platform.runLater(new Runnable() {
            public void run() {
                progress.setProgress(prog);
            }
        });
    }

    public void setStatus(String text) {
        Platform.runLater(new Runnable() {
            public void run() {
                status.setText(text);
            }
        });
    }

    public void bindProgressWidth(ObservableValue<? extends Number> ov) {
        // Once bound, the bar's width follows ov, and the fixed 400 set in the constructor no
        // longer applies.
        progress.prefWidthProperty().bind(ov);
    }

    public ProgressBar getProgressBar() {
        return progress;
    }

    public Text getText() {
        return status;
    }

    public void clear() {
        progress.setProgress(0);
        status.setText("");
    }
}
