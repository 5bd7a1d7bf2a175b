/*
 * Shows a popup accordion with one titled pane per stored episode of the series with the given id,
 * sorted by episode number. Each pane holds a Watch button. The button looks up that episode's
 * file path by its title and opens the file with the desktop's default application, then hides the
 * popup. The constructor registers the hide handler and then builds the accordion once.
 */
package Frontend.Components;

import Backend.Manager.Components.H2Manager;

import java.awt.Desktop;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.stage.Popup;
import javafx.stage.WindowEvent;

public class EpisodeViewer extends Popup
{
    private Accordion acc;
    private TitledPane tp;

    private int zenbuID;

    public EpisodeViewer(int zenbuID)
    {   
        // Collapsing the expanded pane on hide makes the popup reopen with all panes closed. The
        // handler reads acc only when the popup hides, which is after setupAccordion has assigned
        // it.
        super.setOnHidden(new EventHandler<WindowEvent>()
        {
            public void handle(WindowEvent eh)
            {
                acc.setExpandedPane(null);
            }
        });

        this.zenbuID = zenbuID;

        // Any failure, such as a database error or an unparsable title during sorting, is printed
        // here. The accordion is then never added to the popup content, because that is the last
        // step of setupAccordion.
        try
        {   
            setupAccordion();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setupAccordion() throws SQLException
    {   
        acc = new Accordion();

        ArrayList<TitledPane> list = new ArrayList<>();

        H2Manager.INSTANCE.countEpisodes(zenbuID);

        // Episodes are fetched by index from 1 up to and including the stored count. A count of 3
        // gives indexes 1, 2 and 3, and a count of 0 gives no panes.
        for(int i = 1; i < H2Manager.INSTANCE.getStoredEpisodes(zenbuID) + 1; i++)
        {
            String episode = H2Manager.INSTANCE.getParsedEpisode(zenbuID, i);
            TitledPane tp = setupTitledPane(episode);

            list.add(tp);
        }

        // Titles are compared by their whole episode number, so "2" sorts before "10", then as
        // text, ignoring case, so "12" comes before "12.5" and "12v2".
        Comparator<TitledPane> comparator = new Comparator<TitledPane>()
        {
            public int compare(TitledPane o1, TitledPane o2) 
            {
                // For example, "12v2" and "12.5" both reduce to 12, so they fall through to the
                // text comparison. A title left with other non-digits makes parseInt throw, which
                // aborts the sort.
                int n1 = Integer.parseInt(o1.getText().replaceAll("(v[0-9])|(\\.[0-9])", ""));
                int n2 = Integer.parseInt(o2.getText().replaceAll("(v[0-9])|(\\.[0-9])", ""));
                if (n1 != n2)
                    return Integer.compare(n1, n2);
                return o1.getText().compareToIgnoreCase(o2.getText());
            }
        };

        Collections.sort(list, comparator);

        acc.getPanes().addAll(list);

        getContent().add(acc);
    }

    private TitledPane setupTitledPane(String episode)
    {
        tp = new TitledPane();

        tp.setText(episode);
        
        Button watch = new Button("Watch");

        watch.setOnAction(new EventHandler<ActionEvent>()
            {
                public void handle(ActionEvent eh)
                {
                    // The desktop is called off the JavaFX thread, which holds the GTK lock that
                    // the call waits for.
                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                String filepath = H2Manager.INSTANCE.getEpisodeFilepath(zenbuID, episode);

                                Desktop.getDesktop().open(new File(filepath));
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                    // The popup hides right away on the JavaFX thread without waiting for the
                    // lookup or the open to finish.
                    hide();
                }
        });

        tp.setContent(watch);

        return tp;
    }
}
