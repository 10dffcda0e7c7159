/*
 * greenDAO mapping between DownloadVideo and the DOWNLOAD_VIDEO table. Properties fixes the column
 * order 0 to 9, and createTable, bindValues and readEntity all depend on that order. Statement
 * bind indexes start at 1, so column n goes to index n+1, while cursor reads use offset + n.
 * Nullable text and date columns are bound only when set, while id, video_from, status,
 * video_clear and progress are always bound. speed and size have no column and are never saved.
 */
package com.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_VIDEO".
 */
public class DownloadVideoDao extends AbstractDao<DownloadVideo, Long> {

    /**
     * The same name is written out literally in createTable and dropTable, so all three must
     * agree.
     */
    public static final String TABLENAME = "DOWNLOAD_VIDEO";

    /**
     * Properties of entity DownloadVideo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key maps to _id as long.class, so the key is never null.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "VID");
        public final static Property Seriesid = new Property(2, String.class, "seriesId", false, "SERIES_ID");
        public final static Property Vname = new Property(3, String.class, "vname", false, "VNAME");
        public final static Property Video_from = new Property(4, int.class, "video_from", false, "VIDEO_FROM");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Download_path = new Property(6, String.class, "download_path", false, "DOWNLOAD_PATH");
        public final static Property Video_clear = new Property(7, int.class, "video_clear", false, "VIDEO_CLEAR");
        public final static Property Progress = new Property(8, int.class, "progress", false, "PROGRESS");
        /**
         * Date property, stored in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property DownloadTime = new Property(9, java.util.Date.class, "downloadTime", false, "DOWNLOAD_TIME");
    }

    public DownloadVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: when ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS
        // "DOWNLOAD_VIDEO" (...), which does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by primitive fields are NOT NULL; the text columns and DOWNLOAD_TIME may
        // be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_VIDEO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," + // 0: id
                "\"VID\" TEXT," + // 1: vid
                "\"SERIES_ID\" TEXT," + // 2: seriesId
                "\"VNAME\" TEXT," + // 3: vname
                "\"VIDEO_FROM\" INTEGER NOT NULL," + // 4: video_from
                "\"STATUS\" INTEGER NOT NULL," + // 5: status
                "\"DOWNLOAD_PATH\" TEXT," + // 6: download_path
                "\"VIDEO_CLEAR\" INTEGER NOT NULL," + // 7: video_clear
                "\"PROGRESS\" INTEGER NOT NULL," + // 8: progress
                "\"DOWNLOAD_TIME\" INTEGER );"); // 9: downloadTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_VIDEO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadVideo entity) {
        // Bindings are cleared first because a null field skips its bind and must then be written
        // as NULL, not as a value left over from an earlier entity.
        stmt.clearBindings();
        // The id is always bound, so an entity whose id is still 0 is written with key 0 rather
        // than getting a fresh row id.
        stmt.bindLong(1, entity.getId());

        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(2, vid);
        }

        String seriesId = entity.getSeriesId();
        if (seriesId != null) {
            stmt.bindString(3, seriesId);
        }

        String vname = entity.getVname();
        if (vname != null) {
            stmt.bindString(4, vname);
        }
        stmt.bindLong(5, entity.getVideo_from());
        stmt.bindLong(6, entity.getStatus());

        String download_path = entity.getDownload_path();
        if (download_path != null) {
            stmt.bindString(7, download_path);
        }
        stmt.bindLong(8, entity.getVideo_clear());
        stmt.bindLong(9, entity.getProgress());

        java.util.Date downloadTime = entity.getDownloadTime();
        if (downloadTime != null) {
            // The date is stored as getTime(), milliseconds since the epoch.
            stmt.bindLong(10, downloadTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this code read an entity whose columns start partway through a cursor
        // row.
        return cursor.getLong(offset + 0);
    }

    @Override
    public DownloadVideo readEntity(Cursor cursor, int offset) {
        DownloadVideo entity = new DownloadVideo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadVideo entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        // Nullable columns turn SQL NULL back into a null field.
        entity.setVid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSeriesId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Primitive columns are read directly, since the schema makes them NOT NULL.
        entity.setVideo_from(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setDownload_path(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVideo_clear(cursor.getInt(offset + 7));
        entity.setProgress(cursor.getInt(offset + 8));
        // Rebuilds the Date from the stored milliseconds.
        entity.setDownloadTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
    }

    @Override
    protected Long updateKeyAfterInsert(DownloadVideo entity, long rowId) {
        // Writes SQLite's row id back into the entity, so later updates and deletes find the right
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadVideo entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO write changes to a loaded entity back to the table with
        // update.
        return true;
    }

}
