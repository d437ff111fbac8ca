/*
 * Keeps the signed-in user's profile in one in-memory UserModel, loaded on first use from a JSON
 * string stored under the key user_info in a DataKeeper named login. Static getters read fields
 * from that shared model through the Manager singleton, so the first call with a non-null context
 * creates it and later calls reuse it whatever context they pass. Writes go through a Builder,
 * which changes the same model object in place and saves it as JSON only when build is called.
 * clear wipes the stored string and drops the singleton, so the next access starts from an empty
 * model.
 */
package com.galrarel.kys;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galrarel.common.utils.DataKeeper;
import com.galrarel.kys.api.ServerConfig;
import com.galrarel.kys.model.UserModel;
import com.galrarel.kys.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class UserInfo {

    /**
     * Throws so the class is used only through its static methods.
     */
    private UserInfo() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The empty string is written first and then the singleton is nulled, so the next getInstance
     * reloads, finds nothing stored and starts with a fresh empty UserModel.
     */
    public static void clear(Context context) {
        Manager.getInstance(context).clear();
        Manager.destroyInstance();
    }

    public static String getUid(Context context) {
        return Manager.getInstance(context).userModel.getUid();
    }

    public static int getLevel(Context context) {
        return Manager.getInstance(context).userModel.getLevel();
    }

    public static String getAvatar(Context context) {
        // The stored avatar value is joined directly after whatever ServerConfig.url returns, with
        // no separator added.
        return ServerConfig.url("http://api.example:9928") + Manager.getInstance(context).userModel.getAvatar();
    }

    public static String getName(Context context) {
        return Manager.getInstance(context).userModel.getName();
    }

    public static int getGender(Context context) {
        return Manager.getInstance(context).userModel.getGender();
    }

    /**
     * Counts only the difference in calendar years, so a birthday still to come later this year
     * does not lower the result; for example, born in year Y with today in year Y+30 gives 30 on
     * either side of the anniversary. A null or empty birthday gives 0, and a birthday after the
     * current moment also gives 0.
     */
    public static int getAge(Context context) {
        Calendar birthDay = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        int age = 0;
        String birthday = UserInfo.getBirthday(context);
        if (!TextUtils.isEmpty(birthday)) {
            today.setTime(new Date());
            // A midnight time part is appended before the string is parsed with
            // DateUtils.stringToDate.
            birthDay.setTime(DateUtils.stringToDate(birthday + " 00:00:00"));
            if(birthDay.after(today)) return 0;
            age = today.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
        }
        return age;
    }

    public static String getBirthday(Context context) {
        return Manager.getInstance(context).userModel.getBirthday();
    }

    public static String getGroupName(Context context) {
        return Manager.getInstance(context).userModel.getGroupName();
    }

    public static String getMobile(Context context) {
        return Manager.getInstance(context).userModel.getMobile();
    }

    public static float getHeight(Context context) {
        return Manager.getInstance(context).userModel.getHeight();
    }

    public static float getWeight(Context context) {
        return Manager.getInstance(context).userModel.getWeight();
    }

    /**
     * Reads the same height field as getHeight; setUserHeight also writes that field.
     */
    public static float getUserHeight(Context context) {
        return Manager.getInstance(context).userModel.getHeight();
    }

    public static float getUserWeight(Context context) {
        return Manager.getInstance(context).userModel.getWeight();
    }

    /**
     * Copies every field of newUserModel into the cached model and saves it. setUserHeight and
     * setUserWeight write the same fields as setHeight and setWeight and run later in the chain,
     * so the stored height and weight end up as getNewHeight and getNewWeight, not getHeight and
     * getWeight.
     */
    public static void update(Context context, UserModel newUserModel) {
        Builder builder = update(context);
        builder.setUid(newUserModel.getUid())
                .setName(newUserModel.getName())
                .setGender(newUserModel.getGender())
                .setLevel(newUserModel.getLevel())
                .setAvatar(newUserModel.getAvatar())
                .setMobile(newUserModel.getMobile())
                .setEmail(newUserModel.getEmail())
                .setBirthday(newUserModel.getBirthday())
                .setGroupName(newUserModel.getGroupName())
                .setHeight(newUserModel.getHeight())
                .setWeight(newUserModel.getWeight())
                .setUserHeight(newUserModel.getNewHeight())
                .setUserWeight(newUserModel.getNewWeight())
                .build();
    }

    /**
     * Changes made through the returned Builder show up in the getters at once, but reach storage
     * only after build.
     */
    public static Builder update(Context context) {
        return new Builder(Manager.getInstance(context));
    }

    private static class Manager {

        /**
         * Shared by every UserInfo call; null until the first getInstance and again after
         * destroyInstance.
         */
        static Manager instance = null;

        /**
         * Double-checked creation: the lock is taken only while instance is null, and the context
         * is used only on that first creation.
         */
        static Manager getInstance(Context context) {
            if (instance == null) {
                synchronized (Manager.class) {
                    if (instance == null) {
                        instance = new Manager(context);
                    }
                }
            }

            return instance;
        }

        static void destroyInstance() {
            instance = null;
        }

        DataKeeper keeper;

        UserModel userModel;

        Manager(Context context) {
            init(context);
        }

        /**
         * The application context is kept rather than the caller's context, so the singleton does
         * not keep a reference to an activity. A stored string that Gson cannot parse makes
         * fromJson throw, and that exception comes out of getInstance.
         */
        void init(Context context) {
            if (context == null) {
                throw new NullPointerException();
            }

            keeper = new DataKeeper(context.getApplicationContext(), "login");

            userModel = loadInfo();
            // When nothing is stored, an empty model is used, so the getters always have a
            // non-null model to read.
            if (userModel == null) {
                userModel = new UserModel();
            }
        }

        UserModel loadInfo() {
            String userInfo = keeper.getString("user_info", "");
            if (!TextUtils.isEmpty(userInfo)) {
                return new Gson().fromJson(userInfo, UserModel.class);
            } else {
                return null;
            }
        }

        void saveInfo() {
            keeper.putString("user_info", new Gson().toJson(userModel));
        }

        /**
         * Only the stored copy is blanked; the in-memory model keeps its values until
         * destroyInstance runs, as UserInfo.clear does next.
         */
        void clear() {
            keeper.putString("user_info", "");
        }
    }

    public static class Builder {

        /**
         * The Builder shares the manager's model rather than copying it, so each setter changes
         * what the getters return straight away.
         */
        private final Manager manager;

        private final UserModel userModel;

        public Builder(Manager manager) {
            this.manager = manager;
            this.userModel = manager.userModel;
        }

        public Builder setUid(String uid) {
            userModel.setUid(uid);
            return this;
        }

        public Builder setName(String name) {
            userModel.setName(name);
            return this;
        }

        public Builder setGender(int gender) {
            userModel.setGender(gender);
            return this;
        }

        public Builder setLevel(int level) {
            userModel.setLevel(level);
            return this;
        }

        public Builder setAvatar(String avatar) {
            userModel.setAvatar(avatar);
            return this;
        }

        public Builder setMobile(String mobile) {
            userModel.setMobile(mobile);
            return this;
        }

        public Builder setEmail(String email) {
            userModel.setEmail(email);
            return this;
        }

        public Builder setBirthday(String birthday) {
            userModel.setBirthday(birthday);
            return this;
        }

        public Builder setGroupName(String groupName) {
            userModel.setGroupName(groupName);
            return this;
        }

        public Builder setHeight(float height) {
            userModel.setHeight(height);
            return this;
        }

        public Builder setWeight(float weight) {
            userModel.setWeight(weight);
            return this;
        }

        /**
         * Writes the height field, the same one setHeight writes.
         */
        public Builder setUserHeight(float height) {
            userModel.setHeight(height);
            return this;
        }

        public Builder setUserWeight(float weight) {
            userModel.setWeight(weight);
            return this;
        }

        /**
         * Saves the whole current model as JSON, including changes made earlier by other Builders
         * whose build was never called.
         */
        public void build() {
            manager.saveInfo();
        }
    }
}
