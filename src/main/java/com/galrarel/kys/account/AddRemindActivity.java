/*
 * Creates a new reminder or edits a stored one, with a name, one or more times, a repeat value and
 * an alarm sound. Each row opens an editor screen under its own request code, and onActivityResult
 * sends the answer to the matching setup method, which updates that row's label and the repeat and
 * musicUri fields. The save action checks the name and the times, writes the Remind through
 * RemindDaoHelper, links and stores any new RemindTime entries, and returns the reminder id and
 * the caller's position. The repeat value is carried across recreation through the saved instance
 * state.
 */
package com.galrarel.kys.account;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.common.ui.widget.MyListView;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.db.remind.RemindDaoHelper;
import com.galrarel.kys.db.remind.dao.Remind;
import com.galrarel.kys.db.remind.dao.RemindTime;
import com.galrarel.kys.model.MusicItemModel;
import com.galrarel.kys.utils.RemindUtils;

import java.util.ArrayList;
import java.util.List;

public class AddRemindActivity extends BaseActivity implements View.OnClickListener {

    /*======= Variables->Fields ================================*/
    private static final int REQUEST_CODE_SET_NAME = 1;
    private static final int REQUEST_CODE_SET_TIME = 2;
    private static final int REQUEST_CODE_SET_DATE = 3;
    private static final int REQUEST_CODE_SET_MUSIC = 4;

    /**
     * Holds the list of times that saveRemind reads back when saving.
     */
    private RemindTimeAdapter adapter;

    /**
     * Null for a new reminder; loaded in initBase when an id is passed, and created in saveRemind
     * otherwise.
     */
    private Remind remind;

    /**
     * Only echoed back in the result intent; -1 when the caller gave none.
     */
    private int position;
    /**
     * Repeat value from the date editor; 0 hides the date label.
     */
    private int repeat;
    /**
     * Set only through setupMusic; saveRemind updates the music fields only when this is non-null.
     */
    private Uri musicUri;

    /**
     * Chooses the name icon and, for a new reminder, sets type 1 instead of 0.
     */
    private boolean isForMedicine;

    /*======= Objects=> BindView ===============================*/
    @BindView(R.id.remind_name)
    TextView remindName;

    @BindView(R.id.tv_remind_name)
    TextView tvRemindName;

    @BindView(R.id.remind_time)
    TextView remindTime;

    @BindView(R.id.lv_remind_time)
    MyListView lvRemindTime;

    @BindView(R.id.remind_date)
    TextView remindDate;

    @BindView(R.id.tv_remind_date)
    TextView tvRemindDate;

    @BindView(R.id.remind_music)
    TextView remindMusic;

    @BindView(R.id.tv_remind_music)
    TextView tvRemindMusic;

    /*======= Variables->Methods ===============================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_remind);

        ButterKnife.bind(this);

        initBase(savedInstanceState);
        initView();
        initData();
   }

    private void initBase(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isForMedicine = intent.getBooleanExtra("for_medicine", false);
        position = intent.getIntExtra("position", -1);
        // An id of 0, the default, means no stored reminder is loaded, and a new one is made on
        // save.
        long id = intent.getLongExtra("remind_id", 0);

        if(id > 0) {
            remind = RemindDaoHelper.getInstance().getDataById(id);
        }

        // Restoring repeat here makes it available during onCreate, before onRestoreInstanceState
        // is called.
        if(savedInstanceState != null) {
            repeat = savedInstanceState.getInt("repeat");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        repeat = savedInstanceState.getInt("repeat");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("repeat", repeat);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // The persistable variant also stores repeat, in the plain bundle.
        outState.putInt("repeat", repeat);
    }

    private void initView() {
        initTitle();

        if(isForMedicine) {
            remindName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_remind_name_for_medicine, 0, R.drawable.ic_arrow_right, 0);;
        }

        remindName.setOnClickListener(this);
        remindTime.setOnClickListener(this);
        remindDate.setOnClickListener(this);
        remindMusic.setOnClickListener(this);

        adapter = new RemindTimeAdapter(context);
        // The list is hidden once the adapter becomes empty; only setupRemindTime shows it again.
        adapter.setOnDataSetChangedListener(() -> {
            if (adapter.getCount() <= 0) {
                lvRemindTime.setVisibility(View.GONE);
            }
        });

        lvRemindTime.setAdapter(adapter);

        // Fills the rows from the stored reminder; an empty music path gives a null uri, so
        // setupMusic leaves musicUri null.
        if(remind != null) {
            setupRemindName(remind.getName());
            setupRemindTime(remind.getTimes());
            setupRepeat(remind.getRepeat());

            Uri musicUri = null;
            if(!TextUtils.isEmpty(remind.getMusicPath())) {
                musicUri = Uri.parse(remind.getMusicPath());
            }
            setupMusic(remind.getMusicName(), musicUri);
        }
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_add_remind, true);
        // The save icon in the title bar is the only caller of saveRemind.
        showAction(R.drawable.ic_save, view -> saveRemind());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.remind_music: {
                Intent intent = new Intent(context, MusicListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SET_MUSIC);
                break;
            }

            // The current repeat value is passed so the date editor starts from it.
            case R.id.remind_date: {
                Intent intent = new Intent(context, MyRemindEditActivity.class);
                intent.putExtra("edit_type", MyRemindEditActivity.EDIT_DATE);
                intent.putExtra("remind_repeat", repeat);
                startActivityForResult(intent, REQUEST_CODE_SET_DATE);
                break;
            }

            case R.id.remind_time: {
                Intent intent = new Intent(context, MyRemindEditActivity.class);
                intent.putExtra("edit_type", MyRemindEditActivity.EDIT_TIME);
                startActivityForResult(intent, REQUEST_CODE_SET_TIME);
                break;
            }

            // The current text of the name label is passed in as the starting value.
            case R.id.remind_name: {
                Intent intent = new Intent(context, MyRemindEditActivity.class);
                intent.putExtra("edit_type", MyRemindEditActivity.EDIT_NAME);
                intent.putExtra("remind_name", tvRemindName.getText());
                startActivityForResult(intent, REQUEST_CODE_SET_NAME);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor or a result without data leaves every row unchanged.
        if (RESULT_OK != resultCode || data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SET_MUSIC: {
                MusicItemModel model = (MusicItemModel) data.getSerializableExtra("music");
                if (model != null) {

                    RingtoneManager manager = new RingtoneManager(context);
                    //获取所有闹钟铃声
                    manager.setType(RingtoneManager.TYPE_ALARM);
                    // the cursor has to be loaded before ringtone uris can be resolved
                    manager.getCursor();
                    // The chosen item's index is used as a position in the alarm ringtone list to
                    // look up its uri.
                    int ringtone = model.getIndex();
                    Uri ringUri = manager.getRingtoneUri(ringtone);

                    setupMusic(model.getName(), ringUri);
                }
                break;
            }

            case REQUEST_CODE_SET_DATE: {
                // A result without the repeat extra sets repeat to 0, which hides the date label.
                setupRepeat(data.getIntExtra("repeat", 0));
                break;
            }

            case REQUEST_CODE_SET_TIME: {
                // A single time comes back; it is wrapped in a one-entry RemindTime list with no
                // remind id yet, which saveRemind later links and stores. Missing or empty text
                // changes nothing.
                String time = data.getStringExtra("remind_time");
                if (!TextUtils.isEmpty(time)) {
                    List<RemindTime> list = new ArrayList<>();
                    RemindTime remindTime = new RemindTime();
                    remindTime.setTime(time);
                    list.add(remindTime);
                    setupRemindTime(list);
                }
                break;
            }

            case REQUEST_CODE_SET_NAME: {
                // A missing or empty name clears and hides the label, and saveRemind then refuses
                // to save.
                setupRemindName(data.getStringExtra("remind_name"));
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {

    }

    /*======= Customized Methods ===============================*/
    private void setupRemindName(String name) {
        if (!TextUtils.isEmpty(name)) {
            tvRemindName.setText(name);
            tvRemindName.setVisibility(View.VISIBLE);
        } else {
            tvRemindName.setText("");
            tvRemindName.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty input is ignored, so this method only ever shows the list; hiding it is left
     * to the adapter listener.
     */
    private void setupRemindTime(List<RemindTime> times) {
        if(times == null || times.size() <= 0)return;

        adapter.addItems(times);
        if (adapter.getCount() > 0) {
            lvRemindTime.setVisibility(View.VISIBLE);
        }
        return;
    }

    private void setupRepeat(int repeat) {
        this.repeat = repeat;
        // Values of 0 or below hide the label without clearing its text; positive values are
        // turned into display text by RemindUtils.convertString.
        if (repeat > 0) {
            String date = RemindUtils.convertString(repeat);
            tvRemindDate.setText(date);
            tvRemindDate.setVisibility(View.VISIBLE);
        } else {
            tvRemindDate.setVisibility(View.GONE);
        }
    }

    private void setupMusic(String name, Uri uri) {
        if (!TextUtils.isEmpty(name)) {
            tvRemindMusic.setText(name);
            tvRemindMusic.setVisibility(View.VISIBLE);
        } else {
            tvRemindMusic.setText("");
            tvRemindMusic.setVisibility(View.GONE);
        }
        // The uri is stored even when the name is empty, and it may be null.
        this.musicUri = uri;
    }

    /**
     * All checks run before any write: an empty name or an empty time list shows a toast and
     * returns, so nothing is saved.
     */
    private void saveRemind() {
        String name = tvRemindName.getText().toString();
        if(TextUtils.isEmpty(name)) {
            ToastUtils.showToast(context, R.string.toast_name_is_empty);
            return;
        }

        List<RemindTime> times = adapter.getItems();
        if (times == null || times.size() <= 0) {
            ToastUtils.showToast(context, "请设置提醒时间");
            return;
        }

        String music = tvRemindMusic.getText().toString();
        // The type is set only when a reminder is created, so editing never changes a reminder's
        // type.
        if(remind == null) {
            remind = new Remind(null);
            remind.setType(isForMedicine ? 1 : 0);
        }
        remind.setName(name);
        remind.setRepeat(repeat);

        // When no sound was chosen or loaded, the music name and path keep their previous values.
        if(musicUri != null) {
            remind.setMusicName(music);
            remind.setMusicPath(musicUri.toString());
        }

        remind.setEnable(true);

        RemindDaoHelper.getInstance().addData(remind);

        // A remindId of 0 marks a time that is not yet linked; such times get the reminder's id,
        // read after addData, and are added, while times already linked are skipped, so a second
        // save does not add them again.
        for (RemindTime time : times) {
            if(time.getRemindId() == 0) {
                time.setRemindId(remind.getId());
                RemindDaoHelper.getInstance().addRemindTime(time);
            }
        }

        ToastUtils.showToast(context, "提交成功");

        // The caller gets back the reminder id together with the position it passed in.
        Intent intent = new Intent();
        intent.putExtra("remind_id", remind.getId());
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
