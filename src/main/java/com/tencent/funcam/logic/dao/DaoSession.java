/*
 * Builds one session per call from DaoMaster's config map. Each session gets its own copies of the
 * DAO configs, so the identity scope chosen for the session is set on those copies. The DAOs are
 * built from the copies and registered by entity class.
 */
package com.tencent.funcam.logic.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the greenDAO schema (generated style): one DAO per entity, sharing an identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig categoryMetaDataDaoConfig;
    private final DaoConfig materialMetaDataDaoConfig;

    private final CategoryMetaDataDao categoryMetaDataDao;
    private final MaterialMetaDataDao materialMetaDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's shared config untouched; a class missing from daoConfigMap
        // fails here with a NullPointerException.
        categoryMetaDataDaoConfig = daoConfigMap.get(CategoryMetaDataDao.class).clone();
        categoryMetaDataDaoConfig.initIdentityScope(type);

        materialMetaDataDaoConfig = daoConfigMap.get(MaterialMetaDataDao.class).clone();
        materialMetaDataDaoConfig.initIdentityScope(type);

        categoryMetaDataDao = new CategoryMetaDataDao(categoryMetaDataDaoConfig, this);
        materialMetaDataDao = new MaterialMetaDataDao(materialMetaDataDaoConfig, this);

        // Registering by entity class lets the base session's generic entity calls find the
        // matching DAO.
        registerDao(CategoryMetaData.class, categoryMetaDataDao);
        registerDao(MaterialMetaData.class, materialMetaDataDao);
    }

    public MaterialMetaDataDao getMaterialMetaDataDao() {
        return materialMetaDataDao;
    }
}
