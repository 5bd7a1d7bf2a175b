/*
 * Renders one row of a JavaFX list of collection entries keyed by an Integer ID, and writes the
 * user's edits back. updateItem asks H2Manager for the entry's info map under the active medium
 * ("anime" or "manga"). It copies that map into the cell's fields and pushes those values into the
 * type badge, title, progress bar, status picker and five stars. The inner classes are non-static
 * and read and write those same fields, so their click handlers act on whichever entry the cell
 * currently shows. Status, score and progress edits each go to CollectionManager under the active
 * medium, and only a status change also calls FrontendManager.filter.
 */
package Frontend.Components;

import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.FrontendManager;

import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

public class ZenbuListCell extends ListCell<Integer> {
	/**
	 * Copies of the shown entry's values, refilled by every non-empty updateItem because a
	 * ListView reuses cells for different items.
	 */
	private int zenbuID, progress, status, totalUnits, score;
	private String title, type, description, genres;
	private boolean updated = false;

	private HBox container = new HBox();
	private Text titleText = new Text();
	private Region spacer = new Region();
	private HBox starContainer = new HBox();
	private ComboBox statusPicker = new ComboBox(FXCollections.observableArrayList("Current", "Completed", "Planned", "On Hold", "Dropped"));
	private SeriesProgressContainer progressContainer = new SeriesProgressContainer();
	private TypeContainer tc = new TypeContainer();

	public ZenbuListCell() {
		progressContainer.setAlignment(Pos.CENTER_RIGHT);
		// The spacer takes all spare width, pushing the progress bar, picker and stars to the
		// right edge.
		HBox.setHgrow(spacer, Priority.ALWAYS);
		container.setSpacing(10);
		container.setPadding(new Insets(0, 10, 0, 10));
		starContainer.setSpacing(4);
		// Star ids run 1 to 5 in child order, and both updateItem and the Star handlers rely on
		// star n sitting at index n-1.
		for (int i = 1; i<6; i++) {
			starContainer.getChildren().add(new Star(i));
		}
		statusPicker.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent eh) {
				// A value set by updateItem shows the stored status and changes nothing
				if (updated)
					return;
				// Maps the label back to its code in list order, for example "On Hold" to 4, the
				// inverse of the switch in updateItem.
				switch (statusPicker.getValue().toString()) {
					case "Current":
						status = 1;
						break;
					case "Completed":
						status = 2;
						break;
					case "Planned":
						status = 3;
						break;
					case "On Hold":
						status = 4;
						break;
					case "Dropped":
						status = 5;
						break;
				}
				// Under any medium other than anime or manga nothing is saved, but the list is
				// still refiltered.
				switch (H2Manager.INSTANCE.getSetting("active_medium")) {
					case "anime":
						CollectionManager.INSTANCE.setStatusAnime(zenbuID, status);
						break;
					case "manga":
						CollectionManager.INSTANCE.setStatusManga(zenbuID, status);
						break;
				}
				FrontendManager.INSTANCE.filter();
			}
		});
		container.getChildren().addAll(tc, titleText, spacer, progressContainer, statusPicker, starContainer);
	}
	@Override
	public void updateItem(Integer item, boolean empty) {
		// super.updateItem runs first so the cell's item and empty state are current before the
		// graphic is chosen.
		super.updateItem(item, empty);
		if (empty) {
			// Empty rows drop the graphic so a reused cell shows nothing from its last item.
			setGraphic(null); 
		} else {
			// The map is raw, so each value is cast below and must already be a String or Integer
			// as read.
			HashMap hm = null;
			switch (H2Manager.INSTANCE.getSetting("active_medium")) {
				case "anime":
					hm = H2Manager.INSTANCE.getAnimeInfo(item);
					break;
				case "manga":
					hm = H2Manager.INSTANCE.getMangaInfo(item);
					break;
			}

			this.zenbuID = item;
			this.title = (String)hm.get("title");
			this.type = (String)hm.get("type");
			this.totalUnits = (Integer)hm.get("totalUnits");
			this.description = (String)hm.get("description");
			this.genres = (String)hm.get("genres");
			this.status = (Integer)hm.get("status");
			this.progress = (Integer)hm.get("progress");
			this.score = (Integer)hm.get("score");

			// score is out of 10; each star covers two points
			for (int i = 1; i<6; i++) {
				Star s = (Star) starContainer.getChildren().get(i-1);
				// For score 7, stars 1-3 are full (7 >= 2, 4, 6), star 4 is half (7 == 2*4-1) and
				// star 5 is empty.
				if ((score - i) >= i) {
					s.setFullStar();
				} else if ((score - i) == (i - 1)){
					s.setHalfStar();
				} else {
					s.setEmptyStar();
				}
			}
			// Codes 1-5 follow the picker's list order. Any other code leaves the value from the
			// previous item. setValue fires the picker's onAction when the value changes, which
			// the status handler above skips while updated is set.
			updated = true;
			switch (status) {
				case 1:
					statusPicker.setValue("Current");
					break;
				case 2:
					statusPicker.setValue("Completed");
					break;
				case 3:
					statusPicker.setValue("Planned");
					break;
				case 4:
					statusPicker.setValue("On Hold");
					break;
				case 5:
					statusPicker.setValue("Dropped");
					break;
			}
			updated = false;
			titleText.setText(title);
			// The progress values are set only after the fields are filled, because the +/-
			// handlers work from the same fields.
			progressContainer.setProgress(progress, totalUnits);
			tc.setType(type);
			setGraphic(container);
		}
	}
	// Custom Classes
	class TypeContainer extends StackPane {
		/**
		 * Fixed 50 by 20 background whose colour comes from the CSS id chosen in setType, with the
		 * label drawn on top.
		 */
		Rectangle bg = new Rectangle(50, 20);
		Text text = new Text();

		public TypeContainer() {
			text.setFont(FrontendManager.INSTANCE.font12);
			text.setFill(Color.WHITE);

			bg.setArcHeight(4);
			bg.setArcWidth(4);
			getChildren().addAll(bg, text);
		}
		/**
		 * An unknown type changes neither the id nor the text, so the badge keeps whatever it
		 * showed for the previous item.
		 */
		public void setType(String type) {
			switch (type) {
				case "TV":
					bg.setId("list-type-cell-tv");
					text.setText(type);
					break;
				case "Movie":
					bg.setId("list-type-cell-movie");
					text.setText(type);
					break;
				case "OVA":
					bg.setId("list-type-cell-ova");
					text.setText(type);
					break;
				case "Special":
					bg.setId("list-type-cell-special");
					text.setText(type);
					break;
				case "Music":
					bg.setId("list-type-cell-music");
					text.setText(type);
					break;
				case "ONA":
					bg.setId("list-type-cell-ona");
					text.setText(type);
					break;
				case "Manga":
					bg.setId("list-type-cell-manga");
					text.setText(type);
					break;
			}
		}
	}
	/**
	 * One clickable star, where id is its 1-based position and counter its state: 0 empty, 1 half,
	 * 2 full.
	 */
	class Star extends StackPane {
		private int id;
		private int counter = 0;
		private Image emptyStar = new Image(getClass().getResourceAsStream("/Frontend/Resources/Icons/empty-star.png"));
		private Image halfStar = new Image(getClass().getResourceAsStream("/Frontend/Resources/Icons/half-star.png"));
		private Image fullStar = new Image(getClass().getResourceAsStream("/Frontend/Resources/Icons/full-star.png"));
		private ImageView star = new ImageView(emptyStar);
		public Star(int in) {
			id = in;
			star.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent evt) {
					// cycles empty -> half -> full
					if (counter == 2) {
						counter = 0;
					} else {
						counter++;
					}
					System.out.println(counter);
					// Stars left of this one become full and those to its right become empty, so
					// the row always reads as full stars up to the clicked one.
					for (int i = 0; i< id-1; i++) {
						((Star) starContainer.getChildren().get(i)).setFullStar();
					}
					for (int i = id; i<5; i++) {
						((Star) starContainer.getChildren().get(i)).setEmptyStar();
					}
					// Clicking half-filled star 3 moves counter to 2, shows it full and sets score
					// 6. A second click wraps counter to 0, shows it empty and sets score 4.
					switch (counter) {
						case 0:
							star.setImage(emptyStar);
							score = (id - 1)*2;
							break;
						case 1:
							star.setImage(halfStar);
							score = 2*id - 1;
							break;
						case 2:
							star.setImage(fullStar);
							score = id*2;
							break;
					}
					// The score is saved at once but, unlike a status change, the list is not
					// refiltered.
					switch (H2Manager.INSTANCE.getSetting("active_medium")) {
						case "anime":
							CollectionManager.INSTANCE.setScoreAnime(zenbuID, score);
							break;
						case "manga":
							CollectionManager.INSTANCE.setScoreManga(zenbuID, score);
							break;
					}
				}
			});
			getChildren().add(star);
		}

		/**
		 * Each setter keeps counter in step with the image, so the next click advances from the
		 * state actually shown.
		 */
		public void setFullStar() {
			star.setImage(fullStar);
			counter = 2;
		}
		public void setHalfStar() {
			star.setImage(halfStar);
			counter = 1;
		}
		public void setEmptyStar() {
			star.setImage(emptyStar);
			counter = 0;
		}
	}
	/**
	 * Progress bar with an "n/total" label laid over it, flanked by "-" and "+" texts that show
	 * only while the mouse is over the bar.
	 */
	class SeriesProgressContainer extends StackPane {
		private HBox progressButtonsContainer;
		private ProgressBar progressBar;
		private Text progressText, increaseText, decreaseText;
		private double prevX = 0.0D;

		public SeriesProgressContainer() {
			progressButtonsContainer = new HBox();
			progressBar = new ProgressBar();
			increaseText = new Text(" +");
			decreaseText = new Text("- ");
			progressText = new Text("");

			setOnMouseEntered(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent eh) {
					// Indices 0 and 2 are decreaseText and increaseText, fixed by the addAll order
					// below.
					progressButtonsContainer.getChildren().get(0).setVisible(true);
					progressButtonsContainer.getChildren().get(2).setVisible(true);
				}
			});
			setOnMouseExited(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent eh) {
					progressButtonsContainer.getChildren().get(0).setVisible(false);
					progressButtonsContainer.getChildren().get(2).setVisible(false);
				}
			});

			increaseText.setId("series-increase-text");
			decreaseText.setId("series-decrease-text");
			progressText.setId("series-progress-text");
			increaseText.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent evt) {
					// Progress stays within 0..totalUnits. Each step is saved, then the bar and
					// label are redrawn.
					if (progress < totalUnits) {
						progress++;
						switch (H2Manager.INSTANCE.getSetting("active_medium")) {
							case "anime":
								CollectionManager.INSTANCE.setProgressAnime(zenbuID, progress);
								break;
							case "manga":
								CollectionManager.INSTANCE.setProgressManga(zenbuID, progress);
								break;
						}
						setProgress(progress, totalUnits);
					}
				}
			});
			decreaseText.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent evt) {
					if (progress > 0) {
						progress--;
						switch (H2Manager.INSTANCE.getSetting("active_medium")) {
							case "anime":
								CollectionManager.INSTANCE.setProgressAnime(zenbuID, progress);
								break;
							case "manga":
								CollectionManager.INSTANCE.setProgressManga(zenbuID, progress);
								break;
						}
						setProgress(progress, totalUnits);
					}
				}
			});
			setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent evt) {
					prevX = evt.getX();
					// Text handlers run before this one as the click bubbles up, so +/- still
					// work, and consuming stops the click from reaching the cell's ancestors.
					evt.consume();
				}
			});
			progressButtonsContainer.setAlignment(Pos.CENTER);
			progressButtonsContainer.setMaxHeight(15);
			progressBar.setPrefHeight(15);
			progressBar.setPrefWidth(130);
			progressBar.setId("series-progress-bar");
			progressButtonsContainer.getChildren().addAll(decreaseText, progressText, increaseText);
			getChildren().addAll(progressBar, progressButtonsContainer);
			increaseText.setVisible(false);
			decreaseText.setVisible(false);
			setPadding(new Insets(0, 0, 10, 0));
			// At construction both fields are still 0; updateItem sets the real values later.
			setProgress(progress, totalUnits);
		}
		private void setProgress(int progress, int totalEpisodes) {
			// Casting before the division makes 3 of 12 give 0.25 rather than integer 0.
			progressBar.setProgress((double)progress/totalEpisodes);
			progressText.setText(String.valueOf(progress) + "/" +  String.valueOf(totalEpisodes));
		}
	}
}
