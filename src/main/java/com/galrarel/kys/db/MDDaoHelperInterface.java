/*
 * Defines the common operations a per-entity data helper offers: add, delete or load by long key,
 * count, and clear.
 */
package com.galrarel.kys.db;

import java.util.List;

public interface MDDaoHelperInterface<T> {
    void addData(T t);

    void deleteData(long key);

    T getDataById(long id);

    List getAllData();

    boolean hasKey(long key);

    long getTotalCount();

    void deleteAll();
}
