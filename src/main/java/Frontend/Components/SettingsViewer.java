/*
 * Builds a settings panel of three tabs (Sync, Collection and Advanced), each a nested singleton
 * enum whose constructor reads its initial values from H2Manager and wires controls that write
 * changes straight back through H2Manager.setSetting. The Sync tab shares one username field, one
 * password field and one enable radio between several sync services: the chooser decides which
 * service's keys those controls load from and save to. The Collection tab stores the chosen viewer
 * and asks FrontendManager to switch viewers. A separate helper shows an acknowledgement popup and
 * hides it after three seconds.
 */
package Frontend.Components;

import Backend.Manager.Components.H2Manager;

import Frontend.FrontendManager;
import Frontend.Popups.AcknowledgementPopup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import javax.swing.Timer;

public enum SettingsViewer {
	INSTANCE;

	private TabPane root;

	public void initialize() {
	}

	/**
	 * Reading each nested INSTANCE here runs that tab's constructor, which loads its settings, on
	 * first access to SettingsViewer. The tabs appear in the order they are added.
	 * CollectionTab.getTab is private but still reachable because it is a member of the same
	 * top-level class.
	 */
	SettingsViewer() {
		root = new TabPane();
		root.getTabs().add(SyncTab.INSTANCE.getTab());
		root.getTabs().add(CollectionTab.INSTANCE.getTab());
		root.getTabs().add(AdvancedTab.INSTANCE.getTab());
	}

	public TabPane getRoot() {
		return root;
	}

	public enum CollectionTab {
		INSTANCE;

		private javafx.scene.control.Tab tab;
		private VBox root;

		private Label collectionViewerLabel;
		private ComboBox collectionViewerChooser = new ComboBox();

		public void initialize() {

		}

		private Tab getTab() {
			return tab;
		}

		CollectionTab() {
			collectionViewerChooser.getItems().addAll("Grid", "List");
			// Maps the displayed choice to the lowercase stored value, for example "List" to
			// "list". The setting is written before setCollectionViewer is called.
			collectionViewerChooser.setOnAction(new EventHandler() {
				@Override
				public void handle(Event evt) {
					switch (CollectionTab.this.collectionViewerChooser.getValue().toString()) {
						case "Grid":
							H2Manager.INSTANCE.setSetting("active_viewer", "grid");
							FrontendManager.INSTANCE.setCollectionViewer();
							break;
						case "List":
							H2Manager.INSTANCE.setSetting("active_viewer", "list");
							FrontendManager.INSTANCE.setCollectionViewer();
							break;
					}
				}
			});

			String viewerSetting = H2Manager.INSTANCE.getSetting("active_viewer");
			// Capitalizes the stored value so that it matches an item label, for example "grid"
			// becomes "Grid". The action handler is already installed, and a ComboBox fires its
			// action when its value changes.
			collectionViewerChooser.setValue(viewerSetting.substring(0, 1).toUpperCase() + viewerSetting.substring(1));

			collectionViewerLabel = new Label("Current list view");

			root = new VBox();

			root.getChildren().addAll(collectionViewerLabel, collectionViewerChooser);

			root.setSpacing(10);
			root.setPadding(new Insets(10));

			tab = new javafx.scene.control.Tab();
			tab.setContent(root);
			tab.setText("Collection");
			tab.setClosable(false);
		}
	}

	public enum SyncTab {
		INSTANCE;

		private javafx.scene.control.Tab tab;
		private VBox root;
		private HBox syncChooserContainer;

		private ComboBox syncChooser;
		private RadioButton activateRadio;

		private GridPane credentialsContainer;
		private Label usernameLabel = new Label("Username");
		private Label passwordLabel;
		private TextField usernameField = new TextField();
		private PasswordField passwordField;


		private Button saveCredentials;

		public void initialize() {

		}

		public Tab getTab() {
			return tab;
		}

		SyncTab() {

			passwordLabel = new Label("API Token");
			passwordField = new PasswordField();

			usernameField.setPromptText("Enter your username");
			passwordField.setPromptText("Enter your password");
			try {
				// The chooser starts on Herro, so the Herro credentials are loaded here directly
				// rather than through the chooser's handler.
				usernameField.setText(H2Manager.INSTANCE.getSetting("herro_username"));
				passwordField.setText(H2Manager.INSTANCE.getSetting("herro_password"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			credentialsContainer = new GridPane();
			credentialsContainer.add(usernameLabel, 0, 0);
			credentialsContainer.add(usernameField, 1, 0);

			credentialsContainer.add(passwordLabel, 0, 1);
			credentialsContainer.add(passwordField, 1, 1);

			credentialsContainer.setHgap(10);
			credentialsContainer.setVgap(10);

			syncChooser = new ComboBox();
			// The value is set before the action handler is registered, so setting it does not run
			// the handler during construction.
			syncChooser.setValue("Herro");
			syncChooser.getItems().addAll("Herro", "MyAnimeList", "Hummingbird", "AniList");
			syncChooser.setOnAction(new EventHandler() {
				@Override
				public void handle(Event evt) {
					try {
						switch (syncChooser.getValue().toString()) {
							case "Herro":
								passwordLabel.setText("API token");

								passwordField.setPromptText("Enter your API token");

								activateRadio.setSelected(H2Manager.INSTANCE.getSettingBoolean("herro_active"));

								passwordField.setText(H2Manager.INSTANCE.getSetting("herro_password"));
								usernameField.setText(H2Manager.INSTANCE.getSetting("herro_username"));
								break;
							case "MyAnimeList":
								passwordLabel.setText("Password");
								passwordField.setPromptText("Enter your password");

								activateRadio.setSelected(H2Manager.INSTANCE.getSettingBoolean("mal_active"));

								passwordField.setText(H2Manager.INSTANCE.getSetting("mal_password"));
								usernameField.setText(H2Manager.INSTANCE.getSetting("mal_username"));
								break;
							case "Hummingbird":
								passwordLabel.setText("Password");
								passwordField.setPromptText("Enter your password");

								activateRadio.setSelected(H2Manager.INSTANCE.getSettingBoolean("hb_active"));

								passwordField.setText(H2Manager.INSTANCE.getSetting("hb_password"));
								usernameField.setText(H2Manager.INSTANCE.getSetting("hb_username"));
								break;

							case "AniList":
								passwordLabel.setText("Password");
								passwordField.setPromptText("Enter your password");

								// AniList has no stored enabled flag, so it always shows as
								// unchecked.
								activateRadio.setSelected(false);

								passwordField.setText(H2Manager.INSTANCE.getSetting("al_password"));
								usernameField.setText(H2Manager.INSTANCE.getSetting("al_username"));
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			activateRadio = new RadioButton("Enable");
			// Enables or disables both credential fields to match the radio, then stores "true" or
			// "false" under the enabled key of the current service. AniList has no case, so for it
			// only the fields change.
			activateRadio.selectedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> ov,
									Boolean wasSelected, Boolean isSelected) {


					if (isSelected) {

						usernameField.setDisable(false);
						passwordField.setDisable(false);


						try {
							switch (syncChooser.getValue().toString()) {
								case "MyAnimeList":
									H2Manager.INSTANCE.setSetting("mal_active", "true");
									break;
								case "Herro":
									H2Manager.INSTANCE.setSetting("herro_active", "true");
									break;
								case "Hummingbird":
									H2Manager.INSTANCE.setSetting("hb_active", "true");
									break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						usernameField.setDisable(true);
						passwordField.setDisable(true);

						try {
							switch (syncChooser.getValue().toString()) {
								case "MyAnimeList":
									H2Manager.INSTANCE.setSetting("mal_active", "false");
									break;
								case "Herro":
									H2Manager.INSTANCE.setSetting("herro_active", "false");
									break;
								case "Hummingbird":
									H2Manager.INSTANCE.setSetting("hb_active", "false");
									break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			try {
				// The listener fires only when the selection actually changes. When herro_active
				// is false the radio stays unselected and no event fires, so the fields are
				// disabled explicitly below rather than relying on the listener.
				boolean active = H2Manager.INSTANCE.getSettingBoolean("herro_active");
				activateRadio.setSelected(active);

				usernameField.setDisable(!active);
				passwordField.setDisable(!active);
			} catch (Exception e) {
				e.printStackTrace();
			}

			saveCredentials = new Button("Save");
			saveCredentials.setAlignment(Pos.CENTER_RIGHT);
			// Saves the current text of both fields under the selected service's username and
			// password keys. AniList has no keys, so nothing is written for it.
			saveCredentials.setOnAction(new EventHandler<javafx.event.ActionEvent>() {
				@Override
				public void handle(javafx.event.ActionEvent evt) {

					try {
						switch (syncChooser.getValue().toString()) {
							case "Herro":
								H2Manager.INSTANCE.setSetting("herro_username", usernameField.getText());
								H2Manager.INSTANCE.setSetting("herro_password", passwordField.getText());
								break;
							case "MyAnimeList":
								H2Manager.INSTANCE.setSetting("mal_username", usernameField.getText());
								H2Manager.INSTANCE.setSetting("mal_password", passwordField.getText());
								break;
							case "Hummingbird":
								H2Manager.INSTANCE.setSetting("hb_username", usernameField.getText());
								H2Manager.INSTANCE.setSetting("hb_password", passwordField.getText());
								break;
							case "AniList":
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Column 1, row 2 places the button under the password field, in the input column.
			credentialsContainer.add(saveCredentials, 1, 2);

			syncChooserContainer = new HBox();
			syncChooserContainer.setSpacing(10);

			syncChooserContainer.getChildren().addAll(syncChooser, activateRadio);

			root = new VBox();
			root.getChildren().addAll(syncChooserContainer, credentialsContainer);

			root.setPadding(new Insets(10));
			root.setSpacing(10);

			tab = new Tab();
			tab.setContent(root);
			tab.setText("Sync");
			tab.setClosable(false);
		}
	}

	public enum AdvancedTab {
		INSTANCE;

		private Tab tab;
		private VBox root;
		private GridPane threadContainer;
		private Label threadLabel = new Label("Number of recognition threads");
		private Label threadCount = new Label();
		private Slider threadSlider;

		public void initialize() {

		}

		public Tab getTab() {
			return tab;
		}

		AdvancedTab() {
			try {
				// Shows the stored value as text, for example "4" becomes "4 threads".
				String maxThreads = H2Manager.INSTANCE.getSetting("max_threads");
				threadCount.setText(maxThreads + " threads");
			} catch (Exception e) {
				e.printStackTrace();
			}

			threadSlider = new Slider();
			// The thread count is limited to 1 through 8.
			threadSlider.setMin(1);
			threadSlider.setMax(8);
			// The slider starts at the stored max_threads. The listener is added afterwards, so
			// this does not write the value back.
			threadSlider.setValue(H2Manager.INSTANCE.getSettingInteger("max_threads"));
			threadSlider.setShowTickMarks(true);
			threadSlider.setShowTickLabels(true);
			// Major ticks two apart with one minor tick between them give a tick at every whole
			// number, so snapping keeps the value to whole thread counts.
			threadSlider.setSnapToTicks(true);
			threadSlider.setMajorTickUnit(2);
			threadSlider.setMinorTickCount(1);
			threadSlider.setBlockIncrement(1);
			threadSlider.valueProperty().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> ov,
									Number oldVal, Number newVal) {

					try {
						// The value is stored as an integer string, for example 5.0 becomes "5",
						// and the count label is updated to match.
						H2Manager.INSTANCE.setSetting("max_threads", String.valueOf(newVal.intValue()));
						threadCount.setText(newVal.intValue() + " threads");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			threadContainer = new GridPane();
			threadContainer.add(threadLabel, 0, 0);
			// Row 0 holds the caption; row 1 puts the current count to the left of the slider.
			threadContainer.addRow(1, threadCount, threadSlider);

			root = new VBox();
			root.getChildren().add(threadContainer);

			tab = new Tab("Advanced");
			tab.setClosable(false);
			tab.setContent(root);
		}
	}

	private ListView<String> scanDirectories = new ListView<String>();


	/**
	 * Shows the popup, then hides it once after 3000 ms.
	 */
	public void showAcknowledgementPopup(String message) {
		AcknowledgementPopup.INSTANCE.show(message);

		ActionListener closeAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The Swing timer calls back on the Swing event thread, so the hide is handed to
				// the JavaFX application thread.
				Platform.runLater(new Runnable() {
					public void run() {
						AcknowledgementPopup.INSTANCE.hide();
					}
				});
			}
		};

		javax.swing.Timer timer = new javax.swing.Timer(3000, closeAction);
		// Without this the timer would repeat every three seconds and call hide again each time.
		timer.setRepeats(false);
		timer.start();
	}
}
