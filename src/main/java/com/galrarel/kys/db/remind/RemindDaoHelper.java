package com.galrarel.kys.db.remind;

import android.content.Context;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.remind.dao.DaoSession;
import com.galrarel.kys.db.remind.dao.Remind;
import com.galrarel.kys.db.remind.dao.RemindDao;
import com.galrarel.kys.db.remind.dao.RemindTime;
import com.galrarel.kys.db.remind.dao.RemindTimeDao;

import java.util.List;

/**
 * Reminders and their times. Every getInstance builds a new helper bound to the current session,
 * opening the current user's database first if none is open.
 */
public class RemindDaoHelper {

    private RemindDao remindDao;
    private RemindTimeDao remindTimeDao;

    private RemindDaoHelper() {
        DaoSession daoSession = RemindDatabaseLoader.getDaoSession();
        if (daoSession == null) {
            Context context = MyApplication.getContext();
            RemindDatabaseLoader.init(context, UserInfo.getUid(context));
            daoSession = RemindDatabaseLoader.getDaoSession();
        }
        remindDao = daoSession.getRemindDao();
        remindTimeDao = daoSession.getRemindTimeDao();
    }

    public static RemindDaoHelper getInstance() {
        return new RemindDaoHelper();
    }

    /**
     * Inserts a new reminder or replaces the stored one; a new reminder gets its id here.
     */
    public void addData(Remind remind) {
        if (remind != null) {
            remindDao.insertOrReplace(remind);
        }
    }

    public Remind getDataById(long id) {
        if (id > 0) {
            return remindDao.load(id);
        }
        return null;
    }

    public List<Remind> getAllData() {
        return remindDao.loadAll();
    }

    /**
     * One page of the reminders of a type (0 general, 1 medicine), oldest first; page counts
     * from 1.
     */
    public List<Remind> getRemindList(int type, int page, int size) {
        return remindDao.queryBuilder()
                .where(RemindDao.Properties.Type.eq(type))
                .orderAsc(RemindDao.Properties.Id)
                .offset((page - 1) * size)
                .limit(size)
                .list();
    }

    public void addRemindTime(RemindTime remindTime) {
        if (remindTime != null) {
            remindTimeDao.insertOrReplace(remindTime);
        }
    }
}
