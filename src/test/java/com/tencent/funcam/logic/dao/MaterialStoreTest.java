/*
 * Checks the material database through a greenDAO session opened on the same database file as the
 * store singleton MaterialDao, so rows inserted through the session show up in MaterialDao's
 * queries. Each test first clears the singleton so getInstance builds a fresh store, then opens
 * its own session with no identity cache. Rows are built by material() from an stMaterial. The
 * tests cover load and refresh, the downloaded-only filter of queryAll, category parsing, and the
 * DbChangedEvent that an update posts on UiEventBus.
 */
package com.tencent.funcam.logic.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import PituClientInterface.stCategory;
import PituClientInterface.stMaterial;

import com.tencent.base.ui.UiEventBus;
import com.tencent.funcam.util.event.DbChangedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {
    /**
     * Opened with IdentityScopeType.None, so every load or query builds a new object from the row
     * instead of handing back a cached instance.
     */
    private DaoSession session;

    /** Each test has its own app data folder: drop the store opened by an earlier test. */
    public static void resetStore() throws Exception {
        // The static singleton field is cleared by reflection; the next MaterialDao.getInstance()
        // then creates a new store.
        Field instance = MaterialDao.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetStore();
        // Opens the database under MaterialDao.DB_NAME, the name the store uses, so both see the
        // same tables.
        session = new DaoMaster(new DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(),
                MaterialDao.DB_NAME).getWritableDb()).newSession(IdentityScopeType.None);
    }

    public static MaterialMetaData material(String id, String path, int status) {
        stMaterial st = new stMaterial();
        st.id = id;
        st.thumbUrl = "http://127.0.0.1/" + id + ".png";
        MaterialMetaData m = new MaterialMetaData(st);
        m.path = path;
        m.status = status;
        return m;
    }

    @Test
    public void storedMaterialsComeBackThroughTheSessionAndMaterialDao() {
        MaterialMetaData stored = material("m1", "/sdcard/m1", 1);
        session.getMaterialMetaDataDao().insert(stored);
        session.getMaterialMetaDataDao().insert(material("m2", null, 0));
        // Insert fills in the generated key on the object itself.
        assertNotNull(stored.getSid());

        MaterialMetaData loaded = session.load(MaterialMetaData.class, stored.getSid());
        assertEquals("/sdcard/m1", loaded.path);
        // Changes only the in-memory copy; refresh reads the row again and overwrites it, which
        // shows the change never reached the database.
        loaded.path = "changed";
        session.refresh(loaded);
        assertEquals("/sdcard/m1", loaded.path);

        // Only downloaded materials (status not 0) are listed, parsed from their buffers.
        List<MaterialMetaData> all = MaterialDao.getInstance().queryAll().toBlocking().first();
        // Of the two rows, "m2" has status 0 and is left out, leaving one.
        assertEquals(1, all.size());
        assertEquals("m1", all.get(0).material.id);
        assertEquals("http://127.0.0.1/m1.png", all.get(0).material.thumbUrl);

        stCategory st = new stCategory();
        st.id = "c1";
        CategoryMetaData category = new CategoryMetaData(st);
        session.insert(category);
        CategoryMetaData loadedCategory = session.load(CategoryMetaData.class, category.getSid());
        // The category comes back as stored data and has to be parsed before getCategory returns
        // it.
        loadedCategory.parseCategory();
        assertEquals("c1", loadedCategory.getCategory().id);
    }

    /**
     * Collects every DbChangedEvent the bus delivers so the test can count them.
     */
    public static class Subscriber {
        final List<DbChangedEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(DbChangedEvent event) {
            events.add(event);
        }
    }

    @Test
    public void updatePostsDbChangedEvent() {
        Subscriber subscriber = new Subscriber();
        MaterialMetaData stored = material("m3", "/sdcard/m3", 1);
        session.getMaterialMetaDataDao().insert(stored);
        // Registered only around the update so the insert above is not counted.
        UiEventBus.getInstance().register(subscriber);
        try {
            stored.path = null;
            stored.status = 0;
            MaterialDao.getInstance().update(stored);
        } finally {
            // Unregistered in finally so a failing update does not leave this subscriber on the
            // shared bus singleton for later tests.
            UiEventBus.getInstance().unregister(subscriber);
        }
        // One event is expected for the one update.
        assertEquals(1, subscriber.events.size());
        // The row now has status 0, so the downloaded-only listing is empty.
        assertTrue(MaterialDao.getInstance().queryAll().toBlocking().first().isEmpty());
        assertNull(session.load(MaterialMetaData.class, stored.getSid()).path);
        // Each load builds a new object from the database, so these checks read the persisted path
        // and isNew values.
        assertFalse(session.load(MaterialMetaData.class, stored.getSid()).isNew);
    }
}
