/*
 * Singleton progress display: a centered bar above a text label in one VBox, which callers place
 * via getRoot and update through setProgress and setText.
 */
package Frontend.Components;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;

public enum ProgressView {
	INSTANCE;

	private VBox root = new VBox();
	private ProgressBar pb = new ProgressBar();
	private Label label = new Label();

	ProgressView() {
		pb.setPrefHeight(20);
		pb.setPrefWidth(200);

		root.setSpacing(10);
		root.setAlignment(Pos.CENTER);
		root.setId("progress-container");

		root.getChildren().addAll(pb, label);
	}

	public void setProgress(int current, int total) {
		// Converts a count into the bar's fraction, so 3 of 4 gives 0.75.
		pb.setProgress((double) current / (double) total);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public VBox getRoot() {
		return root;
	}
}
