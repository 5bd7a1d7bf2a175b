/*
 * An 11 by 11 region that resizes a stage when dragged. A press records the pointer's scene
 * position. Each drag adds the movement since the last event to the stage's width and height, and
 * applies the change only if both stay at or above the given minimums. It then moves the reference
 * point to the current position.
 */
package Frontend.Components;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

public class WindowResizeButton extends Region {

    private double initX;
    private double initY;

    private double newWidth;
    private double newHeight;

    public WindowResizeButton(Stage stage, double minWidth, double minHeight) {
        setId("window-resize-button");
        setPrefSize(11, 11);

        setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent eh) {
                initX = eh.getSceneX();
                initY = eh.getSceneY();

                // Consuming the press keeps parent nodes from also handling it.
                eh.consume();
            }
        });

        setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent eh) {
                // For example, on an 800 by 600 stage, moving from (790, 590) to (800, 595) gives
                // a width of 810 and a height of 605.
                newHeight = stage.getHeight() + (eh.getSceneY() - initY);
                newWidth = stage.getWidth() + (eh.getSceneX() - initX);

                // If either dimension would fall below its minimum, the whole step is dropped,
                // including the change to the dimension that passed.
                if(newHeight >= minHeight && newWidth >= minWidth) {
                    stage.setWidth(newWidth);
                    stage.setHeight(newHeight);
                }

                // The reference is reset even when a step is rejected, so each drag event adds
                // only its own movement.
                initX = eh.getSceneX();
                initY = eh.getSceneY();

                eh.consume();
            }
        });

        // The diagonal resize cursor is set when the pointer enters the region.
        setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent eh) {
                ((Node)eh.getSource()).setCursor(Cursor.SE_RESIZE);
            }
        });
    }
}
