/*
 * Shows a sign-in screen with today's date and a three-position slider for yesterday, today and
 * tomorrow. onCreate binds the views, builds the date text, wires the toolbar back arrow to
 * AndTools.hideIME and finish(), installs a SlideAdapter and starts the slider in the middle.
 * After that, each slider selection rewrites the status text, the button label, the caption and
 * the reward text. The reward text comes from getData(), a fixed 30-entry table of which the
 * listener reads only indexes 3, 4 and 5.
 */
package com.valralix.live.actvity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valralix.live.R;
import com.valralix.live.adapter.SlideAdapter;
import com.valralix.live.entity.SignGif;
import com.valralix.live.util.GetCurrentTime;
import com.valralix.live.util.JupWin;
import com.valralix.live.util.sys.AndTools;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

import so.orion.slidebar.GBSlideBar;
import so.orion.slidebar.GBSlideBarListener;

public class SignActivity extends AutoLayoutActivity {
    private SlideAdapter mAdapter;
    private GBSlideBar gbSlideBar;
    private List<SignGif> data = new ArrayList<>();
    /**
     * The slider listener rewrites isqd, qd, get_gift and curent_gift; current_time is set only
     * once, in onCreate.
     */
    private TextView current_time, curent_gift, get_gift,isqd;
    private String time;
    /**
     * Filled once in onCreate and never refreshed, so the date shown stays as it was when the
     * activity was created.
     */
    private int year, month, day;
    private Button qd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiandao);
        JupWin.setWin(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndTools.hideIME(SignActivity.this);
                finish();
            }
        });
        gbSlideBar = (GBSlideBar) findViewById(R.id.gbslidebar);

        current_time = (TextView) findViewById(R.id.current_time);
        curent_gift = (TextView) findViewById(R.id.curent_gift);
        get_gift = (TextView) findViewById(R.id.get_gift);
        isqd= (TextView) findViewById(R.id.isqd);
        // getConvertTime is called with 1, 2 and 3 for year, month and day, and the parts are
        // joined with "-". A month or day below 10 gets a leading zero, so month 3 and day 12
        // produce year + "-03-12".
        year = GetCurrentTime.getConvertTime(1);
        time = year + "-";
        month = GetCurrentTime.getConvertTime(2);
        if (month < 10) {
            time += ("0" + month + "-");
        } else {
            time += (month + "-");
        }
        day = GetCurrentTime.getConvertTime(3);
        if (day < 10) {
            time += ("0" + day);
        } else {
            time += (day + "");
        }

        current_time.setText(time);
        isqd= (TextView) findViewById(R.id.isqd);
        qd = (Button) findViewById(R.id.qd);


        Resources resources = getResources();
        // The drawable array and the color array each hold three entries, matching the three
        // positions the listener handles.
        mAdapter = new SlideAdapter(resources, new int[]{R.drawable.btn_tag_selector,
                R.drawable.btn_more_selector,
                R.drawable.btn_reject_selector});
        mAdapter.setTextColor(new int[]{Color.BLUE, Color.BLUE, Color.BLUE});
        gbSlideBar.setAdapter(mAdapter);
        // Sets the starting position to 1, the branch the listener treats as today.
        gbSlideBar.setPosition(1);

        // Slider positions: 0 = yesterday, 1 = today, 2 = tomorrow
        gbSlideBar.setOnGbSlideBarListener(new GBSlideBarListener() {
            @Override
            public void onPositionSelected(int positon) {
                // Each branch sets all four views, so no text is left over from the previous
                // position. Position 0 offers a make-up sign-in and shows the reward at index 3,
                // which is the entry with id 4.
                if (positon == 0) {
                    isqd.setText("未签到");
                    qd.setText("补签");

                    get_gift.setText("昨天签到可获得");
                    // getData() builds a fresh 30-item list on every call, so each selection
                    // creates the whole table just to read one entry.
                    curent_gift.setText(getData().get(3).getGiftNumS());
                } else if (positon == 1) {
                    isqd.setText("未签到");
                    qd.setText("签到");
                    get_gift.setText("今天签到可获得");
                    curent_gift.setText(getData().get(4).getGiftNumS());
                } else {
                    isqd.setText("待签到");
                    qd.setText("待签");
                    get_gift.setText("明天签到可获得");
                    curent_gift.setText(getData().get(5).getGiftNumS());
                }
            }
        });
    }

    /**
     * Returns a new list of 30 SignGif entries, ids 1 to 30 in order, so index i holds id i + 1.
     * All entries share the third and fourth arguments and the final false; they differ in id, day
     * label and the newline-separated reward string. Any index read from this list must stay below
     * 30, or get() throws IndexOutOfBoundsException.
     */
    public List<SignGif> getData() {
        // This local hides the field of the same name, and only the local is filled and returned.
        List<SignGif> data = new ArrayList<>();
        data.add(new SignGif(1, "第一天", 3, "鲜花","鲜花 x3",false));
        data.add(new SignGif(2, "第二天", 3, "鲜花","鲜花 x5\n手表 x3",false));
        data.add(new SignGif(3, "第三天", 3, "鲜花","鲜花 x7\n手表 x5\n女神戒指x3",false));
        data.add(new SignGif(4, "第四天", 3, "鲜花","鲜花 x10\n手表x7\n女神戒指 x5\n超级跑车 x3",false));
        data.add(new SignGif(5, "第五天", 3, "鲜花","手表 x10\n女神戒指 x7\n超级跑车 x5\n豪华轮船 x3",false));
        data.add(new SignGif(6, "第六天", 3, "鲜花","宇宙飞船 x6",false));
        data.add(new SignGif(7, "第七天", 3, "鲜花","手表 x3",false));
        data.add(new SignGif(8, "第八天", 3, "鲜花","手表 x5\n女神戒指 x3",false));
        data.add(new SignGif(9, "第九天", 3, "鲜花","手表 x7\n女神戒指 x5\n超级跑车 x3",false));
        data.add(new SignGif(10, "第十天", 3, "鲜花","手表 x10\n女神戒指 x7\n超级跑车 x5\n豪华轮船 x3",false));
        data.add(new SignGif(11, "第十一天", 3, "鲜花","女神戒指 x10\n超级跑车 x7\n豪华轮船 x5\n宇宙飞船 x3",false));
        data.add(new SignGif(12, "第十二天", 3, "鲜花","宇宙飞船 x12",false));
        data.add(new SignGif(13, "第十三天", 3, "鲜花","女神戒指 x3",false));
        data.add(new SignGif(14, "第十四天", 3, "鲜花","女神戒指 x5\n超级跑车 x3",false));
        data.add(new SignGif(15, "第十五天", 3, "鲜花","女神戒指 x7\n超级跑车 x5\n豪华轮船 x3",false));
        data.add(new SignGif(16, "第十六天", 3, "鲜花","女神戒指 x10\n超级跑车 x7\n豪华轮船 x5\n宇宙飞船 x3",false));
        data.add(new SignGif(17, "第十七天", 3, "鲜花","超级跑车 x10\n豪华轮船 x7\n宇宙飞船 x5",false));
        data.add(new SignGif(18, "第十八天", 3, "鲜花","宇宙飞船 x12",false));
        data.add(new SignGif(19,"第十九天", 3, "鲜花","超级跑车 x3",false));
        data.add(new SignGif(20, "第二十天", 3, "鲜花","鲜花 x5",false));
        data.add(new SignGif(21, "第二十一天", 3, "鲜花","超级跑车 x7\n豪华轮船 x5\n宇宙飞船 x3",false));
        data.add(new SignGif(22, "第二十二天", 3, "鲜花","超级跑车 x10\n豪华轮船 x7\n宇宙飞船 x5",false));
        data.add(new SignGif(23, "第二十三天", 3, "鲜花","豪华轮船 x10\n宇宙飞船 x7",false));
        data.add(new SignGif(24, "第二十四天", 3, "鲜花","宇宙飞船 x24",false));
        data.add(new SignGif(25, "第二十五天", 3, "鲜花","豪华轮船 x3",false));
        data.add(new SignGif(26, "第二十六天", 3, "鲜花","豪华轮船 x5\n宇宙飞船 x3",false));
        data.add(new SignGif(27, "第二十七天", 3, "鲜花","豪华轮船 x7\n宇宙飞船 x5",false));
        data.add(new SignGif(28, "第二十八天", 3, "鲜花","豪华轮船 x10\n宇宙飞船 x7",false));
        data.add(new SignGif(29, "第二十九天", 3, "鲜花","宇宙飞船 x10",false));
        data.add(new SignGif(30, "第三十天", 3, "鲜花","宇宙飞船 x66",false));
        return data;
    }

}
