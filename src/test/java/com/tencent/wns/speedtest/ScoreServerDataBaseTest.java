/*
 * Robolectric tests of ScoreServerDataBase, which stores lists of server scores under string keys.
 * BaseSdk is initialised with the application before each test so the database has a context.
 * Storing a score for an ip and port already in a key's list replaces that entry in place. A new
 * instance reads the stored lists back, and a list whose timestamp is over 90 days old is not
 * returned, either by the instance that stored it or by a reloaded one.
 */
package com.tencent.wns.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tencent.base.BaseSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreServerDataBaseTest {

    @Before
    public void setUp() {
        BaseSdk.init(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void scoresReplaceByKeyAndAreReadBackByANewInstance() {
        ScoreServerDataBase db = new ScoreServerDataBase();
        // Three writes under "wifi": port 80, then 8080, then port 80 again.
        db.setData("wifi", new ScoreServerData("127.0.0.1", 80, 10));
        db.setData("wifi", new ScoreServerData("127.0.0.1", 8080, 20));
        db.setData("wifi", new ScoreServerData("127.0.0.1", 80, 30));

        // A new instance shows the data was stored, not just kept in memory.
        ScoreServerDataList list = new ScoreServerDataBase().getData("wifi");
        assertEquals(2, list.size());
        // Port 80 keeps its first position but takes the later score 30.
        assertEquals("127.0.0.1:80=30", list.get(0).toString());
        assertEquals("127.0.0.1:8080=20", list.get(1).toString());
    }

    @Test
    public void entriesOlderThan90DaysAreDropped() {
        ScoreServerDataBase db = new ScoreServerDataBase();
        ScoreServerDataList old = new ScoreServerDataList();
        old.replace(new ScoreServerData("127.0.0.1", 80, 10));
        db.setData("old", old);
        // 91 days back, one day past the 90-day limit the test name gives.
        old.setTimeStamp(System.currentTimeMillis() - 91L * 24 * 3600 * 1000);
        db.setData("new", new ScoreServerData("127.0.0.1", 80, 20));

        assertNull(db.getData("old"));
        ScoreServerDataBase reloaded = new ScoreServerDataBase();
        assertNull(reloaded.getData("old"));
        // Only the aged key is dropped; the fresh one survives the reload.
        assertNotNull(reloaded.getData("new"));
    }
}
