/*
 * Builds one tile of a series grid for an anime or manga entry. The constructor reads the entry's
 * details and collection state from H2Manager, then builds two looks: a plain placeholder
 * rectangle, and the cover with a title block below it. activate, deactivate and toggle swap these
 * looks in and out of the VBox. Hovering the cover shades it, shows a control layer and opens an
 * InformationPopup beside it. The control layer holds a star score, a gear that opens a status and
 * delete pane, a play button and a progress bar with +/- controls; each edit updates the local
 * field and is written through CollectionManager.
 */
package Frontend.Components;

import Backend.Manager.Components.CollectionManager;
import Backend.Manager.Components.H2Manager;

import Frontend.FrontendManager;

import java.io.InputStream;
import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.Text;
import javafx.stage.Popup;

/**
 * The VBox holds only the placeholder until activated; while active, index 0 is hoverPane and
 * index 1 is titleContainer, a layout that activate, deactivate and toggle rely on.
 */
public class ZenbuGridCell extends VBox {
    
        //Generic information
        private int zenbuID;
        /**
         * Chooses between the anime and manga call for every read and write to the backend; the
         * play button acts only for ANIME.
         */
        private FrontendManager.Medium medium;
        private String title;
        private String type;
        private String description;
        private String genres;
    
        //CollectionEntry information
        private int progress;
        /**
         * Status code 1 to 5, matching Current, Completed, Planned, On Hold and Dropped in the
         * picker.
         */
        private int status;
        /**
         * Episode or chapter count. Zero or less is shown as "?" and also blocks the + control,
         * since progress may only rise while below this value.
         */
        private int totalUnits;
        /**
         * Read in half-star units, each star covering 2 points, so 7 shows three full stars and
         * one half star.
         */
        private int score;

        //Graphic data

        private ImageView backgroundImageView;
        private Image image;
        /**
         * Stands in for the whole tile while inactive; as wide as the cover (164) but 315 tall,
         * against the cover's 230.
         */
        private Rectangle backgroundImagePlaceholder;
        /**
         * Darkening layer over the cover, visible only while hovered or while the edit pane is
         * open.
         */
        private Rectangle shading;
        private StackPane hoverPane;
        /**
         * Control layer: the top always holds stars and gear, while the center and bottom hold
         * either the play button and progress bar or the edit pane.
         */
        private BorderPane functionPane;
        private HBox topContainer;
        private HBox starContainer;
        private StackPane gearContainer;
        private ImageView gearImageView;
        private Image gearActivated;
        private Image gearDeactivated;
        private ImageView playImageView;
        private Image playActivated;
        private Image playDeactivated;
        private StackPane progressContainer;
        private HBox progressButtonsContainer;
        private ProgressBar progressBar;
        private Text progressText;
        private Text increaseText;
        private Text decreaseText;
        private VBox editContainer;
        private Button deleteButton;
        private ComboBox statusPicker;
        private ObservableList<String> statusList = FXCollections.observableArrayList();
        private VBox titleContainer;
        private Text titleText;
        private Text totalEpisodesText;
        private Rectangle clip;
        
        //Behavioral data
        private InformationPopup ip;
        private EpisodeViewer episodeViewer;
        private boolean activated = false;
        /**
         * Set while the gear has swapped in the edit pane; during that time hover exit keeps the
         * shading and controls shown, hover enter opens no popup, and the gear keeps its activated
         * image.
         */
        private boolean isEditPaneActive = false;
        private boolean isStatusPickerActive = false;
        private double prevX = 0;
        private double initX;
        
        
       
    /**
     * Popup listing the entry's title, type, genres and shortened description, each wrapped at 400
     * pixels. The constructor reads the enclosing tile's fields, so each new instance shows their
     * values at the time it is built.
     */
    class InformationPopup extends Popup{
        

        private VBox container;
        private Text descriptionText;
        private Text titleText = new Text();
        private Text genresText;
        private Text typeText;
        
        private EventHandler<ScrollEvent> evt;

        
        public InformationPopup(){
            
            titleText.setWrappingWidth(400);
            titleText.setOpacity(1);
            titleText.setFont(FrontendManager.INSTANCE.font17);
            titleText.setText(title); 
            titleText.setId("information-popup-title-text");
            

            typeText = new Text();
            typeText.setOpacity(1);
            typeText.setFont(FrontendManager.INSTANCE.font15);
            typeText.setWrappingWidth(400);
            typeText.setText(type);
            typeText.setId("information-popup-type-text");

            genresText = new Text();
            genresText.setWrappingWidth(400);
            genresText.setOpacity(1);
            genresText.setFont(FrontendManager.INSTANCE.fonti15);
            // A space is added after each comma, so "Action,Drama" reads "Action, Drama".
            genresText.setText(genres.replaceAll(",", ", "));
            genresText.setId("information-popup-genres-text");
            
           

            descriptionText = new Text();
            descriptionText.setFont(FrontendManager.INSTANCE.font15);
            descriptionText.setWrappingWidth(400);
            
            // Only the text before the first CRLF pair is kept; a description broken only by bare
            // LF stays whole going into the length check.
            String shortDescription = description.split("\\r\\n")[0];
            
            // A first paragraph longer than 250 characters is cut at a space found from position
            // 230 onward, or at 250 when there is none, and marked " [...]".
            if(shortDescription.length() > 250){
                // Example: for a 300-character paragraph whose first space at or after 230 sits at
                // 236, the result is its first 236 characters plus " [...]".
                int cut = shortDescription.indexOf(" ", 230);
                shortDescription = shortDescription.substring(0, cut == -1 ? 250 : cut)+" [...]";
                
            }
            descriptionText.setText(shortDescription); 
            
            
            descriptionText.setId("information-popup-description-text");
            descriptionText.setOpacity(1);
            
            
            
            container = new VBox();
            container.getChildren().addAll(titleText, typeText, genresText, descriptionText);
            container.setSpacing(10);
            container.setPadding(new Insets(0, 10, 10, 10));
            container.setId("information-popup");

            getContent().add(container);
        }
        

        
      
    }
    /**
     * Builds every node up front but attaches only the placeholder; the hover layer and title
     * block appear only after activate or toggle.
     */
    public ZenbuGridCell(int zenbuID,FrontendManager.Medium medium){
        
        this.zenbuID = zenbuID;
        this.medium = medium;
        HashMap hm = null;
        switch(medium){
            case ANIME:
                hm = H2Manager.INSTANCE.getAnimeInfo(zenbuID);
                break;
            case MANGA:
                hm = H2Manager.INSTANCE.getMangaInfo(zenbuID);
                break;
            default:
                break;
        }
 
        // Values are cast straight to String and int, so the map must hold each key with that
        // type; a missing int entry fails on unboxing.
        title = (String)hm.get("title");
        type = (String)hm.get("type");
        totalUnits = (int)hm.get("totalUnits");
        description = (String)hm.get("description");
        genres = (String)hm.get("genres");
        status = (int)hm.get("status");
        progress = (int)hm.get("progress");
        score = (int)hm.get("score");
        
        image = new Image((InputStream)hm.get("image"));
        
       // The clip gives the cover 14-pixel rounded corners. shading uses the same 164x230 rounded
       // shape so it lines up exactly with the clipped cover.
       clip = new Rectangle(164,230);
       clip.setArcHeight(14);
       clip.setArcWidth(14);
       
       

     
       shading = new Rectangle(164,230);
       shading.setArcHeight(14);
       shading.setArcWidth(14);
       shading.setOpacity(0.7);
        
        
        backgroundImageView = new ImageView(image);
        backgroundImagePlaceholder = new Rectangle(164,315);
        
        backgroundImageView.setFitHeight(230);
        backgroundImageView.setFitWidth(164);
        
        backgroundImageView.setClip(clip);
       

        
        functionPane = new BorderPane();
        
        

        
        topContainer = new HBox();
        starContainer = new HBox();
        
        topContainer.setSpacing(35);
        topContainer.setPadding(new Insets(10,10,0,10));
            
        starContainer.setSpacing(4);
        starContainer.setAlignment(Pos.CENTER_LEFT);
        
        // Star i is full when score >= 2i and half when score == 2i-1. Example with score 7: stars
        // 1 to 3 are full (7 >= 6), star 4 is half (7 == 7) and star 5 is empty.
        for(int i=1;i<6;i++){
            Star s = new Star(i);
            if(score - i>= i)
                s.setFullStar();
            else if(score-i==i-1)
                s.setHalfStar();
            else s.setEmptyStar();
            starContainer.getChildren().add(s);
        }
        
        // At rest only the first star shows. Hovering it reveals the other four, and leaving the
        // star row hides them again.
        starContainer.getChildren().get(1).setVisible(false);
        starContainer.getChildren().get(2).setVisible(false);
        starContainer.getChildren().get(3).setVisible(false);
        starContainer.getChildren().get(4).setVisible(false);

        starContainer.setOnMouseExited(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent evt){
                starContainer.getChildren().get(1).setVisible(false);
                starContainer.getChildren().get(2).setVisible(false);
                starContainer.getChildren().get(3).setVisible(false);
                starContainer.getChildren().get(4).setVisible(false);
            };
        });
        
        gearContainer = new StackPane();
       
        gearActivated = new Image(getClass().getResource("/Frontend/Resources/Icons/gear-activated.png").toExternalForm());
        gearDeactivated = new Image(getClass().getResource("/Frontend/Resources/Icons/gear-deactivated.png").toExternalForm());
        gearImageView = new ImageView(gearDeactivated);
        gearContainer.setAlignment(Pos.CENTER_RIGHT);
        gearContainer.getChildren().add(gearImageView);
        
        gearContainer.setOnMouseEntered(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent evt){
                gearImageView.setImage(gearActivated);
                
            };
        });
        gearContainer.setOnMouseExited(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent evt){

                // While the edit pane is open, the gear keeps its activated image after the
                // pointer leaves.
                if(!isEditPaneActive){
                    gearImageView.setImage(gearDeactivated);
                }
              
            };
        });
        
        
        
        
        // Each click flips between the normal view (play button, progress bar, visible stars) and
        // the edit view (status picker and delete button, empty bottom, hidden stars). The status
        // picker's action returns to the normal view by the same steps.
        gearContainer.setOnMouseClicked(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent evt){
                if(isEditPaneActive){
                    functionPane.setCenter(playImageView);
                    functionPane.setBottom(progressContainer);
                    starContainer.setVisible(true);
                    gearImageView.setImage(gearDeactivated);
                    isEditPaneActive = false;
                }else{
                    functionPane.setCenter(editContainer);
                    functionPane.setBottom(null);
                    starContainer.setVisible(false);
                    gearImageView.setImage(gearActivated);
                    isEditPaneActive = true;
                }
            };
        });

        topContainer.getChildren().addAll(starContainer, gearContainer);


        playActivated = new Image(getClass().getResource("/Frontend/Resources/Icons/play.png").toExternalForm());
        playDeactivated = new Image(getClass().getResource("/Frontend/Resources/Icons/play.png").toExternalForm());

        playImageView = new ImageView(playDeactivated);
        
        playImageView.setOnMouseEntered(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent evt){
                playImageView.setImage(playActivated);
                
            };
        });
        playImageView.setOnMouseExited(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent evt){
                playImageView.setImage(playDeactivated);

            };
        });
        // A click opens the episode list of this anime just right of and below the pointer. The
        // window owns it, so it stays open when the pointer leaves the tile for it.
        playImageView.setOnMouseClicked(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent evt){
                if(medium == FrontendManager.Medium.ANIME){
                    episodeViewer = new EpisodeViewer(zenbuID);
                    episodeViewer.setAutoHide(true);
                    episodeViewer.show(getScene().getWindow(), evt.getScreenX() + 5, evt.getScreenY() + 5);
                }
            };
        });
        
        progressContainer = new StackPane();
        progressButtonsContainer = new HBox();
        
        progressBar = new ProgressBar();
        
        
        increaseText = new Text(" +");
        decreaseText = new Text("- ");
        progressText = new Text("");
        
        progressContainer.setOnMouseEntered(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent eh){
               // Children 0 and 2 are the "- " and " +" texts, in the order they are added further
               // down; the count text between them stays visible.
               progressButtonsContainer.getChildren().get(0).setVisible(true);
               progressButtonsContainer.getChildren().get(2).setVisible(true);
            } 
                
        }); 
        
        progressContainer.setOnMouseExited(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent eh){
                progressButtonsContainer.getChildren().get(0).setVisible(false);
                progressButtonsContainer.getChildren().get(2).setVisible(false);
            } 
                
        }); 
        increaseText.setId("series-increase-text");
        decreaseText.setId("series-decrease-text");
        progressText.setId("series-progress-text");

        increaseText.setOnMouseClicked(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent evt){
                // The value is written to the collection before the bar is redrawn. Example: 11 of
                // 12 becomes 12/12, and any further click does nothing.
                if(progress<totalUnits){
                    progress++;
                    
                    switch(medium){
                        case ANIME:
                            CollectionManager.INSTANCE.setProgressAnime(zenbuID, progress);
                            break;
                        case MANGA:
                            CollectionManager.INSTANCE.setProgressManga(zenbuID, progress);
                            break;
                    }
                    setProgress(progress, totalUnits);
                }
            };
        });
        
        decreaseText.setOnMouseClicked(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent evt){
                // Progress never goes below zero.
                if(progress>0){
                    progress--;
                    
                    switch(medium){
                        case ANIME:
                            CollectionManager.INSTANCE.setProgressAnime(zenbuID, progress);
                            break;
                        case MANGA:
                            CollectionManager.INSTANCE.setProgressManga(zenbuID, progress);
                            break;   
                    }
                    setProgress(progress, totalUnits);
                }
            };
        });
        
        progressButtonsContainer.setAlignment(Pos.CENTER);
        progressButtonsContainer.setMaxHeight(15.0);
        progressBar.setPrefHeight(15.0);
        progressBar.setPrefWidth(130);
        progressBar.setId("series-progress-bar");
        
        progressButtonsContainer.getChildren().addAll(decreaseText, progressText, increaseText);
        
        progressContainer.getChildren().addAll(progressBar, progressButtonsContainer);
       increaseText.setVisible(false);
       decreaseText.setVisible(false);
       
       progressContainer.setPadding(new Insets(0,0,10,0));

        
        // Draws the loaded progress once; later redraws come from the +/- handlers.
        setProgress(progress, totalUnits);

        
        // Normal view: the star and gear row on top, the play button in the center and the
        // progress bar at the bottom.
        functionPane.setTop(topContainer);
        functionPane.setCenter(playImageView);
        functionPane.setBottom(progressContainer);

        editContainer = new VBox();
        deleteButton = new Button("Delete series");
        statusPicker = new ComboBox<>();
       
        
        // The list order matches the status codes 1 to 5.
        statusList.addAll("Current", "Completed", "Planned", "On Hold", "Dropped");
        
        statusPicker = new ComboBox<>(statusList);
        
        
        statusPicker.setId("edit-status-picker");
        
        // Any code outside 1 to 5 leaves the picker with no selection.
        switch(status){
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
       

        
        statusPicker.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent eh){
                // Maps the chosen label back to its code, so Planned becomes 3.
                switch(statusPicker.getValue().toString()){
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
                
                switch(medium){
                    case ANIME:
                    CollectionManager.INSTANCE.setStatusAnime(zenbuID,status);
                    break;
                    case MANGA:
                    CollectionManager.INSTANCE.setStatusManga(zenbuID,status);
                    break;
  
                }
                
                // Picking a status also closes the edit pane, using the same steps as the gear's
                // closing branch.
                functionPane.setCenter(playImageView);
                functionPane.setBottom(progressContainer);
                starContainer.setVisible(true);
                gearImageView.setImage(gearDeactivated);
                isEditPaneActive = false;
          // filter() runs only after the new status is stored both locally and in the collection,
          // so getStatus already returns it.
          FrontendManager.INSTANCE.filter();
            }
                
        });
        
        statusPicker.setOnMouseClicked(new EventHandler<MouseEvent>(){
           
            public void handle(MouseEvent evt){
                isStatusPickerActive = true;
            };
        });
       
        statusPicker.setOnMouseExited(new EventHandler<MouseEvent>(){
           
            public void handle(MouseEvent evt){
                isStatusPickerActive = false;
            };
        });
        
        // Removes the entry from the collection first, then asks GridSeriesViewer to drop the tile
        // by its ID.
        deleteButton.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent eh){

                switch(medium){
                    case ANIME:
                    CollectionManager.INSTANCE.removeAnime(zenbuID);
                    break;
                    case MANGA:
                    CollectionManager.INSTANCE.removeManga(zenbuID);
                    break;
                }
                GridSeriesViewer.INSTANCE.remove(zenbuID);
            }
        });
        
        editContainer.setSpacing(40);
        editContainer.setAlignment(Pos.CENTER);
        editContainer.setId("edit-pane");
        
        editContainer.getChildren().addAll(statusPicker, deleteButton);
 
        titleContainer = new VBox();
        
        titleText = new Text(title);
        
        totalEpisodesText = new Text(String.valueOf(totalUnits));
        
        
        try{
            titleText.setText(title);
        }catch(Exception e){
            e.printStackTrace();
        }
        
        titleText.setFont(FrontendManager.INSTANCE.fontb15);
        titleText.setId("title-text");
        titleText.setWrappingWidth(164);
        
        // The label reads, for example, "24 eps." for anime or "24 chaps." for manga; a count of
        // zero or less shows "?".
        try{
            if(totalUnits>0)
                switch(medium){
                    case ANIME:
                    totalEpisodesText.setText(String.valueOf(totalUnits)+" eps.");
                    break;
                    case MANGA:
                    totalEpisodesText.setText(String.valueOf(totalUnits)+" chaps.");
                    break;
                }
            else
                totalEpisodesText.setText("?");
        }catch(Exception e){
            e.printStackTrace();
        }
         
        totalEpisodesText.setFont(FrontendManager.INSTANCE.font15);
        totalEpisodesText.setId("total-episodes-text");
        totalEpisodesText.setFontSmoothingType(FontSmoothingType.GRAY);
        

        titleContainer.setSpacing(10);
        titleContainer.setId("title-container");
        titleContainer.getChildren().addAll(titleText, totalEpisodesText);

        hoverPane = new StackPane();
        
        // Hover shows the shading, the controls and a fresh information popup, but only while the
        // edit pane is closed.
        hoverPane.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                
                if (!isEditPaneActive) {
                shading.setVisible(true);
                functionPane.setVisible(true);

                // localToScene gives the pane's origin in the scene; adding the scene's offset
                // inside the window and the window's screen position turns this into screen
                // coordinates. x also adds the pane's width plus 10, so the popup opens 10 pixels
                // right of the tile, level with its top.
                double x = hoverPane.localToScene(0.0, 0.0).getX() + hoverPane.getScene().getX() + hoverPane.getScene().getWindow().getX()+hoverPane.getWidth()+10;
                double y = hoverPane.localToScene(0.0, 0.0).getY() + hoverPane.getScene().getY() + hoverPane.getScene().getWindow().getY();

                ip = new InformationPopup();

                ip.show(hoverPane, x, y);
                }


            }
        });

        
        hoverPane.setOnMouseExited(new EventHandler<MouseEvent>(){
            public void handle(MouseEvent evt){

                if(!isEditPaneActive){
                shading.setVisible(false);
                functionPane.setVisible(false);

                }
                // The popup is closed on every exit, even while the edit pane keeps the controls
                // shown.
                if(ip!=null){
                ip.hide();
                ip = null;
                }
            };
        });
        
        hoverPane.getChildren().addAll(backgroundImageView, shading, functionPane);
        // The hover layers start hidden; the hover handlers show and hide them from then on.
        shading.setVisible(false);
        functionPane.setVisible(false);
        // Only the placeholder is attached, which matches activated starting as false.
        getChildren().addAll(backgroundImagePlaceholder);
        
    }
    
    public boolean isActive(){
        return activated;
    }
    
    /**
     * Going active puts hoverPane at index 0 and appends titleContainer at index 1. Going inactive
     * removes index 1 first, then puts the placeholder back at index 0. Each switch prints the ID.
     */
    public void toggle(){
        if(activated){
            getChildren().remove(1);
            getChildren().set(0, backgroundImagePlaceholder);
            activated = false;
            System.out.println("Not active!"+zenbuID);
        }else{
            getChildren().set(0, hoverPane);
            getChildren().add(titleContainer);
            activated = true;
            System.out.println("Active!"+zenbuID);
        }
    }

    /**
     * Runs the active half of toggle without checking state. It expects the tile to be inactive,
     * since JavaFX rejects adding titleContainer to the same parent twice.
     */
    public void activate(){
            getChildren().set(0, hoverPane);
            getChildren().add(titleContainer);
            activated = true;
            System.out.println("Active!"+zenbuID);
    }

    /**
     * Runs the inactive half of toggle without checking state. It expects the tile to be active,
     * because it removes whatever sits at index 1.
     */
    public void deactivate(){
            getChildren().remove(1);
            getChildren().set(0, backgroundImagePlaceholder);
            activated = false;
            System.out.println("Not active!"+zenbuID);
    }
           
    /**
     * The fraction is computed in double, so 3 of 12 gives 0.25 and the text "3/12"; a total of
     * zero gives a non-finite value instead of throwing.
     */
    private void setProgress(int progress,int totalEpisodes){
        progressBar.setProgress((double)progress/totalEpisodes);
        progressText.setText(String.valueOf(progress)+"/"+String.valueOf(totalEpisodes));
    }
    
    public int getZenbuID(){
        return zenbuID;
    }
    
    public String getTitle(){
        return title;
    }
    
    /**
     * Reflects the latest picker choice, since the picker's handler updates this field.
     */
    public int getStatus(){
        return status;
    }
    
    /**
     * One of the five score stars. counter holds its state (0 empty, 1 half, 2 full), and the set
     * methods keep it in step with the image, so clicks cycle onward from the state shown.
     */
    class Star extends StackPane{
        private int id;
        private int counter = 0;
        private Image emptyStar = new Image(getClass().getResource("/Frontend/Resources/Icons/empty-star.png").toExternalForm());
        private Image halfStar = new Image(getClass().getResource("/Frontend/Resources/Icons/half-star.png").toExternalForm());
        private Image fullStar= new Image(getClass().getResource("/Frontend/Resources/Icons/full-star.png").toExternalForm());
        private ImageView star = new ImageView(emptyStar);
        public Star(int index){
            id = index;
            // Only the first star reveals the others on hover.
            if(id==1){
               star.setOnMouseEntered(new EventHandler<MouseEvent>(){
                   public void handle(MouseEvent evt){
                       starContainer.getChildren().get(1).setVisible(true);
                       starContainer.getChildren().get(2).setVisible(true);
                       starContainer.getChildren().get(3).setVisible(true);
                       starContainer.getChildren().get(4).setVisible(true);
                   };
               });
            }
            star.setOnMouseClicked(new EventHandler<MouseEvent>(){
                public void handle(MouseEvent evt){
                    // Each click moves this star one step: empty, then half, then full, then back
                    // to empty.
                    if(counter==2){
                        counter = 0;
                    }else
                        counter += 1;

                    System.out.println(counter);
                    
                    // Indexes 0 to id-2 are the stars before this one and get filled; indexes id
                    // to 4 are the stars after it and get emptied.
                    for(int i = 0;i<id-1;i++)
                        ((Star)(starContainer.getChildren().get(i))).setFullStar();
                    
                    for(int i = id;i<5;i++)
                        ((Star)(starContainer.getChildren().get(i))).setEmptyStar();
                    
                    
                   
                    // Example for star 3: clicking it from empty gives half and score 5, a second
                    // click gives full and score 6, and a third gives empty and score 4, which is
                    // two full stars.
                    switch(counter){
                        case 0:
                            star.setImage(emptyStar);
                            score = 2*(id-1);
                            break;
                            
                        case 1:
                            star.setImage(halfStar);
                            score = 2*id -1;
                            break;
                        case 2:
                            star.setImage(fullStar);
                            score = id*2;
                            break;
                    }
                    
                    // The new score is stored under the entry's ID for its medium.
                    switch(medium){
                        case ANIME:
                            CollectionManager.INSTANCE.setScoreAnime(zenbuID, score);
                            break;
                        case MANGA:
                            CollectionManager.INSTANCE.setScoreManga(zenbuID, score);
                            break;
                    }

                    
                }
            });
            getChildren().add(star);
        }
        
        public void setFullStar(){
            star.setImage(fullStar);
            counter = 2;
        }
        public void setHalfStar(){
            star.setImage(halfStar);
            counter = 1;
        }
        
        public void setEmptyStar(){
            star.setImage(emptyStar);
            counter = 0;
        }
    }
    
}
