/*
 * Builds the sign-in screen from the same layout as SignActivity, but extends AppCompatActivity
 * and sets up no toolbar or back navigation. onCreate formats the current date, installs a
 * three-entry SlideAdapter and starts the slider at position 1. The listener then changes four
 * views per position, reading the reward text from the 30-entry table returned by getData().
 */
package com.valralix.live.actvity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.valralix.live.R;
import com.valralix.live.adapter.SlideAdapter;
import com.valralix.live.entity.SignGif;
import com.valralix.live.util.GetCurrentTime;

import java.util.ArrayList;
import java.util.List;

import so.orion.slidebar.GBSlideBar;
import so.orion.slidebar.GBSlideBarListener;

public class TestActivity extends AppCompatActivity {
    private SlideAdapter mAdapter;
    private GBSlideBar gbSlideBar;
    private List<SignGif> data = new ArrayList<>();
    /**
     * All four views are looked up in onCreate before the listener is attached, and the listener
     * writes only to the last three.
     */
    private TextView current_time, curent_gift, get_gift,isqd;
    private String time;
    private int year, month, day;
    private Button qd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiandao);
        gbSlideBar = (GBSlideBar) findViewById(R.id.gbslidebar);

        current_time = (TextView) findViewById(R.id.current_time);
        curent_gift = (TextView) findViewById(R.id.curent_gift);
        get_gift = (TextView) findViewById(R.id.get_gift);
        isqd= (TextView) findViewById(R.id.isqd);
        // The values from getConvertTime calls 1, 2 and 3 become the year, month and day parts.
        // Month and day are padded to two digits, so month 11 and day 5 give year + "-11-05".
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
        // qd must be bound before any selection reaches the listener, because every branch writes
        // its label.
        isqd= (TextView) findViewById(R.id.isqd);
        qd = (Button) findViewById(R.id.qd);


        Resources resources = getResources();
        mAdapter = new SlideAdapter(resources, new int[]{R.drawable.btn_tag_selector,
                R.drawable.btn_more_selector,
                R.drawable.btn_reject_selector});
        mAdapter.setTextColor(new int[]{Color.BLUE, Color.BLUE, Color.BLUE});
        // Position 1 is the default middle position, handled as today by the listener below.
        gbSlideBar.setAdapter(mAdapter);
        gbSlideBar.setPosition(1);

        // Slider positions: 0 = yesterday, 1 = today, 2 = tomorrow
        gbSlideBar.setOnGbSlideBarListener(new GBSlideBarListener() {
            @Override
            public void onPositionSelected(int positon) {
                // Slider positions 0, 1 and 2 map to table indexes 3, 4 and 5, the entries with
                // ids 4, 5 and 6.
                if (positon == 0) {
                    isqd.setText("未签到");
                    qd.setText("补签");

                    get_gift.setText("昨天签到可获得");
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
     * Each call allocates and returns a new list; the entries hold fixed data and are never
     * changed here. The id passed first always equals the index plus one, so the index-to-day
     * mapping above depends on the order of these add calls.
     */
    public List<SignGif> getData() {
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
