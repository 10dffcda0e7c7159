/*
 * greenDAO mapping between FavChannel and the two-column FAV_CHANNEL table. The column order, id
 * and then channel, is shared by Properties, createTable, bindValues and readEntity. Unlike
 * DownloadVideoDao the key is a nullable Long, so an entity without an id is inserted with no
 * bound key and takes its id from the row id afterwards.
 */
package com.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAV_CHANNEL".
 */
public class FavChannelDao extends AbstractDao<FavChannel, Long> {

    public static final String TABLENAME = "FAV_CHANNEL";

    /**
     * Properties of entity FavChannel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is Long.class, so the id may be null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Channel = new Property(1, String.class, "channel", false, "CHANNEL");
    }

    public FavChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no NOT NULL; as an INTEGER PRIMARY KEY it takes the row id when it is inserted
        // as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FAV_CHANNEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CHANNEL\" TEXT );"); // 1: channel
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAV_CHANNEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FavChannel entity) {
        // Bindings are cleared so that a null id or channel is written as NULL, not as an earlier
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite picks the next row id and updateKeyAfterInsert then
        // stores it.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(2, channel);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key is read as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FavChannel readEntity(Cursor cursor, int offset) {
        FavChannel entity = new FavChannel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavChannel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(FavChannel entity, long rowId) {
        // Example: a first insert with a null id gets row id 1 from SQLite, which is written back
        // here so the entity can later be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FavChannel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Loaded entities can be written back to the table with update.
        return true;
    }

}
