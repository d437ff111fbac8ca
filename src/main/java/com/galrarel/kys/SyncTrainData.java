/*
 * The same two-stage sync as for step data, but for training records: download rows newer than the
 * newest local anchor, then upload every unsent row, one request each. Unlike the step version,
 * downloaded rows are saved without checking the response's success flag and without deleting an
 * existing copy first. Unsent rows are fetched as one list rather than by day.
 */
package com.galrarel.kys;

import android.text.TextUtils;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.db.train.TrainBeanDaoHelper;
import com.galrarel.kys.db.train.dao.TrainBean;

import io.reactivex.Observable;

import java.util.List;

public class SyncTrainData {

    public static Observable<Boolean> sync() {
        return Observable.concat(syncTrain(), uploadData());
    }

    private static Observable<Boolean> syncTrain() {
        return getLatestStamp()
                .flatMap(SyncTrainData::syncTrain);
    }

    private static Observable<String> getLatestStamp() {
        return Observable.create(emitter -> {
            TrainBean lastBean = TrainBeanDaoHelper.getInstance().getLastestStamp();
            // Empty when nothing is stored; syncTrain sends null in that case.
            String stamp = lastBean == null || lastBean.getAnchor() == null
                    ? "" : lastBean.getAnchor().toString();
            emitter.onNext(stamp);
            emitter.onComplete();
        });
    }

    private static Observable<Boolean> syncTrain(String stamp) {
        return MyApi.service().syncTrainingData(TextUtils.isEmpty(stamp) ? null : stamp)
                .doOnNext(model -> {
                    // Only a non-null, non-empty list matters here, not isSuccess. Each row is set
                    // to training type 1 and given the upload and status values that a successful
                    // upload also sets.
                    List<TrainBean> list = model.getD();
                    if (list != null && list.size() > 0) {
                        for (TrainBean item : list) {
                            item.setTrainType(1);
                            item.setUpload(1);
                            item.setStatus(9);
                            TrainBeanDaoHelper.getInstance().addData(item);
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
        return getNotUploadData()
                .flatMap(SyncTrainData::uploadRecords)
                .toList().toObservable()
                .flatMap(dates -> {
                    LogUtils.i("size12=" + dates.size());
                    return Observable.just(true);
                });
    }

    private static Observable<List<TrainBean>> getNotUploadData() {
        return Observable.create(emitter -> {
            List<TrainBean> list = TrainBeanDaoHelper.getInstance().getNotUploadData();
            // A null or empty list emits nothing, and toList then yields an empty list.
            if (list != null && list.size() > 0) {
                emitter.onNext(list);
            }
            emitter.onComplete();
        });
    }

    private static Observable<Boolean> uploadRecords(List<TrainBean> data) {
        return Observable.fromIterable(data)
                .flatMap(SyncTrainData::uploadOneRecord);
    }

    private static Observable<Boolean> uploadOneRecord(TrainBean bean) {
        String uid = UserInfo.getUid(MyApplication.getContext());
        // Only the date, count and kcal of each record are sent.
        return MyApi.service().setDumbbellValue(uid,
                bean.getDate(),
                bean.getCount(),
                bean.getKcal())
                .doOnNext(model -> {
                    if (model.isSuccess()) {
                        bean.setUpload(1);
                        bean.setStatus(9);
                        // The returned stamp is kept as the anchor, so the next download can start
                        // from it.
                        bean.setAnchor(model.getD().getStamp());
                        TrainBeanDaoHelper.getInstance().addData(bean);
                    }
                })
                .flatMap(booleanBaseModel -> {
                    LogUtils.i("result=" + booleanBaseModel.isSuccess());
                    return Observable.just(booleanBaseModel.isSuccess());
                })
                .onErrorReturn(throwable -> false);
    }
}
