/*
 * Builds one DAO per entity for a single session, each from its own copy of the configuration the
 * master registered, so the identity scope chosen for this session is not shared with other
 * sessions. Registering each entity class with its DAO lets the session's generic insert, update,
 * load and delete calls find the right DAO for an entity. The getters hand out the same three DAO
 * objects for the whole life of the session.
 */
package com.dalranix.blocklist.common.data;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final CategoryDao categoryDao;
    private final TodoDao todoDao;
    private final ImageCacheDao imageCacheDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class the master did not register, and the clone call then
        // throws.
        DaoConfig categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);
        DaoConfig todoDaoConfig = daoConfigMap.get(TodoDao.class).clone();
        todoDaoConfig.initIdentityScope(type);
        DaoConfig imageCacheDaoConfig = daoConfigMap.get(ImageCacheDao.class).clone();
        imageCacheDaoConfig.initIdentityScope(type);

        categoryDao = new CategoryDao(categoryDaoConfig, this);
        todoDao = new TodoDao(todoDaoConfig, this);
        imageCacheDao = new ImageCacheDao(imageCacheDaoConfig, this);

        registerDao(Category.class, categoryDao);
        registerDao(Todo.class, todoDao);
        registerDao(ImageCache.class, imageCacheDao);
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public TodoDao getTodoDao() {
        return todoDao;
    }

    public ImageCacheDao getImageCacheDao() {
        return imageCacheDao;
    }
}
