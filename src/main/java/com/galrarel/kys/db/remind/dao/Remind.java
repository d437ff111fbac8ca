package com.galrarel.kys.db.remind.dao;

import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * Entity mapped to table "remind".
 */
public class Remind {

    private Long id;
    private String name;
    private Integer type;
    private int repeat;
    private String musicName;
    private String musicPath;
    private Boolean enable;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RemindDao myDao;

    private List<RemindTime> times;

    public Remind() {
    }

    public Remind(Long id) {
        this.id = id;
    }

    public Remind(Long id, String name, Integer type, int repeat, String musicName, String musicPath, Boolean enable) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.repeat = repeat;
        this.musicName = musicName;
        this.musicPath = musicPath;
        this.enable = enable;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRemindDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<RemindTime> getTimes() {
        if (times == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RemindTimeDao targetDao = daoSession.getRemindTimeDao();
            List<RemindTime> timesNew = targetDao._queryRemind_Times(id);
            synchronized (this) {
                if(times == null) {
                    times = timesNew;
                }
            }
        }
        return times;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTimes() {
        times = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
