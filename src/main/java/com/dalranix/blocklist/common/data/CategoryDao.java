/*
 * Maps Category to the CATEGORY table: createTable and dropTable shape the table, bindValues
 * writes an entity's fields into a prepared statement, and readEntity fills one back from a cursor
 * row. Each column keeps the same position everywhere: the Properties ordinal, the offset added to
 * the cursor start, and one less than the statement's bind index, since statement parameters count
 * from 1. Adding or reordering a column means changing all four places together.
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
 * DAO for table "CATEGORY".
 */
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "CATEGORY";

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property createdTime = new Property(1, Long.class, "createdTime", false, "CREATED_TIME");
        public final static Property modifiedTime = new Property(2, Long.class, "modifiedTime", false, "MODIFIED_TIME");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
    }

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false, this fails on a database that already has the table. AUTOINCREMENT
     * keeps SQLite from reusing the id of a deleted row.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATED_TIME\" INTEGER," + // 1: createdTime
                "\"MODIFIED_TIME\" INTEGER," + // 2: modifiedTime
                "\"NAME\" TEXT);"); // 3: name
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Clearing first sets every parameter to NULL. A field that is null on this entity is then
        // stored as NULL, instead of keeping a value bound for an earlier entity on the same
        // statement.
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getCreatedTime() != null) stmt.bindLong(2, entity.getCreatedTime());
        if (entity.getModifiedTime() != null) stmt.bindLong(3, entity.getModifiedTime());
        if (entity.getName() != null) stmt.bindString(4, entity.getName());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        Category entity = new Category();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreatedTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setModifiedTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * Leaves the entity's id untouched: the repository sets a new row's id itself.
     */
    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        return rowId;
    }

    @Override
    public Long getKey(Category entity) {
        // A null entity gives a null key, and so does an entity that has not been given an id.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Category entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
