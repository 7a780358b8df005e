/*
 * Lists each entry of the shared week schedule as a day check box plus an "HHmmss-HHmmss" field
 * showing its first period. OK parses and checks every field before touching the schedule, so one
 * bad field changes nothing. When all fields pass, each day's flag is set and its period list is
 * replaced by the single parsed period. Back, or a missing schedule, leaves the schedule
 * unchanged.
 */
package com.aldevex.p2pclient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import object.p2pipcam.bean.IPCNetPeriod_st;
import object.p2pipcam.bean.JSONStructProtocal;

/**
 * The motion alarm's week schedule: for each day, whether it is on and its time span
 * ("HHmmss-HHmmss"). Edits the schedule handed over through BridgeService.setCurTimerSetting, in
 * place, on OK.
 */
public class SettingTimerActivity extends BaseActivity {

    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_group);
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(R.string.setting_time);
        final JSONStructProtocal.IPCNetTimerCfg_st[] week = BridgeService.mSelf.getCurTimerSetting();
        if (week == null) {
            finish();
            return;
        }
        LinearLayout fields = findViewById(R.id.setting_fields);
        final CheckBox[] enabled = new CheckBox[week.length];
        final EditText[] spans = new EditText[week.length];
        for (int i = 0; i < week.length; i++) {
            enabled[i] = new CheckBox(this);
            // Day names follow entry order starting from Sunday, and i % 7 keeps a longer array
            // from indexing past DAYS.
            enabled[i].setText(DAYS[i % 7]);
            enabled[i].setChecked(week[i].Enable);
            spans[i] = new EditText(this);
            IPCNetPeriod_st p = week[i].Period.isEmpty() ? null : week[i].Period.get(0);
            // A day without a period shows the whole day. A period from 80000 to 180000 shows as
            // "080000-180000".
            spans[i].setText(p == null ? "000000-235959" : String.format(Locale.US, "%06d-%06d", p.Start, p.End));
            spans[i].setTag(DAYS[i % 7]);
            fields.addView(enabled[i]);
            fields.addView(spans[i]);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IPCNetPeriod_st[] periods = new IPCNetPeriod_st[week.length];
                for (int i = 0; i < week.length; i++) {
                    String[] span = TextUtils.split(spans[i].getText().toString().trim(), "-");
                    periods[i] = new IPCNetPeriod_st();
                    // A field without "-" leaves span one element long, so the second parse
                    // throws. An empty field gives an empty array, and non-digits throw
                    // NumberFormatException. All of these are caught and marked invalid.
                    try {
                        periods[i].Start = Integer.parseInt(span[0]);
                        periods[i].End = Integer.parseInt(span[1]);
                    } catch (RuntimeException e) {
                        periods[i] = null;
                    }
                    // Accepts start ≥ 0, end ≤ 240000 and start before end, so "080000-180000"
                    // passes and "180000-080000" fails. The first bad day is toasted and the
                    // handler returns.
                    if (periods[i] == null || periods[i].Start < 0 || periods[i].End > 240000 || periods[i].Start >= periods[i].End) {
                        Toast.makeText(m_context, DAYS[i % 7] + ": HHmmss-HHmmss", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                for (int i = 0; i < week.length; i++) {
                    week[i].Enable = enabled[i].isChecked();
                    // Any periods after the first are dropped, leaving one per day.
                    week[i].Period.clear();
                    week[i].Period.add(periods[i]);
                }
                finish();
            }
        });
    }
}
