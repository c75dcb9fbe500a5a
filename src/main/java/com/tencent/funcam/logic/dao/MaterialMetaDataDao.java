/*
 * Maps MaterialMetaData to the MATERIAL_META_DATA table through greenDAO. bindValues fills
 * statement parameters 1 to 8 from the entity. readEntity builds or refills an entity from cursor
 * columns at offset plus the property ordinal. updateKeyAfterInsert copies the new row id into
 * sid. Parameter numbers, Properties ordinals and the CREATE TABLE column order are positional and
 * must stay aligned.
 */
package com.tencent.funcam.logic.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MaterialMetaDataDao extends AbstractDao<MaterialMetaData, Long> {
    public static final String TABLENAME = "MATERIAL_META_DATA";

    @Override
    protected final void bindValues(SQLiteStatement stmt, MaterialMetaData entity) {
        // Nullable fields are skipped when null, so without this clear a reused statement would
        // keep the previous entity's id, buffer or path instead of NULL.
        stmt.clearBindings();

        Long sid = entity.getSid();
        if (sid != null) {
            stmt.bindLong(1, sid);
        }

        String id = entity.getMaterialId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        byte[] materialBuffer = entity.getMaterialBuffer();
        if (materialBuffer != null) {
            stmt.bindBlob(3, materialBuffer);
        }
        // isNew is stored as 1 or 0 to fit the INTEGER NOT NULL column, and readEntity turns any
        // non-zero value back into true.
        stmt.bindLong(4, entity.isNew() ? 1L: 0L);

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
        // type, status and modified are primitives, so they are bound every time, matching their
        // NOT NULL columns.
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getModified());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaterialMetaData entity) {
        stmt.clearBindings();

        Long sid = entity.getSid();
        if (sid != null) {
            stmt.bindLong(1, sid);
        }

        String id = entity.getMaterialId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        byte[] materialBuffer = entity.getMaterialBuffer();
        if (materialBuffer != null) {
            stmt.bindBlob(3, materialBuffer);
        }
        stmt.bindLong(4, entity.isNew() ? 1L: 0L);

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getModified());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MaterialMetaData readEntity(Cursor cursor, int offset) {
        MaterialMetaData entity = new MaterialMetaData(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // sid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // materialBuffer
                cursor.getShort(offset + 3) != 0, // isNew
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
                cursor.getInt(offset + 5), // type
                cursor.getInt(offset + 6), // status
                cursor.getLong(offset + 7) // modified
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MaterialMetaData entity, int offset) {
        entity.setSid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.materialId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.materialBuffer = cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2);
        entity.isNew = cursor.getShort(offset + 3) != 0;
        entity.path = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.type = cursor.getInt(offset + 5);
        entity.status = cursor.getInt(offset + 6);
        entity.modified = cursor.getLong(offset + 7);
    }

    /**
     * Ordinals 0 to 7 give each column's cursor offset, and the parameter numbers in bindValues
     * are these ordinals plus one.
     */
    public static class Properties {
        public final static Property sid = new Property(0, Long.class, "sid", true, "_id");
        public final static Property id = new Property(1, String.class, "id", false, "ID");
        public final static Property materialBuffer = new Property(2, byte[].class, "materialBuffer", false, "MATERIAL_BUFFER");
        public final static Property isNew = new Property(3, boolean.class, "isNew", false, "IS_NEW");
        public final static Property path = new Property(4, String.class, "path", false, "PATH");
        public final static Property type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property modified = new Property(7, long.class, "modified", false, "MODIFIED");
    }

    public MaterialMetaDataDao(DaoConfig config) {
        super(config);
    }

    public MaterialMetaDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final Long updateKeyAfterInsert(MaterialMetaData entity, long rowId) {
        entity.setSid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MaterialMetaData entity) {
        if (entity != null) {
            return entity.getSid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaterialMetaData entity) {
        return entity.getSid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating an existing table or index throws; with true, both
        // statements are skipped.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint
                + "\"MATERIAL_META_DATA\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"ID\" TEXT,"
                + "\"MATERIAL_BUFFER\" BLOB,"
                + "\"IS_NEW\" INTEGER NOT NULL ,"
                + "\"PATH\" TEXT,"
                + "\"TYPE\" INTEGER NOT NULL ,"
                + "\"STATUS\" INTEGER NOT NULL ,"
                + "\"MODIFIED\" INTEGER NOT NULL );");

        // This unique index makes an insert with a duplicate non-null material id fail, while
        // SQLite leaves NULL ids unconstrained.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MATERIAL_META_DATA_ID "
                + "ON \"MATERIAL_META_DATA\" (\"ID\" ASC);");
    }

}
