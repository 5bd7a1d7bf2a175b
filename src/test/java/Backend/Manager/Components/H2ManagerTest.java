/*
 * Tests the anime sync queue that H2Manager keeps in the shared singleton database. Each test
 * first calls getAnimeSyncList, which empties the queue, so entries left by other tests don't mix
 * in. The test then queues changes and reads them back through getEntireAnimeSyncList, which
 * leaves the queue as it is. rows() keeps only one series' entries, so counts don't depend on
 * other IDs.
 */
package Backend.Manager.Components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

public class H2ManagerTest {
    /**
     * The singleton's data outlives each test, so both tests clean up or drain what they touch.
     */
    private final H2Manager h2 = H2Manager.INSTANCE;

    /**
     * The int is boxed to Integer for equals, so a row only matches if its stored zenbuID is an
     * Integer of that value; a row without the key throws NullPointerException.
     */
    private static ArrayList<HashMap> rows(ArrayList<HashMap> list, int zenbuID) {
        ArrayList<HashMap> rows = new ArrayList<>();
        for (HashMap hm : list) {
            if (hm.get("zenbuID").equals(zenbuID)) rows.add(hm);
        }
        return rows;
    }

    // The sync queue: add then update, a second update, delete of a stored series, emptying
    @Test
    public void syncQueueRules() throws Exception {
        int id = 900;
        h2.getAnimeSyncList();
        h2.addAnime(id);
        // The first call queues an "add"; the second, with progress 3, appends an "update" running
        // from the first call's progress 0 to 3.
        h2.addAnimeToSync(id, 1, 0, 0);
        h2.addAnimeToSync(id, 1, 3, 0);
        ArrayList<HashMap> entire = rows(h2.getEntireAnimeSyncList(), id);
        assertEquals(2, entire.size());
        assertEquals("add", entire.get(0).get("action"));
        HashMap update = entire.get(1);
        assertEquals("update", update.get("action"));
        assertEquals(0, update.get("progressStart"));
        assertEquals(3, update.get("progressFinish"));

        // A -1 leaves that field out, so this merges into the existing update row instead of
        // adding a third: progress 0→3 becomes 0→5, and status stays 0→1.
        h2.updateAnimeToSync(id, -1, 5, -1);
        update = rows(h2.getEntireAnimeSyncList(), id).get(1);
        assertEquals(0, update.get("progressStart"));
        assertEquals(5, update.get("progressFinish"));
        assertEquals(0, update.get("statusStart"));
        assertEquals(1, update.get("statusFinish"));

        // Deleting a stored series replaces its queued add and update with one "delete" row.
        h2.deleteAnimeFromSync(id);
        entire = rows(h2.getEntireAnimeSyncList(), id);
        assertEquals(1, entire.size());
        assertEquals("delete", entire.get(0).get("action"));

        // Reading with getAnimeSyncList returns the entry and empties the queue, which the next
        // line checks.
        assertEquals(1, rows(h2.getAnimeSyncList(), id).size());
        assertTrue(h2.getEntireAnimeSyncList().isEmpty());
        // Removes the stored series so a later run can add ID 900 again.
        h2.deleteAnime(id);
    }

    // getAnimeSyncList: a progress-only update leaves status and score out of the entry
    @Test
    public void syncListLeavesOutFieldsNotGiven() throws Exception {
        h2.getAnimeSyncList();
        // Series 901 was never added, yet a progress-only change is still queued.
        h2.updateAnimeToSync(901, -1, 4, -1);
        HashMap entry = rows(h2.getAnimeSyncList(), 901).get(0);
        assertEquals(4, entry.get("progress"));
        assertFalse(entry.containsKey("status"));
        assertFalse(entry.containsKey("score"));
    }
}
