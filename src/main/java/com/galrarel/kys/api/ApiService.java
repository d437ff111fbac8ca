/*
 * Declares the backend endpoints as a Retrofit interface, and each method returns an RxJava
 * Observable of a wrapper model. MyRetrofit builds the implementation with a Gson converter and an
 * IO-scheduler call adapter, and MyApi.service() hands out that single instance. Reads are GETs
 * with optional query parameters. Writes are form-encoded POSTs with single fields or a FieldMap,
 * except the avatar upload, which is multipart. Relative paths resolve against the base URL set in
 * MyRetrofit, while getToken and regist take a full URL on each call. No request is sent until an
 * Observable is subscribed, and each subscription sends its own request.
 */
package com.galrarel.kys.api;

import com.galrarel.kys.db.monitor.dao.Balance;
import com.galrarel.kys.db.monitor.dao.BloodGlucose;
import com.galrarel.kys.db.monitor.dao.BloodPressure;
import com.galrarel.kys.db.monitor.dao.BodyFat;
import com.galrarel.kys.db.monitor.dao.Cholesterol;
import com.galrarel.kys.db.monitor.dao.GripStrength;
import com.galrarel.kys.db.monitor.dao.UricAcid;
import com.galrarel.kys.db.monitor.dao.VitalCapacity;
import com.galrarel.kys.db.monitor.dao.WaistHeight;
import com.galrarel.kys.db.sport.dao.StepBean;
import com.galrarel.kys.db.train.dao.TrainBean;
import com.galrarel.kys.model.AvatarModel;
import com.galrarel.kys.model.BPModel;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.CompetitionBase;
import com.galrarel.kys.model.CompetitionModel;
import com.galrarel.kys.model.ComplianceModel;
import com.galrarel.kys.model.FoodBase;
import com.galrarel.kys.model.FoodModel;
import com.galrarel.kys.model.GripSchemeModel;
import com.galrarel.kys.model.IntakeSchemeModel;
import com.galrarel.kys.model.LatestModel;
import com.galrarel.kys.model.LevelDetail;
import com.galrarel.kys.model.ListModel;
import com.galrarel.kys.model.MealModel;
import com.galrarel.kys.model.MealStatisticModel;
import com.galrarel.kys.model.MedicineModel;
import com.galrarel.kys.model.MedicineSchemeModel;
import com.galrarel.kys.model.MedicineTypeModel;
import com.galrarel.kys.model.NewsBase;
import com.galrarel.kys.model.NewsModel;
import com.galrarel.kys.model.OSBase;
import com.galrarel.kys.model.PageModel;
import com.galrarel.kys.model.ServiceIdModel;
import com.galrarel.kys.model.SportModel;
import com.galrarel.kys.model.SportSchemeModel;
import com.galrarel.kys.model.StampModel;
import com.galrarel.kys.model.TrainModel;
import com.galrarel.kys.model.TrainingSchemeModel;
import com.galrarel.kys.model.UpdateModel;
import com.galrarel.kys.model.UserModel;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    // 登陆
    @FormUrlEncoded
    @POST("login")
    Observable<BaseModel<UserModel>> login(@Field("username") String username,
                                           @Field("pwd") String password,
                                           @Field("login_type") String loginType);


    // 注销
    @FormUrlEncoded
    @POST("logout")
    Observable<BaseModel> logout(@Field("uid") String uid);


    // 获取用户信息
    @GET("get/user/basic")
    Observable<BaseModel<UserModel>> getUserInfo(@Query("uid") String uid);

    // 获取版本信息
    @GET("get/check/version")
    Observable<BaseModel<UpdateModel>> getCheckVersion(@Query("type") String type,
                                                       @Query("device") int device,
                                                       @Query("ver") int ver);

    // 设置用户基本信息
    @FormUrlEncoded
    @POST("set/user/info/mobile")
    Observable<BaseModel> setUserInfoMobile(@Field("uid") String uid, @Field("mobile") String mobile);

    /**
     * Each set/user/info setter posts the uid plus one value, under a field name that differs per
     * endpoint: sex here, value for the birthday, truename for the real name.
     */
    @FormUrlEncoded
    @POST("set/user/info/sex")
    Observable<BaseModel> setUserInfoSex(@Field("uid") String uid,@Field("sex") String sex);

    /**
     * The birthday string is forwarded unchanged, so its format is whatever the caller builds;
     * nothing on this side checks it.
     */
    @FormUrlEncoded
    @POST("set/user/info/birthday")
    Observable<BaseModel> setUserInfoBirthday(@Field("uid") String uid,@Field("value") String value);

    /**
     * The form field is truename even though the Java parameter is called value.
     */
    @FormUrlEncoded
    @POST("set/user/info/truename")
    Observable<BaseModel> setUserInfoTruename(@Field("uid") String uid,@Field("truename") String value);

    @Multipart
    @POST("set/user/info/avatar")
    Observable<BaseModel<AvatarModel>> setUserInfoAvatar(@Part("uid") String uid,@Part("value") String value, @Part MultipartBody.Part file);


    // 首页健身报告
    @GET("api/app/last")
    Observable<BaseModel<LatestModel>> monitorRecent();

    // 检测报告分类
    @GET("api/blood/app")
    Observable<BPModel<BloodPressure>> getBloodDataList(@Query("date") String date);

    /**
     * sugrtype is a boxed Integer, so passing null makes Retrofit leave that query parameter out,
     * while date is always sent; a value of 2 goes out as sugrtype=2.
     */
    @GET("api/sugar/app")
    Observable<ListModel<BloodGlucose>> getSugarDataList(@Query("date") String date, @Query("sugrtype") Integer sugrtype);

    /**
     * The height path returns its readings as WaistHeight records.
     */
    @GET("api/height/app")
    Observable<ListModel<WaistHeight>> getBasicDataList(@Query("date") String date);

    /**
     * Each read in this group takes one date query and returns a list model. Its element type has
     * to fit the server JSON, since Gson maps fields into that class by name.
     */
    @GET("api/body/app")
    Observable<ListModel<BodyFat>> getBodyDataList(@Query("date") String date);

    /**
     * The read path is spelled cholesterin while the entry post below goes to set/cholestero; each
     * path string is sent exactly as written.
     */
    @GET("api/cholesterin/app")
    Observable<ListModel<Cholesterol>> getCholesterolDataList(@Query("date") String date);

    /**
     * Any List-typed field in these responses passes through MyRetrofit's List deserializer. A
     * list sent as an object or string therefore arrives as an empty list instead of failing the
     * Observable.
     */
    @GET("api/uricacid/app")
    Observable<ListModel<UricAcid>> getUricAcidDataList(@Query("date") String date);

    /**
     * Balance readings are read from api/balanced/app, while entries are posted to
     * set/balance/data.
     */
    @GET("api/balanced/app")
    Observable<ListModel<Balance>> getBalanceDataList(@Query("date") String date);

    @GET("api/capacity/app")
    Observable<ListModel<VitalCapacity>> getCapacityDataList(@Query("date") String date);

    /**
     * Grip strength readings come back as GripStrength records; grip plans and grip scoring use
     * separate endpoints further down.
     */
    @GET("api/grip/app")
    Observable<ListModel<GripStrength>> getGripDataList(@Query("date") String date);

    // 检测录入数据
    @FormUrlEncoded
    @POST("set/blood/data")
    Observable<BaseModel> setBloodData(@FieldMap Map<String, String> params);

    /**
     * Map entries become form fields one for one, with keys used verbatim as field names. Retrofit
     * throws when the map, a key or a value is null, so empty entries must be dropped before
     * calling.
     */
    @FormUrlEncoded
    @POST("set/sugr/data")
    Observable<BaseModel> setSugarData(@FieldMap Map<String, String> params);

    /**
     * The keys set/basic/data expects are decided by the server; nothing in this signature checks
     * them.
     */
    @FormUrlEncoded
    @POST("set/basic/data")
    Observable<BaseModel> setBasicData(@FieldMap Map<String, String> params);

    /**
     * Body data is posted as a free map; height and weight are the only measures with typed
     * setters, just below.
     */
    @FormUrlEncoded
    @POST("set/body/data")
    Observable<BaseModel> setBodyData(@FieldMap Map<String, String> params);

    /**
     * The float is turned into text with String.valueOf, so 172.5 is sent as height=172.5 and a
     * whole 170 as height=170.0.
     */
    @FormUrlEncoded
    @POST("set/user/info/height")
    Observable<BaseModel> setBodyHeight(@Field("uid") String uid, @Field("height") float height);

    /**
     * Weight uses the same float text form as height, so 65 goes out as weight=65.0.
     */
    @FormUrlEncoded
    @POST("set/user/info/weight")
    Observable<BaseModel> setBodyWidget(@Field("uid") String uid, @Field("weight") float weight);

    /**
     * These entry posts return only the base wrapper, while setMedicinesDetails also yields a
     * ServiceIdModel for the created plan.
     */
    @FormUrlEncoded
    @POST("set/cholestero")
    Observable<BaseModel> setCholesterolData(@FieldMap Map<String, String> params);

    /**
     * Uric acid entries post to set/uricacid, without the /data suffix that most other entry paths
     * carry.
     */
    @FormUrlEncoded
    @POST("set/uricacid")
    Observable<BaseModel> setUricAcidData(@FieldMap Map<String, String> params);

    /**
     * Balance, capacity and grip entries follow the same map-based pattern as the monitor posts
     * above.
     */
    @FormUrlEncoded
    @POST("set/balance/data")
    Observable<BaseModel> setBalanceData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("set/capacity/data")
    Observable<BaseModel> setCapacityData(@FieldMap Map<String, String> params);

    /**
     * set/grip/data stores a measured grip reading; the scoring call setGripValue posts to
     * set/grip/value instead.
     */
    @FormUrlEncoded
    @POST("set/grip/data")
    Observable<BaseModel> setGripData(@FieldMap Map<String, String> params);


    // 方案添加
    @FormUrlEncoded
    @POST("set/medicines/ditails")
    Observable<BaseModel<ServiceIdModel>> setMedicinesDetails(@FieldMap Map<String, String> params);


    // 方案删除
    @FormUrlEncoded
    @POST("del/medicines/ditails")
    Observable<BaseModel> delMedicinesDetails(@Field("service_id") String service_id);


    // 用药方案列表
    @GET("api/medicines/list")
    Observable<ListModel<MedicineModel>> getFutureMedicinesList();

    // 用药方案列表获取
    @GET("get/medicines/plan/list")
    Observable<PageModel<MedicineSchemeModel>> getMedicinesPlanList(@Query("uid") String uid, @Query("page") int page, @Query("page_size") int size);

    // 用药方案获取
    @GET("get/medicines/plan")
    Observable<BaseModel<MedicineSchemeModel>> getMedicinesPlan(@Query("uid") String uid);


    // 获取运动信息
    @GET("api/sport/app")
    Observable<BaseModel<SportModel>> getSportData(@Query("date_type") int date_type);

    // 设置运动信息
    @FormUrlEncoded
    @POST("set/sport/values")
    Observable<BaseModel> setSportValues(@FieldMap Map<String, String> params);


    // 运动方案列表获取
    @GET("get/sports/plan/list")
    Observable<PageModel<SportSchemeModel>> getSportsPlanList(@Query("uid") String uid, @Query("page") int page, @Query("pageSize") int size);

    // 运动方案获取
    @GET("get/sports/plan")
    Observable<BaseModel<SportSchemeModel>> getSportsPlan(@Query("uid") String uid);


    // 获取用药依从记录
    @GET("get/compliance/list")
    Observable<ListModel<ComplianceModel>> getComplianceList();


    // 获取菜品列表
    @GET("get/foods/list")
    Observable<FoodBase<FoodModel>> getFoodsList(@Query("version_code") int version_code);


    // 提交饮食记录
    @FormUrlEncoded
    @POST("set/vip/eatdata")
    Observable<BaseModel> setVipEatData(@Field("uid") String uid,
                                        @Field("date") String date,
                                        @Field("food_type") String food_type,
                                        @Field("data") String data);

    // 查看饮食记录
    @GET("api/meal/query")
    Observable<BaseModel<MealModel>> mealQuery(@Query("date") String date);

    // 饮食记录 - 获取当月的每日数据汇总
    @GET("api/meal/month")
    Observable<BaseModel<MealStatisticModel>> mealQueryMonth(@Query("date") String date);


    //饮食方案获取
    @GET("get/food/plan")
    Observable<BaseModel<IntakeSchemeModel>> getFoodPlan(@Query("uid") String uid);

    //饮食方案列表
    @GET("get/food/plan/list")
    Observable<PageModel<IntakeSchemeModel>> getFoodPlanList(@Query("uid") String uid, @Query("page") int page, @Query("pageSize") int size);


    // 修改密码
    @FormUrlEncoded
    @POST("set/vip/passwd")
    Observable<BaseModel> setVipPasswd(@Field("uid") String uid,
                                       @Field("new_passwd") String new_passwd,
                                       @Field("primitive_passwd") String primitive_passwd);

    // 意见反馈
    @FormUrlEncoded
    @POST("set/feedback")
    Observable<BaseModel> setFeedback(@Field("uid") String uid, @Field("content") String content);


    // 获取排行榜(新)
    @GET("get/ranking/new")
    Observable<CompetitionBase<CompetitionModel>> getRankingListNew(@Query("uid") String uid,
                                                                    @Query("user_type") String userType);

    // 获取排行榜
    @GET("get/ranking/list")
    Observable<CompetitionBase<CompetitionModel>> getRankingList(@Query("uid") String uid,
                                                                 @Query("type") String type,
                                                                 @Query("user_type") String userType);

    // 获取排行详情
    @GET("get/ranking/ditails")
    Observable<BaseModel<CompetitionModel.RankingDetails>> getRankingDetails(@Query("uid") String uid,
                                                                             @Query("type") String type,
                                                                             @Query("user_type") String userType);

    // 比赛设置(点赞)
    @FormUrlEncoded
    @POST("set/like/option")
    Observable<BaseModel> setLikeOption(@Field("uid") String uid,
                                        @Field("bid") String type,
                                        @Field("opt") int userType);



    // 获取资讯列表
    @GET("get/article/list")
    Observable<NewsBase<NewsModel>> getArticleList(@Query("page") int page,
                                                   @Query("pageSize") int pageSize);


    // 获取下位机Token
    @FormUrlEncoded
    @POST
    Observable<OSBase> getToken(@Url String url, @Field("openId") String openId,
                                @Field("apiKey") String apiKey,
                                @Field("secretKey") String secretKey);

    // 平台注册
    @FormUrlEncoded
    @POST
    Observable<OSBase> regist(@Url String url, @Field("sole") String sole,
                              @Field("apiKey") String apiKey,
                              @Field("secretKey") String secretKey);


    // 同步运动步数
    @GET("api/sports/synchro")
    Observable<ListModel<StepBean>> syncSportData(@Query("stamp") String time_stamp);

    // 同步训练数据
    @GET("api/trans/synchro")
    Observable<ListModel<TrainBean>> syncTrainingData(@Query("stamp") String time_stamp);

    // 获取训练数据
    @GET("api/trans/app")
    Observable<BaseModel<TrainModel>> getTrainingData(@Query("date_type") int date_type);

    /**
     * Training plan pages send the size as page_size, as the medicine plan list does, while the
     * sport and food plan lists send pageSize. The key must stay spelled as each endpoint reads
     * it.
     */
    @GET("get/training/plan/list")
    Observable<PageModel<TrainingSchemeModel>> getTrainingPlanList(@Query("uid") String uid,
                                                                   @Query("page") int page,
                                                                   @Query("page_size") int page_size);

    /**
     * Takes only the uid and returns one TrainingSchemeModel rather than a page.
     */
    @GET("get/training/plan")
    Observable<BaseModel<TrainingSchemeModel>> getTrainingPlan(@Query("uid") String uid);

    /**
     * Grip plan pages also send page and page_size as query keys.
     */
    @GET("get/grip/plan/list")
    Observable<PageModel<GripSchemeModel>> getGripPlanList(@Query("uid") String uid,
                                                           @Query("page") int page,
                                                           @Query("page_size") int page_size);

    @GET("get/grip/plan")
    Observable<BaseModel<GripSchemeModel>> getGripPlan(@Query("uid") String uid);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segments of the base URL. The other relative paths are appended after that base path.
     */
    @FormUrlEncoded
    @POST("/api/suibian/trans")
    Observable<BaseModel> suibianTrans(@Field("trans_type") int trans_type,
                                       @Field("openid") String openid);

    // 获取各种练级的总次数和总卡路里
    @GET("api/level/app")
    Observable<BaseModel<LevelDetail>> getLevelInfo();

    // 查询药品类型
    @GET("api/drug/name/detail")
    Observable<ListModel<MedicineTypeModel>> getMedicineTypeList();


    // 哑铃触发加积分
    @FormUrlEncoded
    @POST("set/dumbbell/value")
    Observable<BaseModel<StampModel>> setDumbbellValue(@Field("uid") String uid,
                                              @Field("date") String date,
                                              @Field("times") int times,
                                              @Field("kcal") float kcal);
    // 拉力器触发加积分
    @FormUrlEncoded
    @POST("set/grip/value")
    Observable<BaseModel<StampModel>> setGripValue(@Field("uid") String uid,
                                              @Field("date") String date,
                                              @Field("times") int times,
                                              @Field("kcal") float kcal);

    /**
     * 运动机提交运动数据  时适用
     */
    @FormUrlEncoded
    @POST("set/sport/values")
    Observable<BaseModel<StampModel>> uploadSportOneRecord(@Field("uid") String uid,
                                                           @Field("date") String date,
                                                           @Field("all_kcal") Float all_kcal,
                                                           @Field("is_valid") Integer is_valid,
                                                           @Field("count") Integer count,
                                                           @Field("use_times") Integer use_times,
                                                           @Field("distance") Float distance
                                                           );
}
