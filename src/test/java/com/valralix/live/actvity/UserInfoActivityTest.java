package com.valralix.live.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.valralix.live.R;
import com.valralix.live.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @After
    public void resetDb() throws Exception {
        Ui.resetDb();
    }

    @Test
    public void registersThroughRegistActivityAndShowsTheSavedUser() {
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        assertNotNull(Ui.text(info.get().getWindow().getDecorView(), "游客"));
        assertNotNull(Ui.text(info.get().getWindow().getDecorView(), "年龄：未填写"));

        info.get().findViewById(R.id.user_regist).performClick();
        Intent next = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        info.pause().stop();
        RegistActivity regist = Ui.start(RegistActivity.class, next);
        ((EditText) regist.findViewById(R.id.name)).setText("小红");
        ((EditText) regist.findViewById(R.id.mima)).setText("123");
        ((EditText) regist.findViewById(R.id.mima1)).setText("123");
        ((EditText) regist.findViewById(R.id.jianjie)).setText("爱唱歌");
        ((EditText) regist.findViewById(R.id.age)).setText("18");
        regist.findViewById(R.id.save_regist).performClick();
        assertTrue(regist.isFinishing());

        info.restart().start().resume();
        assertNotNull(Ui.text(info.get().getWindow().getDecorView(), "小红"));
        assertNotNull(Ui.text(info.get().getWindow().getDecorView(), "爱唱歌"));
        assertNotNull(Ui.text(info.get().getWindow().getDecorView(), "年龄：18"));
        assertNotNull(Ui.text(info.get().getWindow().getDecorView(), "性别：未填写"));
    }
}
