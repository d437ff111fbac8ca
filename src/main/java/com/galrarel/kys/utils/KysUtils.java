/*
 * Static health helpers: calorie formulas for step data and personal targets, plus range checks
 * for user-entered vital and body measurements. The calorie pieces chain together: calKcalIn2s
 * uses calDistanceIn2s, isValidKcal(gender, weight, kcal) compares against getMinValidKcal and
 * getMaxValidKcal, calDailyStandardKcal scales calBasalMetabolism, and calValidTotalKcal scales
 * calTargetTotalKcal. Each string check follows one pattern: empty input fails, the text is parsed
 * with Float.valueOf, a parse exception is caught and fails, and otherwise an inclusive range
 * decides. No state is kept, so calls may come in any order.
 */
package com.galrarel.kys.utils;

import android.content.Context;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.db.sport.dao.StepBean;

public class KysUtils {

    /**
     * Reads the local_version string resource, which must hold integer text for Integer.valueOf,
     * and returns true only when that value is above zero; a null context returns false before any
     * lookup.
     */
    public static boolean isLocalVersion(Context context) {
        if (context == null) {
            return false;
        }
        int localVersion = Integer.valueOf(context.getResources().getString(R.string.local_version));
        return (localVersion > 0);
    }

    /**
     * 判断是否是有效的卡路里
     * @param bean 卡路里bean
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidKcal(StepBean bean) {
        // Both null checks must come before the comparison, because the getter returns a boxed
        // value and a null would fail when unboxed for the > 0 test; zero or negative counts as
        // invalid.
        return (bean != null && bean.getValidKcal() != null && bean.getValidKcal() > 0);
    }

    /**
     * 计算2秒钟运动的卡路里消耗
     * @param num 步数
     * @param speed 速度
     * @param kcalPerMeter 千米卡路里
     * @return 卡路里
     */
    public static float calKcalIn2s(int num, float speed, float kcalPerMeter) {
        // 先计算距离
        float distanceIn2s = calDistanceIn2s(num, speed);
        // 计算卡路里
        float kcal = (float) (distanceIn2s * 4.5f * num / 2.0f * kcalPerMeter / 1800);
        // Worked example: num 7 and speed 100 give a distance of 1 from calDistanceIn2s, so kcal =
        // 1 × 4.5 × 7 / 2 × kcalPerMeter / 1800, about 0.00875 when kcalPerMeter is 1. Any num
        // outside 1 to 8 yields distance 0 and therefore 0 kcal.
        return kcal;
    }
    
    /**
     * 判断卡路里是否有效
     * @param gender 性别
     * @param weight 体重
     * @param kcal 卡路里
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidKcal(int gender, float weight, float kcal) {
        // 验证卡路里是否在有效范围内
        float minKcal = getMinValidKcal(gender, weight);
        // Both bounds depend on gender: for 0 and 1 they are weight-based, and any other gender
        // makes both 0, so only a kcal of exactly 0 passes. Example: gender 0 and weight 60 give
        // min 4.51 and max 10.5, both inclusive.
        float maxKcal = getMaxValidKcal(gender, weight);
        return (kcal >= minKcal && kcal <= maxKcal);
    }

    /**
     * 基础代谢值计算
     * @param age 年龄
     * @param gender 性别
     * @param height 身高
     * @param weight 体重
     * @return 基础代谢值
     */
    public static float calBasalMetabolism(int age, int gender, float height, float weight) {
        // Stays 0 when gender is neither 0 nor 1, so an unknown gender yields 0.
        float bmr = 0;
        if (gender == 0||gender==0) {// 男
            // Computed in double, then cast. Example: age 30, height 170, weight 70 give 66 + 959
            // + 850 − 204 = 1671.
            bmr = (float) (66 + 13.7 * weight + 5 * height - 6.8 * age);
        } else if (gender == 1) {// 女
            // Example: age 30, height 160, weight 55 give 655 + 528 + 272 − 141 = 1314.
            bmr = (float) (655 + 9.6 * weight + 1.7 * height - 4.7 * age);
        }
        // Logs every input with the result on each call, including the 0 case.
        LogUtils.i("age=" + age + ", gender=" + gender + ", h=" + height + ", w=" + weight + ", kcal=" + bmr);
        return bmr;
    }

    /**
     * 每日标准卡路里
     * @param age 年龄
     * @param gender 性别
     * @param height 身高
     * @param weight 体重
     * @return 卡路里
     */
    public static float calDailyStandardKcal(int age, int gender, float height, float weight) {
        // Scales the basal value by 1.3, so a basal 1671 becomes about 2172.3; an unknown gender
        // passes its 0 through.
        return calBasalMetabolism(age, gender, height, weight) * 1.3f;
    }

    /**
     * 每日有效运动卡路里
     * @param gender 性别
     * @param weight 体重
     * @return 卡路里
     */
    public static float calValidTotalKcal(int gender, float weight) {
        float kcal = calTargetTotalKcal(gender, weight);
        // Takes 66 percent of the target total: gender 0 at weight 60 gives 288 × 0.66 = 190.08.
        return  kcal * 0.66f;
    }

    /**
     * 血压是否有效
     * @param sys 高压
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidSys(String sys) {
        // Starts valid and is cleared on empty text, a parse failure or an out-of-range value.
        boolean isOk = true;
        if (StringUtils.isEmpty(sys)) {
            isOk = false;
        } else {
            try {
                // Float.valueOf throws NumberFormatException on non-numeric text, which the catch
                // turns into false. intValue truncates toward zero before the 50 to 300 check from
                // getMinSys and getMaxSys, so "49.9" becomes 49 and fails while "300.9" becomes
                // 300 and passes.
                int sysI = Float.valueOf(sys).intValue();
                if (sysI < getMinSys() || sysI > getMaxSys()) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 血压是否有效
     * @param dia 低压
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidDia(String dia) {
        boolean isOk = true;
        if (StringUtils.isEmpty(dia)) {
            isOk = false;
        } else {
            try {
                // Same truncate-then-compare rule as the systolic check, against 30 to 200 from
                // getMinDia and getMaxDia; "29.5" truncates to 29 and fails.
                int diaI = Float.valueOf(dia).intValue();
                if (diaI < getMinDia() || diaI > getMaxDia()) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 脉搏是否有效
     * @param pul 脉搏
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidPul(String pul) {
        boolean isOk = true;
        if (StringUtils.isEmpty(pul)) {
            isOk = false;
        } else {
            try {
                int pulI = Float.valueOf(pul).intValue();
                // Pulse bounds are written inline and are inclusive after truncation, so "200.7"
                // passes as 200 and "34.9" fails as 34.
                if (pulI < 35 || pulI > 200) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 血糖是否有效
     * @param glucose 血糖
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidBloodGlucose(String glucose) {
        boolean isOk = true;
        if (StringUtils.isEmpty(glucose)) {
            isOk = false;
        } else {
            try {
                float glucoseF = Float.valueOf(glucose);
                // Compared as a float without truncation against 2.0 to 30.0 from getMinGlucose
                // and getMaxGlucose. The negated form also rejects "NaN", which Float.valueOf
                // accepts but which fails every comparison.
                if (!(glucoseF >= getMinGlucose() && glucoseF <= getMaxGlucose())) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 体重是否有效
     * @param weight 体重
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidWeightValue(String weight) {
        boolean isOk = true;
        if (StringUtils.isEmpty(weight)) {
            isOk = false;
        } else {
            try {
                float weightF = Float.valueOf(weight);
                // Inclusive 30 to 200; the negated form rejects NaN, and "Infinity" fails the
                // upper bound.
                if (!(weightF >= 30 && weightF <= 200)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * bmi是否有效
     * @param value bmi
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidBmiValue(String value) {
        boolean isOk = true;
        if (StringUtils.isEmpty(value)) {
            isOk = false;
        } else {
            try {
                float valF = Float.valueOf(value);
                // Inclusive 10 to 50; the 22.86 that calBmi gives for 70 and 175 passes.
                if (!(valF >= 10 && valF <= 50)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 脂肪是否有效
     * @param value 脂肪
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidFatValue(String value) {
        boolean isOk = true;
        if (StringUtils.isEmpty(value)) {
            isOk = false;
        } else {
            try {
                float valF = Float.valueOf(value);
                // Inclusive 3 to 80, the same range used for muscle.
                if (!(valF >= 3 && valF <= 80)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 内脏脂肪是否有效
     * @param value 内脏脂肪
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidViscusValue(String value) {
        boolean isOk = true;
        if (StringUtils.isEmpty(value)) {
            isOk = false;
        } else {
            try {
                float valF = Float.valueOf(value);
                // Inclusive 1 to 50, so "0.5" fails.
                if (!(valF >= 1 && valF <= 50)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 肌肉是否有效
     * @param value 肌肉
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidMuscleValue(String value) {
        boolean isOk = true;
        if (StringUtils.isEmpty(value)) {
            isOk = false;
        } else {
            try {
                float valF = Float.valueOf(value);
                if (!(valF >= 3 && valF <= 80)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 骨量是否有效
     * @param value 骨量
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidBoneValue(String value) {
        boolean isOk = true;
        if (StringUtils.isEmpty(value)) {
            isOk = false;
        } else {
            try {
                float valF = Float.valueOf(value);
                // Inclusive 1 to 20.
                if (!(valF >= 1 && valF <= 20)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 水分是否有效
     * @param value 水分
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidWaterValue(String value) {
        boolean isOk = true;
        if (StringUtils.isEmpty(value)) {
            isOk = false;
        } else {
            try {
                float valF = Float.valueOf(value);
                // Inclusive 10 to 80.
                if (!(valF >= 10 && valF <= 80)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 基础代谢是否有效
     * @param value 基础代谢
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidMetabolizeValue(String value) {
        boolean isOk = true;
        if (StringUtils.isEmpty(value)) {
            isOk = false;
        } else {
            try {
                float valF = Float.valueOf(value);
                // Inclusive 500 to 3000; a basal value of 1671 from calBasalMetabolism passes.
                if (!(valF >= 500 && valF <= 3000)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 身高是否有效
     * @param height 身高
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidHeightValue(String height) {
        boolean isOk = true;
        if (StringUtils.isEmpty(height)) {
            isOk = false;
        } else {
            try {
                float heightF = Float.valueOf(height);
                // Inclusive 80 to 250.
                if (!(heightF >= 80 && heightF <= 250)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 腰围是否有效
     * @param waist 腰围
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidWaistValue(String waist) {
        boolean isOk = true;
        if (StringUtils.isEmpty(waist)) {
            isOk = false;
        } else {
            try {
                float waistF = Float.valueOf(waist);
                // Inclusive 30 to 250.
                if (!(waistF >= 30 && waistF <= 250)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 握力是否有效
     * @param grip 握力
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidGripValue(String grip) {
        boolean isOk = true;
        if (StringUtils.isEmpty(grip)) {
            isOk = false;
        } else {
            try {
                float gripF = Float.valueOf(grip);
                // Inclusive 1 to 100.
                if (!(gripF >= 1 && gripF <= 100)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 肺活量是否有效
     * @param vital 肺活量
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidVitalValue(String vital) {
        boolean isOk = true;
        if (StringUtils.isEmpty(vital)) {
            isOk = false;
        } else {
            try {
                float vitalF = Float.valueOf(vital);
                // Inclusive 100 to 8000.
                if (!(vitalF >= 100 && vitalF <= 8000)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 平衡稳定度是否有效
     * @param balance 平衡稳定度
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidBalanceValue(String balance) {
        boolean isOk = true;
        if (StringUtils.isEmpty(balance)) {
            isOk = false;
        } else {
            try {
                float balanceF = Float.valueOf(balance);
                // Inclusive 1 to 3000.
                if (!(balanceF >= 1 && balanceF <= 3000)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 尿酸是否有效
     * @param uricAcid 尿酸
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidUricAcidValue(String uricAcid) {
        boolean isOk = true;
        if (StringUtils.isEmpty(uricAcid)) {
            isOk = false;
        } else {
            try {
                float uricAcidF = Float.valueOf(uricAcid);
                // Inclusive 0.1 to 1. The text "0.1" parses to the same float as the literal 0.1f,
                // so it passes at the lower edge.
                if (!(uricAcidF >= 0.1f && uricAcidF <= 1)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 胆固醇是否有效
     * @param cholesterol 胆固醇
     * @return {@link true}有效，{@link false}无效
     */
    public static boolean isValidCholesterolValue(String cholesterol) {
        boolean isOk = true;
        if (StringUtils.isEmpty(cholesterol)) {
            isOk = false;
        } else {
            try {
                float cholesterolF = Float.valueOf(cholesterol);
                // Inclusive 0 to 20, so zero is accepted and any negative value fails.
                if (!(cholesterolF >= 0 && cholesterolF <= 20)) {
                    isOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * 计算BMI系数
     * @param weight 体重
     * @param height 身高
     * @return BMI
     */
    public static float calBmi(float weight, float height) {
        // Height is divided by 100 into metres before squaring: 70 and 175 give 70 / (1.75 × 1.75)
        // ≈ 22.86. A height of 0 divides by zero in float arithmetic and yields Infinity or NaN
        // instead of throwing.
        float heightM = height / 100.0f;
        return weight / (heightM * heightM);
    }

    /**
     * 计算碳水化合物热量比
     * @param carbs 碳水
     * @param totalKcal 总热量
     * @return 碳水化合物热量比
     */
    public static float calCarbohydrateRate(float carbs, float totalKcal) {
        // Multiplies by 4 kcal per unit of carbohydrate and divides by the total, giving a
        // fraction rather than a percentage: 50 and 2000 give 0.1. A zero total gives Infinity or
        // NaN.
        return carbs * 4 / totalKcal;
    }

    /**
     * 计算脂肪热量比
     * @param fat 脂肪
     * @param totalKcal 总热量
     * @return 脂肪热量比
     */
    public static float calFatRate(float fat, float totalKcal) {
        // Uses 9 per unit of fat: 20 and 2000 give 0.09.
        return fat * 9 / totalKcal;
    }

    /**
     * 计算蛋白质热量比
     * @param protein 蛋白质
     * @param totalKcal 总热量
     * @return 蛋白质热量比
     */
    public static float calProteinRate(float protein, float totalKcal) {
        // Same factor of 4 as carbohydrate: 75 and 2000 give 0.15.
        return protein * 4 / totalKcal;
    }

    /**
     * 获取最大低压
     * @return 最大低压
     */
    public static int getMaxDia() {
        // The diastolic bounds (30 to 200) and systolic bounds (50 to 300) are read in this class
        // only by isValidDia and isValidSys.
        return 200;
    }

    /**
     * 获取最大血糖
     * @return 最大血糖
     */
    public static float getMaxGlucose() {
        return 30.0f;
    }

    /**
     * 最大血压
     * @return 最大血压
     */
    public static int getMaxSys() {
        return 300;
    }

    /**
     * 获取最大有效卡路里
     * @param gender 性别
     * @param weight 体重
     * @return 最大卡路里
     */
    public static float getMaxValidKcal(int gender, float weight) {
        if (gender == 0) {
            // Gender 0 example: weight 60 gives 6 × 0.9 × 2 − 0.3 = 10.5.
            return  ((weight / 10 * 0.9f) * 2) - 0.3f;
        } else if (gender == 1) {
            // Gender 1 takes 90 percent of the same expression, so weight 60 gives 9.45.
            return ((weight / 10 * 0.9f) * 2 - 0.3f) * 0.9f;
        }
        return 0;
    }

    /**
     * 获取最小低压
     * @return 最小低压
     */
    public static int getMinDia() {
        return 30;
    }

    /**
     * 获取最小血糖
     * @return 最小血糖
     */
    public static float getMinGlucose() {
        return 2.0f;
    }

    /**
     * 最小血压
     * @return 最小血压
     */
    public static int getMinSys() {
        return 50;
    }

    /**
     * 获取最小有效卡路里
     * @param gender 性别
     * @param weight 体重
     * @return 最小卡路里
     */
    public static float getMinValidKcal(int gender, float weight) {
        if (gender == 0) {
            // Gender 0 example: weight 60 gives 6 × 0.75 + 0.01 = 4.51; gender 1 scales this to
            // about 4.059.
            return (weight / 10) * 0.75f + 0.01f;
        } else if (gender == 1) {
            return ((weight / 10) * 0.75f + 0.01f) * 0.9f;
        }
        return 0;
    }

    /**
     * 根据步数得到星数
     * @param step 步数
     * @return 星数
     */
    public static float getStarCount(int step) {
        // Bands include their lower bound and exclude their upper bound: 1500 gives 0.5, 2999
        // still gives 0.5, and 8600 gives 2.5.
        if (step >= 1500 && step < 3000) {
            return 0.5f;
        } else if (step >= 3000 && step < 5000) {
            return 1.0f;
        } else if (step >= 5000 && step < 7000) {
            return 1.5f;
        } else if (step >= 7000 && step < 8500) {
            return 2.0f;
        } else if (step >= 8500 && step < 10000) {
            return 2.5f;
        } else if (step >= 10000) {
            return 3.0f;
        }
        else {
            // Anything below 1500, including negative counts, earns no star.
            return 0;
        }
    }

    /**
     * 计算两秒钟内运动的距离
     * @param num 步数
     * @param speed 速度
     * @return 米
     */
    public static float calDistanceIn2s(int num, float speed) {
        float mileage = 0;
        // Each step count in the window picks a divisor or multiplier for speed, and 1 and 2 share
        // the same factor. Counts of 0, negative counts and counts above 8 fall to default and
        // leave mileage at 0.
        switch (num) {
            case 1:
            case 2:
                mileage = speed / 5.0f;
                break;
            case 3:
                mileage = speed / 4.0f;
                break;
            case 4:
                mileage = speed / 3.0f;
                break;
            case 5:
                mileage = speed / 2.0f;
                break;
            case 6:
                mileage = speed / 1.2f;
                break;
            case 7:
                mileage = speed;
                break;
            case 8:
                mileage = speed * 1.2f;
                break;
            default:
                break;
        }

        // Every case is divided by 100: num 4 and speed 150 give 150 / 3 / 100 = 0.5.
        mileage = mileage / 100;

        return mileage;
    }

    /**
     * 目标运动卡路里
     * @param gender 性别
     * @param weight 体重
     * @return 卡路里
     */
    public static float calTargetTotalKcal(int gender, float weight) {
        // True for any gender other than 0, so 1 and every unknown value get the 0.9 factor,
        // unlike the min and max kcal methods, which return 0 for unknown genders. Example: weight
        // 60 gives 259.2 here and 288 for gender 0.
        if (gender != 0 && gender != 0) {
            return weight * 24f * 0.2f * 0.9f;
        }
        return weight * 24f * 0.2f;
    }
}
