/*
 * Shows a yes/no confirmation for deleting the alarm whose id comes from createIntent. Yes
 * unschedules the alarm, deletes its row and reports RESULT_OK; either button closes the screen.
 */
package com.torriro.alarmclock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torriro.alarmclock.R;
import com.torriro.alarmclock.util.AlarmClockRepository;
import com.torriro.alarmclock.util.ScreenAdapter;
import com.torriro.alarmclock.database.AlarmClockDao;

public class DeleteActivity extends BaseActivity implements View.OnClickListener {

    private int alarmId; // 记录删除的闹钟id
    private TextView cancelButton; // 点击否按钮，取消删除操作
    private TextView yesButton; // 点击是按钮，确定删除操作

    public DeleteActivity() {
    }

    /**
     * Starting this screen through the returned Intent makes sure the id extra is present;
     * onCreate falls back to 0 without it.
     */
    public static Intent createIntent(Context context, int id ) {
        Intent intent = new Intent(context, DeleteActivity.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete);

        ScreenAdapter.adapt(this, 1080, 1920);

        ScreenAdapter.adapt(this);

        // 获取被删除的闹钟id
        alarmId = getIntent().getIntExtra("id", 0);

        cancelButton = findViewById(R.id.cancel);
        yesButton = findViewById(R.id.yes);
        cancelButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Only yes changes anything; cancel goes straight to finish() with no result set,
            // which the caller receives as RESULT_CANCELED.
            case R.id.yes:
                AlarmClockRepository.cancelAlarm(
                        getApplicationContext(), alarmId);
                AlarmClockDao.deleteAlarm(this, alarmId);
                setResult(RESULT_OK);
        }

        finish();
    }
}
