/*
 * Checks InfoParser: parseFilename turns a filename into a title with its separators and tags
 * removed and an episode string, or null for openings and endings, and matchTitle maps a squeezed
 * title to a series ID.
 */
package Backend.Manager.Components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import Frontend.Main;
import Frontend.TestApp;

public class InfoParserTest {
    /**
     * Parsing needs no running app, so a plain instance is enough here.
     */
    private final InfoParser parser = new InfoParser();

    @Test
    public void parseFilenameStripsGroupsDashesUnderscoresAndExtension() throws Exception {
        assertArrayEquals(new String[]{"SomeTitle", "03"}, parser.parseFilename("[Group] Some_Title - 03 [720p].mkv"));
        assertArrayEquals(new String[]{"sometitle", "05"}, parser.parseFilename("(x) some-title - 05 (720p).avi"));
        // Dots act as word separators here, and only the extension is dropped.
        assertArrayEquals(new String[]{"TitleName", "04"}, parser.parseFilename("Title.Name.04.mkv"));
        // An "ep" prefix is removed from the episode.
        assertArrayEquals(new String[]{"title", "07"}, parser.parseFilename("title - ep07.mp4"));
    }

    @Test
    public void parseFilenameKeepsVersionAndDecimalEpisodes() throws Exception {
        assertArrayEquals(new String[]{"title", "12v2"}, parser.parseFilename("[grp] title 12v2 [1080p].mkv"));
        // A separate "v2" is joined onto the episode number.
        assertArrayEquals(new String[]{"SomeTitle", "07v2"}, parser.parseFilename("Some Title 07 v2.mkv"));
        // The dot inside 12.5 is kept, so a decimal episode is not split like a title.
        assertArrayEquals(new String[]{"titlename", "12.5"}, parser.parseFilename("title_name - 12.5.mkv"));
    }

    @Test
    public void parseFilenameSkipsOpeningsAndEndings() throws Exception {
        // OP or ed, in any case and even followed by a number, yields null.
        assertNull(parser.parseFilename("[Grp] Title Name OP.mkv"));
        assertNull(parser.parseFilename("[grp] title name ed 2.mkv"));
    }

    // matchTitle: a stored alternative title wins, else the closest of the title list
    @Test
    public void matchTitleUsesAlternativeTitlesThenClosestTitle() throws Exception {
        // matchTitle needs the started app, whose parser holds the loaded title list.
        TestApp.start();
        InfoParser matcher = Main.backendManager.infoParser;
        // The misspelled title still resolves to series 2 as the closest match.
        assertEquals(2, matcher.matchTitle("crimsonlanturnbrigade"));
        H2Manager.INSTANCE.addAnimeAlternativeName(6, "shiosaigakuen");
        assertEquals(6, matcher.matchTitle("shiosaigakuen"));
    }
}
