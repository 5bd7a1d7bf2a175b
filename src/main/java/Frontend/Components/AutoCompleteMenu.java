/*
 * A popup that shows one list of suggestions. Once items are set, moving the mouse out of the list
 * hides it. Clicking an entry copies that entry into the owning node and then hides the popup.
 */
package Frontend.Components;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Popup;

/**
 * The auto complete menu is used for showing auto complete results below the text field that owns it.
 *
 */

public class AutoCompleteMenu extends Popup
{   
    public ListView<String> lv = new ListView<String>();

    public AutoCompleteMenu()
    {
        super.setHeight(1200);
        super.getContent().add(lv); 
    }

    public void setItems(ObservableList<String> items)
    {
        lv.setItems(items);

        lv.setPrefWidth(400);

        lv.setOnMouseExited(new EventHandler<MouseEvent>()
        {
            public void handle(MouseEvent eh)
            {
                hide();
            }
        });

        lv.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            public void handle(MouseEvent eh)
            {
                ((TextField)getOwnerNode()).setText(lv.getSelectionModel().getSelectedItem());
                hide();
            }
        });
    }
}
