package com.galrarel.kys.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.model.MusicItemModel;

import java.util.List;

/**
 * Lists the alarm ringtones; tapping one selects it and plays a preview. "完成" returns the
 * selected tone as the "music" extra (a MusicItemModel); without a choice it returns nothing.
 */
public class MusicListActivity extends BaseActivity {

    private RingListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        initView();
    }

    private void initView() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_music_list, true);
        showAction("完成", view -> saveMusic());

        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new RingListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                adapter.setSelected(position, !adapter.isSelected(position)));
    }

    private void saveMusic() {
        List<MusicItemModel> selected = adapter.getSelectedList();
        if (selected.size() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("music", selected.get(0)));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        adapter.stopPlay();
        super.onDestroy();
    }
}
