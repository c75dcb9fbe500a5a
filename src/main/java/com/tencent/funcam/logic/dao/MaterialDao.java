package com.tencent.funcam.logic.dao;

import com.tencent.base.ui.UiEventBus;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.event.DbChangedEvent;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The store of materials, over the greenDAO session. Every change posts a DbChangedEvent on the
 * UiEventBus.
 */
public class MaterialDao {
    public static final String DB_NAME = "funcam.db";

    private static MaterialDao sInstance;

    private final MaterialMetaDataDao dao;

    public static synchronized MaterialDao getInstance() {
        if (sInstance == null) {
            sInstance = new MaterialDao();
        }
        return sInstance;
    }

    private MaterialDao() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(AppContext.getContext(), DB_NAME);
        dao = new DaoMaster(helper.getWritableDb()).newSession().getMaterialMetaDataDao();
    }

    /**
     * Downloaded materials (status other than 0), each with material parsed from its buffer. The
     * query runs when the Observable is subscribed to.
     */
    public Observable<List<MaterialMetaData>> queryAll() {
        return Observable.fromCallable(new Callable<List<MaterialMetaData>>() {
            @Override
            public List<MaterialMetaData> call() {
                List<MaterialMetaData> list = dao.queryBuilder()
                        .where(MaterialMetaDataDao.Properties.status.notEq(0)).list();
                for (MaterialMetaData metaData : list) {
                    metaData.parseMaterial();
                }
                return list;
            }
        });
    }

    public void update(MaterialMetaData metaData) {
        dao.update(metaData);
        UiEventBus.getInstance().post(new DbChangedEvent());
    }
}
