/*
 * Maps CategoryMetaData to the CATEGORY_META_DATA table through greenDAO. bindValues writes an
 * entity's fields into statement parameters 1 to 3. readEntity and readKey read them back from
 * cursor columns at offset plus the property ordinal. updateKeyAfterInsert stores the new row id
 * into sid. The Properties ordinals, the parameter numbers and the CREATE TABLE column order are
 * all positional and must agree.
 */
package com.tencent.funcam.logic.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CategoryMetaDataDao extends AbstractDao<CategoryMetaData, Long> {
    public static final String TABLENAME = "CATEGORY_META_DATA";

    @Override
    protected final void bindValues(SQLiteStatement stmt, CategoryMetaData entity) {
        // The statement is reused and a null field is skipped rather than bound, so without this
        // clear it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long sid = entity.getSid();
        // A null sid leaves _id as NULL, and SQLite then assigns a fresh row id to the INTEGER
        // PRIMARY KEY column.
        if (sid != null) {
            stmt.bindLong(1, sid);
        }

        String id = entity.getCategoryId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        byte[] categoryBuffer = entity.getCategoryBuffer();
        if (categoryBuffer != null) {
            stmt.bindBlob(3, categoryBuffer);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CategoryMetaData entity) {
        stmt.clearBindings();

        Long sid = entity.getSid();
        if (sid != null) {
            stmt.bindLong(1, sid);
        }

        String id = entity.getCategoryId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        byte[] categoryBuffer = entity.getCategoryBuffer();
        if (categoryBuffer != null) {
            stmt.bindBlob(3, categoryBuffer);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from columns offset, offset+1 and offset+2; its decoded category stays
     * null until parseCategory is called.
     */
    public CategoryMetaData readEntity(Cursor cursor, int offset) {
        CategoryMetaData entity = new CategoryMetaData(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // sid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2) // categoryBuffer
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CategoryMetaData entity, int offset) {
        entity.setSid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoryBuffer(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
    }

    public static class Properties {
        public final static Property sid = new Property(0, Long.class, "sid", true, "_id");
        public final static Property id = new Property(1, String.class, "id", false, "ID");
        public final static Property categoryBuffer = new Property(2, byte[].class, "categoryBuffer", false, "CATEGORY_BUFFER");
    }

    public CategoryMetaDataDao(DaoConfig config) {
        super(config);
    }

    public CategoryMetaDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final Long updateKeyAfterInsert(CategoryMetaData entity, long rowId) {
        entity.setSid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CategoryMetaData entity) {
        if (entity != null) {
            return entity.getSid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CategoryMetaData entity) {
        return entity.getSid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both statements are skipped when the table and index already
        // exist; with false, either one fails if its object exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint
                + "\"CATEGORY_META_DATA\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"ID\" TEXT,"
                + "\"CATEGORY_BUFFER\" BLOB);");

        // Because of this unique index, inserting a second row with the same non-null category id
        // fails, while SQLite still accepts any number of NULL ids.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CATEGORY_META_DATA_ID "
                + "ON \"CATEGORY_META_DATA\" (\"ID\" ASC);");
    }

}
