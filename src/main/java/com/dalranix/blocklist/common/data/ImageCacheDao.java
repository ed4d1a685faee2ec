/*
 * Maps ImageCache to the IMAGE_CACHE table, whose primary key is the url text rather than a row
 * number. bindValues writes the url and the time as parameters 1 and 2, readEntity reads them at
 * offset and offset plus 1, and every key method works on the url. The entity and this DAO must
 * therefore keep that two-column order in step.
 */
package com.dalranix.blocklist.common.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IMAGE_CACHE".
 */
public class ImageCacheDao extends AbstractDao<ImageCache, String> {

    public static final String TABLENAME = "IMAGE_CACHE";

    public static class Properties {
        public final static Property url = new Property(0, String.class, "url", true, "URL");
        public final static Property createdTime = new Property(1, Long.class, "createdTime", false, "CREATED_TIME");
    }

    public ImageCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // URL is TEXT PRIMARY KEY NOT NULL. A plain insert of an entity with a null url fails with
        // a constraint error, and so does a second plain insert of a url that is already stored.
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_CACHE\" (" + //
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"CREATED_TIME\" INTEGER);"); // 1: createdTime
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE_CACHE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImageCache entity) {
        stmt.clearBindings();
        if (entity.getUrl() != null) stmt.bindString(1, entity.getUrl());
        if (entity.getCreatedTime() != null) stmt.bindLong(2, entity.getCreatedTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ImageCache entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ImageCache readEntity(Cursor cursor, int offset) {
        ImageCache entity = new ImageCache();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ImageCache entity, int offset) {
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCreatedTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(ImageCache entity, long rowId) {
        // Returns the url rather than the SQLite row id, because the url is the key this DAO
        // tracks the inserted entity by. The rowId argument goes unused.
        return entity.getUrl();
    }

    @Override
    public String getKey(ImageCache entity) {
        // A null entity gives a null key, and so does an entity without a url.
        return entity != null ? entity.getUrl() : null;
    }

    @Override
    public boolean hasKey(ImageCache entity) {
        return entity.getUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
