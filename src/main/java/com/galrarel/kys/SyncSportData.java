/*
 * Two-way sync of step records between the local database and the server, exposed as one
 * Observable of Booleans. sync first downloads records newer than the newest local anchor stamp
 * and stores them. It then uploads, day by day, the rows not yet sent, with one request per
 * record. Network failures become false values instead of errors, so the upload half still runs
 * after a failed download.
 */
package com.galrarel.kys;

import android.text.TextUtils;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.db.sport.StepBeanDaoHelper;
import com.galrarel.kys.db.sport.dao.StepBean;

import io.reactivex.Observable;

import java.util.List;

public class SyncSportData {

    public static Observable<Boolean> sync() {
        return Observable.concat(syncSport(), uploadData());
    }

    private static Observable<Boolean> syncSport() {
        return getLatestStamp()
                .flatMap(SyncSportData::syncSport);
    }

    private static Observable<String> getLatestStamp() {
        return Observable.create(emitter -> {
            StepBean lastStepBean = StepBeanDaoHelper.getInstance().getLatestStamp();
            // With no stored row or no anchor the stamp is empty, and syncSport then sends null
            // instead.
            String stamp = lastStepBean == null || lastStepBean.getAnchor() == null
                    ? "" : lastStepBean.getAnchor().toString();
            emitter.onNext(stamp);
            emitter.onComplete();
        });
    }

    private static Observable<Boolean> syncSport(String stamp) {
        return MyApi.service().syncSportData(TextUtils.isEmpty(stamp) ? null : stamp)
                .doOnNext(model -> {
                    if (model.isSuccess()) {
                        List<StepBean> list = model.getD();
                        if (list != null && list.size() > 0) {
                            StepBean tmp;
                            for (StepBean item : list) {
                                tmp = item;
                                // tmp and item are the same object, so these setters change the
                                // row stored below. Rows get the upload and status values that
                                // uploadOneRecord sets after a successful upload.
                                tmp.setUpload(1);
                                tmp.setStatus(9);
                                // deleteIfExist is called before addData for every downloaded
                                // item.
                                StepBeanDaoHelper.getInstance().deleteIfExist(item);
                                StepBeanDaoHelper.getInstance().addData(item);
                            }
                        }
                    }
                })
                .flatMap(stringBaseModel -> {
                    LogUtils.i("result=" + stringBaseModel.isSuccess());
                    return Observable.just(stringBaseModel.isSuccess());
                })
                .onErrorReturn(throwable -> false);
    }

    private static Observable<Boolean> uploadData() {
        return getNotUploadDays()
                .flatMap(SyncSportData::uploadManyDays)
                .toList().toObservable()
                .flatMap(dates -> {
                    LogUtils.i("size11=" + dates.size());
                    return Observable.just(true);
                });
    }

    private static Observable<List<String>> getNotUploadDays() {
        return Observable.create(emitter -> {
            List<String> list = StepBeanDaoHelper.getInstance().getNotUploadDate();
            // An empty list emits nothing, so no upload runs, but toList still completes with an
            // empty list.
            if (list.size() > 0) {
                emitter.onNext(list);
            }
            emitter.onComplete();
        });
    }

    private static Observable<Boolean> uploadManyDays(List<String> dates) {
        return Observable.fromIterable(dates)
                .flatMap(SyncSportData::uploadOneDay);
    }

    private static Observable<Boolean> uploadOneDay(String date) {
        return Observable.just(date)
                .flatMap(s -> {
                    // Each date must be three dash-separated integers, year first. Any other shape
                    // throws here, outside any onErrorReturn, and the error reaches the caller of
                    // sync.
                    String[] tmp = s.split("-");
                    int year = Integer.valueOf(tmp[0]);
                    int month = Integer.valueOf(tmp[1]);
                    int day = Integer.valueOf(tmp[2]);
                    return uploadRecords(StepBeanDaoHelper.getInstance().getNotUploadData(year, month, day));
                });
    }

    private static Observable<Boolean> uploadRecords(List<StepBean> data) {
        LogUtils.i("size=" + data.size());
        return Observable.fromIterable(data)
                .flatMap(SyncSportData::uploadOneRecord);
    }

    private static Observable<Boolean> uploadOneRecord(StepBean bean) {
        String uid = UserInfo.getUid(MyApplication.getContext());
        return MyApi.service().uploadSportOneRecord(uid,
                bean.getDate(),
                bean.getKcal(),
                bean.getValidKcal(),
                bean.getCount(),
                bean.getValidTime(),
                bean.getDistance())
                .doOnNext(model -> {
                    if (model.isSuccess()) {
                        bean.setUpload(1);
                        bean.setStatus(9);
                        // The stamp returned by the server becomes the row's anchor, which
                        // getLatestStamp reads on the next download.
                        bean.setAnchor(model.getD().getStamp());
                        StepBeanDaoHelper.getInstance().addData(bean);
                    }
                })
                .flatMap(booleanBaseModel -> {
                    LogUtils.i("result=" + booleanBaseModel.isSuccess());
                    return Observable.just(booleanBaseModel.isSuccess());
                })
                .onErrorReturn(throwable -> false);
    }
}
