/*
 * Shows one competition ranking list, of the type TYPE_ALL or TYPE_FAMILY, as a RecyclerView whose
 * first row is the current user and whose other rows are the ranked entries from the server.
 * newInstance stores the type in the arguments, and the host context must implement
 * CompetitionFragmentListener, which receives the user's ranking and whole-number progress while
 * the fragment is visible. Data is requested the first time the fragment becomes visible, and the
 * response fills the items list that both row binders read through the adapter. A like tap in
 * CompetitionViewBinder comes back to performLike, which calls the server and then changes that
 * row's model in place.
 */
package com.galrarel.kys.competition;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.CompetitionModel;
import com.galrarel.kys.utils.RxJavaUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class CompetitionFragment extends BaseFragment {
    /**
     * Values passed to newInstance; the chosen one is sent to the server and, through the row
     * binder, to the detail screen.
     */
    public static final String TYPE_ALL = "all";
    public static final String TYPE_FAMILY = "family";

    private static final String ARG_TYPE = "type";

    /**
     * Rank and progress from the last successful response; both stay 0 until then, so the header
     * receives 0 and 0 while loading.
     */
    private int ranking;
    private double progress;
    /**
     * True between onUserVisible and onUserInvisible; updateHead reports to the listener only
     * while it is set.
     */
    private boolean isShowing = false;
    /**
     * Backing list shared with the adapter; loadData adds the user's own row before the server
     * entries, and the linker relies on that row sitting at index 0.
     */
    private Items items = new Items();
    private MultiTypeAdapter adapter;
    private CompetitionFragmentListener listener;

    /**
     * Progress arrives truncated to an int, e.g. 87.9 becomes 87.
     */
    public interface CompetitionFragmentListener {
        void onUpdateRankingAndProgress(int ranking, int progress);
    }

    // TYPE_ALL 或 TYPE_FAMILY
    private String userType;

    public CompetitionFragment() {
    }

    /**
     * Keeping the type in the arguments lets Android restore it when the fragment is re-created;
     * onCreate reads it back.
     */
    public static CompetitionFragment newInstance(String type) {
        CompetitionFragment fragment = new CompetitionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing type key falls back to TYPE_ALL; with no arguments at all userType stays null.
        Bundle args = getArguments();
        if (args != null) {
            userType = args.getString(ARG_TYPE, TYPE_ALL);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, before any header update can be attempted, when the host does not
        // implement the listener.
        if (context instanceof CompetitionFragmentListener) {
            listener = (CompetitionFragmentListener) context;
        } else {
            String message = "activity must be implements " + CompetitionFragmentListener.class.getSimpleName();
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competition_list, container, false);

        // The adapter is set up only when the layout root is itself a RecyclerView; otherwise
        // adapter stays null.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            adapter = new MultiTypeAdapter();
            CompetitionViewBinder viewBinder = new CompetitionViewBinder();
            viewBinder.setUserType(userType);
            // Like taps on ranking rows come back here.
            viewBinder.setOnLikeListener(this::performLike);
            // 第一行显示自己，其余为排行列表
            adapter.register(CompetitionModel.class)
                    .to(viewBinder, new CompetitionSelfViewBinder())
                    .withLinker(model -> {
                        // multitype 3.0's Linker is given no position: the row's place in items
                        int position = items.indexOf(model);
                        // Index 1 selects CompetitionSelfViewBinder, the second binder passed to
                        // to(), for the first item; every other item uses viewBinder at index 0.
                        if (position == 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    });
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onUserVisible(boolean isInit) {
        super.onUserVisible(isInit);
        // Only the first visible call shows the loading state and requests data; later calls just
        // re-send the stored header values.
        if (isInit) {
            showLoading();
            loadData();
        }
        isShowing = true;
        updateHead();
    }

    @Override
    public void onUserInvisible(boolean isInit) {
        super.onUserInvisible(isInit);
        isShowing = false;
    }

    /**
     * Skipped while hidden, so only the visible fragment's ranking and progress reach the
     * listener.
     */
    private void updateHead() {
        if (isShowing) {
            listener.onUpdateRankingAndProgress(ranking, (int) progress);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references to the host so the fragment keeps none after detach.
        this.context = null;
        this.listener = null;
    }

    private void loadData() {
        String uid = UserInfo.getUid(context);
        addSubscribe(
                MyApi.service().getRankingListNew(uid, userType + "")
                        .compose(RxJavaUtils.applySchedulers())
                        .subscribe(model -> {
                            // Called on success and on error alike so the loading state started in
                            // onUserVisible ends either way.
                            showContent();
                            if (model.isSuccess()) {
                                ranking = model.getNumber();
                                progress = model.getPercent();
                                updateHead();

                                // The user's own row is built from locally stored profile data,
                                // with only star and score taken from the response, and is added
                                // before the ranked entries so it lands at index 0.
                                CompetitionModel item = new CompetitionModel();
                                item.setAvatar(UserInfo.getAvatar(context));
                                item.setTruename(UserInfo.getName(context));
                                item.setLevel(UserInfo.getLevel(context));
                                // Stored gender 0 becomes 1, 1 becomes 2, and any other value 0;
                                // the binders show the man icon only for 1.
                                item.setGender(UserInfo.getGender(context) == 0 ? 1 : UserInfo.getGender(context) == 1 ? 2 : 0);
                                item.setStar(String.valueOf(model.getStar()));
                                item.setValue(model.getScore());
                                items.add(item);

                                items.addAll(model.getD());
                                // A full refresh is needed for the adapter to show the newly added
                                // rows.
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showToast(context, model.getM());
                                ApiPlugins.handleError(context, model.getC());
                            }
                        }, t -> {
                            showContent();
                            ToastUtils.showToast(context, t.getMessage());
                        })
        );
    }

    private void performLike(CompetitionModel model) {
        String myUid = UserInfo.getUid(context);
        String myName = UserInfo.getName(context);
        // Sends 1 to like a row that is not yet liked and 0 to undo a like; the request runs on
        // the io scheduler and the result is handled on the main thread.
        addSubscribe(MyApi.service().setLikeOption(myUid, model.getUid(), !model.is_like() ? 1 : 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(getModel -> {
                    if (getModel.isSuccess()) {
                        // Local state changes only after the server confirms, so a failed request
                        // leaves the row as it was.
                        model.setIs_like(!model.is_like());
                        List<CompetitionModel.LikeUserBean> l = model.getLike_vips();
                        if (l == null) {
                            l = new ArrayList<>();
                        }
                        if (!model.is_like()) { // 取消点赞后，去掉自己
                            for (CompetitionModel.LikeUserBean bean : l) {
                                if (myUid.equals(bean.getUid())) {
                                    // Breaking right after the removal ends the for-each loop
                                    // before its iterator touches the changed list, which would
                                    // otherwise throw ConcurrentModificationException; only the
                                    // first entry with the user's uid is removed.
                                    l.remove(bean);
                                    break;
                                }
                            }
                            // Clamped so a count of 0 stays 0 instead of becoming -1.
                            model.setLike_number(Math.max(0, model.getLike_number() - 1));
                        } else { // 点赞后，追加自己
                            CompetitionModel.LikeUserBean bean = new CompetitionModel.LikeUserBean();
                            bean.setUid(myUid);
                            bean.setTruename(myName);
                            l.add(bean);
                            // Set back because l may be the new list created above when the model
                            // had none.
                            model.setLike_vips(l);

                            model.setLike_number(model.getLike_number() + 1);
                        }
                        // The whole list is refreshed because the liked model's position is not
                        // tracked.
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(context, getModel.getM());
                        ApiPlugins.handleError(context, getModel.getC());
                    }
                }, throwable -> ToastUtils.showToast(context, R.string.toast_network_error)));
    }
}
