/*
 * Shows the signed-in user's profile (avatar, name, sex, birthday, height, weight, mobile) read
 * from UserInfo and routes each tap to an edit path. Name, birthday, height, weight and mobile
 * open MyFileEditActivity under request code 1, and onActivityResult writes the returned value to
 * UserInfo and to the matching label. Sex is picked in a dialog, saved locally, then sent to the
 * server. The avatar goes through an album pick, then a system crop under request code 888 into
 * avatarUri, then a multipart upload whose returned URL is stored and shown.
 */
package com.galrarel.kys.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galrarel.common.ui.TitleBar;
import com.galrarel.common.utils.FileUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.RxBaseActivity;
import com.galrarel.kys.ui.widget.roundImage.RoundedImageView;
import com.galrarel.kys.utils.ImageUtils;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.api.widget.Widget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @Description: 我的档案
 */
public class MyFileActivity extends RxBaseActivity implements View.OnClickListener {

    /**
     * Application context taken in onCreate. Every UserInfo read and write, toast and image load
     * in this class uses it, so it must be set before initView runs.
     */
    private Context context;
    /**
     * File-scheme Uri of the crop destination. cropAvatar sets it before the crop screen starts,
     * and onActivityResult reads it back for request code 888. It stays a file Uri even on API
     * 24+, where only the copy handed to the crop app is a content Uri.
     */
    private Uri avatarUri;

    @BindView(R.id.iv_user_avatar)
    RoundedImageView ivUserAvatar;

    @BindView(R.id.ll_user_name)
    LinearLayout llUserName;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;

    @BindView(R.id.ll_user_sex)
    LinearLayout llUserSex;
    @BindView(R.id.tv_user_sex)
    TextView tvUserSex;

    @BindView(R.id.ll_user_birthday)
    LinearLayout llUserBirthday;
    @BindView(R.id.tv_user_birthday)
    TextView tvUserBirthday;

    @BindView(R.id.ll_user_height)
    LinearLayout llUserHeight;
    @BindView(R.id.tv_user_height)
    TextView tvUserHeight;

    @BindView(R.id.ll_user_weight)
    LinearLayout llUserWeight;
    @BindView(R.id.tv_user_weight)
    TextView tvUserWeight;

    @BindView(R.id.ll_user_mobile)
    LinearLayout llUserMobile;
    @BindView(R.id.tv_user_mobile)
    TextView tvUserMobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_file);
        // Binding must follow setContentView so the annotated views exist, and initView fills
        // those views, so it has to come after both.
        ButterKnife.bind(this);

        context = getApplicationContext();
        initView();
    }


    private void initView() {
        initTitle();
        setupPage();
    }

    private void initTitle() {
        TitleBar titleBar = setupTitleBar(null);
        titleBar.showBack(R.drawable.ic_back);
        titleBar.showTitle(R.string.title_my_file, true);
    }

    //加载本地信息
    private void setupPage() {
        setupAvatar(UserInfo.getAvatar(context));
        tvUserName.setText(UserInfo.getName(context));
        // Gender code 0 maps to the male label, 1 to female and any other value to the secret
        // label; for example, a stored 2 shows the secret string.
        int userSexResId = UserInfo.getGender(context) == 0 ? R.string.text_user_sex_man :
                UserInfo.getGender(context) == 1 ?
                        R.string.text_user_sex_woman : R.string.text_user_sex_secret;
        tvUserSex.setText(userSexResId);  //0：男 1：女 2:保密
        tvUserBirthday.setText(UserInfo.getBirthday(context));
        tvUserHeight.setText(UserInfo.getUserHeight(context) + "cm");
        tvUserWeight.setText(UserInfo.getUserWeight(context) + "kg");
        tvUserMobile.setText(UserInfo.getMobile(context));
    }

    private void setupAvatar(String userIcon) {
        ImageUtils.setAvatar(context, userIcon, ivUserAvatar);
    }

    @OnClick({R.id.ll_user_name, R.id.ll_user_sex, R.id.ll_user_birthday,
            R.id.iv_user_avatar, R.id.ll_user_height, R.id.ll_user_weight, R.id.ll_user_mobile})
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_user_name://修改姓名
                intent = new Intent(MyFileActivity.this, MyFileEditActivity.class);
                intent.putExtra("alter_type", MyFileEditActivity.ALTER_NAME);
                // Name and mobile are seeded from the label text, while birthday, height and
                // weight come straight from UserInfo; alter_type tells the editor and
                // onActivityResult which field is changing.
                intent.putExtra("user_name", tvUserName.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_user_birthday://修改生日
                intent = new Intent(MyFileActivity.this, MyFileEditActivity.class);
                intent.putExtra("alter_type", MyFileEditActivity.ALTER_BIRTHDAY);
                intent.putExtra("user_birthday", UserInfo.getBirthday(context));
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_user_sex://修改性别
                showSexChoiceDialog();
                break;
            case R.id.iv_user_avatar:
                selectAvatar();
                break;
            case R.id.ll_user_height://修改身高
                intent = new Intent(MyFileActivity.this, MyFileEditActivity.class);
                intent.putExtra("alter_type", MyFileEditActivity.ALTER_HEIGHT);
                intent.putExtra("user_height", UserInfo.getUserHeight(context));
                startActivityForResult(intent, 1);
                break;

            case R.id.ll_user_weight://修改体重
                intent = new Intent(MyFileActivity.this, MyFileEditActivity.class);
                intent.putExtra("alter_type", MyFileEditActivity.ALTER_WEIGHT);
                intent.putExtra("user_weight", UserInfo.getUserWeight(context));
                startActivityForResult(intent, 1);
                break;

            case R.id.ll_user_mobile://修改手机号
                intent = new Intent(MyFileActivity.this, MyFileEditActivity.class);
                intent.putExtra("alter_type", MyFileEditActivity.ALTER_MOBILE);
                intent.putExtra("user_mobile", tvUserMobile.getText().toString());
                startActivityForResult(intent, 1);
                break;
        }
    }

    private void selectAvatar() {
        Widget widget = Widget.newDarkBuilder(this)
                .title("相册")
                .statusBarColor(getResources().getColor(R.color.main_color))
                .toolBarColor(getResources().getColor(R.color.main_color))
                .build();


        // Single choice with the camera allowed; the result callback crops the first chosen image,
        // so the crop flow starts only after the album returns.
        Album.image(this) // Image selection.
                .singleChoice()
                .widget(widget)
                .camera(true)
                .columnCount(3)
                .onResult(result -> cropAvatar(result.get(0).getPath()))
                .start();
    }


    private void cropAvatar(String path) {
        //创建文件
        long time = Calendar.getInstance().getTimeInMillis();
        // The crop output goes to Android/data/<package>/files/header on external storage, and
        // mkdirs creates the whole chain on first use; each crop gets a fresh name of the form
        // head_<millis>.jpg.
        File file = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + context.getPackageName() + "/files/header");
        if (!file.exists()) {
            file.mkdirs();
        }
        avatarUri = Uri.fromFile(new File(file, "head_" + time + ".jpg"));
        Uri outputUri;
        Uri srcUri;
        // 先将该文件转换为uri
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24, file Uris cannot be passed to another app, so both the source and the
            // output are wrapped by the FileProvider whose authority is the package name plus
            // ".provider". That provider must cover both the picked image's path and the header
            // folder.
            srcUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", new File(path));
            outputUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", new File(avatarUri.getPath()));
        } else {
            srcUri = Uri.fromFile(new File(path));
            outputUri = avatarUri;
        }

        Intent i = new Intent("com.android.camera.action.CROP"); // 打开系统自带的裁剪图片的intent
        // 设置要裁剪的图片及其类型
        i.setDataAndType(srcUri, "image/*");
        // 授予读写权限
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        i.putExtra("crop", "true"); // 设置可裁剪
        // Fixed 1:1 box and 140x140 output request a square avatar; with return-data false, the
        // cropped image is read from EXTRA_OUTPUT, not from the result Intent.
        i.putExtra("aspectX", 1); // 裁剪框比例
        i.putExtra("aspectY", 1);
        i.putExtra("outputX", 140); // 输出图片大小
        i.putExtra("outputY", 140);
        i.putExtra("scale", true);
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        i.putExtra("return-data", false); // 不以数据形式回传图片
        i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        // 授予裁剪应用对输出文件的读写权限
        List<ResolveInfo> resInfoList =
                context.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        // The intent flags cover only the data Uri (srcUri). Each activity that could handle the
        // crop gets explicit access to outputUri as well.
        for (ResolveInfo resolveInfo : resInfoList) {
            // Each resolved package gets the grant because the crop activity runs in another app
            // and must write the output file.
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, outputUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // If no activity handles the crop action, the catch only logs and no result arrives, so
        // avatarUri points at a file that was never written.
        try {
            startActivityForResult(i, 888);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void showSexChoiceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MyFileActivity.this);
        builder.setTitle("性别");
        final String[] sexName = new String[]{"男", "女"};
        // The dialog offers only two items, so any stored gender other than 1 preselects index 0;
        // for example, a stored 2 shows 男 as checked.
        int sex = UserInfo.getGender(context) == 1 ? 1 : 0;
        builder.setSingleChoiceItems(sexName, sex,
                (dialog, i) -> {
                    dialog.dismiss();
                    // The item index doubles as the gender code (0 male, 1 female). UserInfo and
                    // the label are updated before the request, and neither callback in
                    // submitUserSex changes them back.
                    int chooseSex = i == 1 ? 1 : 0;
                    UserInfo.update(context).setGender(chooseSex).build();
                    tvUserSex.setText(sexName[i]);
                    //提交服务器接口
                    submitUserSex(chooseSex);
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void submitUserSex(int currSex) {
        showProgressDialog();
        // Gender is sent as its decimal string, for example "1". The request runs on the io
        // scheduler, both callbacks run on the main thread and each hides the progress dialog
        // first, and addSubscribe registers the subscription.
        addSubscribe(MyApi.service().setUserInfoSex(UserInfo.getUid(context), "" + currSex)
                .observeOn(AndroidSchedulers.mainThread())  //在主线程中执行subscriber的方法
                .subscribeOn(Schedulers.io())               //请求在io线程中执行
                .subscribe(baseModel -> {
                    hideProgressDialog();
                    if (baseModel.isSuccess()) {
                        ToastUtils.showToast(context, R.string.toast_set_user_sex_success);
                    } else {
                        ToastUtils.showToast(context, baseModel.getM());
                        // A server-reported failure toasts the message and passes the code to
                        // ApiPlugins.handleError for shared handling.
                        ApiPlugins.handleError(context, baseModel.getC());
                    }
                }, throwable -> {
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.toast_set_user_sex_failure);
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for request code 1 come from MyFileEditActivity; a null Intent is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing alter_type falls into the name branch.
                int type = data.getIntExtra("alter_type", MyFileEditActivity.ALTER_NAME);
                switch (type) {
                    case MyFileEditActivity.ALTER_NAME://修改姓名
                        String userName = data.getStringExtra("user_name");
                        UserInfo.update(context).setName(userName).build();
                        tvUserName.setText(userName);
                        break;
                    case MyFileEditActivity.ALTER_BIRTHDAY://修改生日
                        String userBirthday = data.getStringExtra("user_birthday");
                        UserInfo.update(context).setBirthday(userBirthday).build();
                        tvUserBirthday.setText(userBirthday);
                        break;
                    case MyFileEditActivity.ALTER_HEIGHT://修改身高
                        // Height and weight come back as floats that default to 0, and the label
                        // shows the float form, so 170 becomes "170.0cm".
                        float currentHeight = data.getFloatExtra("user_height", 0);
                        UserInfo.update(context).setUserHeight(currentHeight).build();
                        tvUserHeight.setText(currentHeight + "cm");
                        break;
                    case MyFileEditActivity.ALTER_WEIGHT://修改体重
                        float currentWeight = data.getFloatExtra("user_weight", 0);
                        UserInfo.update(context).setUserWeight(currentWeight).build();
                        tvUserWeight.setText(currentWeight + "kg");
                        break;
                    case MyFileEditActivity.ALTER_MOBILE://修改手机号码
                        String currMobile = data.getStringExtra("user_mobile");
                        UserInfo.update(context).setMobile(currMobile).build();
                        tvUserMobile.setText(currMobile);
                        break;
                }
            }

        }

        // For the crop result, avatarUri must already be set by cropAvatar; the returned Intent is
        // not read because the image was written to the output file.
        if ((requestCode == 888)
                && (Activity.RESULT_OK == resultCode)
                && (avatarUri != null)) {
            // FileUtils.getPath turns the file Uri back into a path, and a null path skips the
            // upload without any message.
            final String picturePath = FileUtils.getPath(context, avatarUri);
            if (picturePath != null) {
                //上传服务器
                uploadAvatar(picturePath);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatar(String path) {
        // 创建 RequestBody，用于封装请求RequestBody
        File file = new File(path);
        // The whole file is sent as application/octet-stream in a multipart part named "photo"
        // under the file's own name, and the same literal is also passed as a separate argument to
        // setUserInfoAvatar.
        RequestBody requestFormData = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        //最后创建一个上传图片的请求体MultipartBody.Part
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("photo", file.getName(), requestFormData);
        showProgressDialog(true);
        addSubscribe(MyApi.service().setUserInfoAvatar(UserInfo.getUid(context), "photo", body)
                .observeOn(AndroidSchedulers.mainThread())  //在主线程中执行subscriber的方法
                .subscribeOn(Schedulers.io())               //请求在io线程中执行
                .subscribe(baseModel -> {
                    hideProgressDialog();
                    if (baseModel.isSuccess()) {
                        ToastUtils.showToast(context, "上传头像成功！");
                        // The server's returned URL replaces the stored avatar, and the view is
                        // reloaded from UserInfo rather than from the cropped file.
                        String photoUrl = baseModel.getD().getUrl();
                        UserInfo.update(context).setAvatar(photoUrl).build();
                        setupAvatar(UserInfo.getAvatar(context));

                    } else {
                        ToastUtils.showToast(context, baseModel.getM());
                        ApiPlugins.handleError(context, baseModel.getC());
                    }
                }, throwable -> {
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.toast_network_error);

                }));

    }


}
