/*
 * Shows one ranked user's detail screen: the header fills from intent extras at once, then a
 * single request for the "new" ranking fills the number, score, star, steps and like count, and
 * hands the liking users' real names to the LikeView. onCreate must bind every TextView and the
 * LikeView before loadData runs, because the response callback writes to those fields. A loading
 * state covers the request and is lifted in both the success and the failure callback.
 */
package com.galrarel.kys.competition;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.model.CompetitionModel;
import com.galrarel.kys.ui.widget.likeview.LikeView;
import com.galrarel.kys.utils.ImageUtils;
import com.galrarel.kys.utils.RxJavaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A user of the ranking (extras uid, name, "avater", user_type from CompetitionViewBinder): the
 * details from get/ranking/ditails and the names of those who like the user, in a LikeView.
 */
public class CompetitionDetailActivity extends BaseActivity {

    /**
     * The ranking the details belong to: that of get/ranking/new.
     */
    private static final String TYPE_NEW = "new";

    private TextView tvNumber;
    private TextView tvScore;
    private TextView tvStar;
    private TextView tvSteps;
    private TextView tvLikeCount;
    private LikeView likeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_detail);
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_competition_detail, true);

        // getStringExtra returns null for any absent extra, and that null is passed on as it is.
        ImageUtils.setAvatar(context, getIntent().getStringExtra("avater"), (ImageView) findViewById(R.id.iv_cover));
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvStar = (TextView) findViewById(R.id.tv_star);
        tvSteps = (TextView) findViewById(R.id.tv_steps);
        tvLikeCount = (TextView) findViewById(R.id.tv_like_count);
        likeView = (LikeView) findViewById(R.id.like_view);

        loadData(getIntent().getStringExtra("uid"), getIntent().getStringExtra("user_type"));
    }

    private void loadData(String uid, String userType) {
        showLoading();
        addSubscribe(MyApi.service().getRankingDetails(uid, TYPE_NEW, userType)
                .compose(RxJavaUtils.applySchedulers())
                .subscribe(model -> {
                    // showContent runs first in both callbacks, so the loading state ends whether
                    // or not the server reports success.
                    showContent();
                    if (model.isSuccess()) {
                        CompetitionModel.RankingDetails details = model.getD();
                        // %1$02d pads to at least two digits using the default locale, so rank 7
                        // shows "07" and rank 123 stays "123".
                        tvNumber.setText(String.format(Locale.getDefault(), "%1$02d", details.getNumber()));
                        // One decimal place, rounded half up, with the default locale's separator:
                        // 8.36 shows "8.4", or "8,4" in a locale that writes a decimal comma.
                        tvScore.setText(String.format(Locale.getDefault(), "%1$.1f", details.getValue()));
                        tvStar.setText(details.getStar());
                        tvSteps.setText(String.valueOf(details.getSteps()));
                        tvLikeCount.setText(String.valueOf(details.getLike_number()));
                        List<String> names = new ArrayList<>();
                        // A null like list leaves names empty, so the LikeView still receives a
                        // list, just one with no entries.
                        if (details.getLike_vips() != null) {
                            for (CompetitionModel.LikeUserBean bean : details.getLike_vips()) {
                                names.add(bean.getTruename());
                            }
                        }
                        likeView.setDatas(names);
                    } else {
                        // On a failure reply the server's message is shown and its code goes to
                        // ApiPlugins.handleError; none of the detail views change.
                        ToastUtils.showToast(context, model.getM());
                        ApiPlugins.handleError(context, model.getC());
                    }
                }, t -> {
                    showContent();
                    // Any error raised in the chain lands here, not only a network failure, and
                    // each one shows the same network toast.
                    ToastUtils.showToast(context, R.string.toast_network_error);
                }));
    }
}
