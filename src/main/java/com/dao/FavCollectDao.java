/*
 * Maps FavCollect objects to and from the FAV_COLLECT SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable handle the schema. After that, the base class calls bindValues when
 * writing, readKey and readEntity when reading a cursor row, and updateKeyAfterInsert after an
 * insert. The column order 0 to 3 must stay in step across Properties, the CREATE statement, the
 * bind indexes 1 to 4 and the cursor offsets.
 */
package com.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAV_COLLECT".
 */
public class FavCollectDao extends AbstractDao<FavCollect, Long> {

    public static final String TABLENAME = "FAV_COLLECT";

    /**
     * Properties of entity FavCollect.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the primary key. _id is declared INTEGER PRIMARY KEY, so SQLite uses it as the
         * row id and fills it in when it is left unbound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Img = new Property(2, String.class, "img", false, "IMG");
        public final static Property Lastup = new Property(3, String.class, "lastup", false, "LASTUP");
    }

    public FavCollectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of making execSQL
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAV_COLLECT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"IMG\" TEXT," + // 2: img
                "\"LASTUP\" TEXT );"); // 3: lastup
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAV_COLLECT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FavCollect entity) {
        // The statement is reused between entities and null fields are skipped below, so old
        // bindings are cleared first; otherwise a null name would reuse the previous entity's name
        // instead of being written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(3, img);
        }

        String lastup = entity.getLastup();
        if (lastup != null) {
            stmt.bindString(4, lastup);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Cursor offsets are zero-based and start at offset, so the key is the first of this
        // entity's four columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FavCollect readEntity(Cursor cursor, int offset) {
        FavCollect entity = new FavCollect();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavCollect entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastup(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(FavCollect entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity; for example, if SQLite assigns
        // 7, the entity's id becomes 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FavCollect entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
