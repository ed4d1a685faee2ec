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
 * DAO for table "TODO".
 */
public class TodoDao extends AbstractDao<Todo, Long> {

    public static final String TABLENAME = "TODO";

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property createdTime = new Property(1, Long.class, "createdTime", false, "CREATED_TIME");
        public final static Property modifiedTime = new Property(2, Long.class, "modifiedTime", false, "MODIFIED_TIME");
        public final static Property categoryId = new Property(3, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property content = new Property(5, String.class, "content", false, "CONTENT");
    }

    public TodoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // STATUS is the only column declared NOT NULL, which matches the primitive int field that
        // can never be null.
        db.execSQL("CREATE TABLE " + constraint + "\"TODO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATED_TIME\" INTEGER," + // 1: createdTime
                "\"MODIFIED_TIME\" INTEGER," + // 2: modifiedTime
                "\"CATEGORY_ID\" INTEGER," + // 3: categoryId
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"CONTENT\" TEXT);"); // 5: content
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TODO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Todo entity) {
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getCreatedTime() != null) stmt.bindLong(2, entity.getCreatedTime());
        if (entity.getModifiedTime() != null) stmt.bindLong(3, entity.getModifiedTime());
        if (entity.getCategoryId() != null) stmt.bindLong(4, entity.getCategoryId());
        stmt.bindLong(5, entity.getStatus());
        if (entity.getContent() != null) stmt.bindString(6, entity.getContent());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Todo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Todo readEntity(Cursor cursor, int offset) {
        Todo entity = new Todo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Todo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreatedTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setModifiedTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCategoryId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // Read without an isNull check because the column is declared NOT NULL.
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * Leaves the entity's id untouched: the repository sets a new row's id itself.
     */
    @Override
    protected final Long updateKeyAfterInsert(Todo entity, long rowId) {
        return rowId;
    }

    @Override
    public Long getKey(Todo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Todo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
