/*
 * Follows a visitor from Main2Activity's drawer to the user info screen, which at first shows
 * guest defaults, and from there through its register button to RegistActivity. A user is saved
 * with only a name, password and age. The info screen, brought back through restart, must then
 * show the new name and age with default texts for intro and sex. A new Main2Activity's drawer
 * header must show the same name and intro.
 */
package com.valralix.live.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

    private static void shows(Activity activity, String text) {
        // The whole window is searched; a null result fails the test with the missing text as the
        // message.
        assertNotNull(text, Ui.text(activity.getWindow().getDecorView(), text));
    }

    @Test
    public void fromTheDrawerThroughRegistActivityTheSavedUserShowsHereAndInTheHeader() {
        Main2Activity main = Ui.start(Main2Activity.class);
        // The drawer is opened through the toolbar's navigation button before its menu row is
        // tapped.
        Ui.tapNavigation(main.findViewById(R.id.toolbar));
        Ui.text(main.findViewById(R.id.nav_view), "个人信息").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
        shows(info.get(), "游客");
        shows(info.get(), "年龄：未填写");
        info.get().findViewById(R.id.user_regist).performClick();
        Intent next = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        // Stopping here and later calling restart, start and resume mirrors a return from
        // RegistActivity, so the info screen can pick up the saved user.
        info.pause().stop();
        // Intro and sex stay empty, which is why default texts are expected for them below.
        RegistActivity regist = Ui.start(RegistActivity.class, next);
        ((EditText) regist.findViewById(R.id.name)).setText("小红");
        ((EditText) regist.findViewById(R.id.mima)).setText("123");
        ((EditText) regist.findViewById(R.id.mima1)).setText("123");
        ((EditText) regist.findViewById(R.id.age)).setText("18");
        regist.findViewById(R.id.save_regist).performClick();
        assertTrue(regist.isFinishing());

        info.restart().start().resume();
        shows(info.get(), "小红");
        shows(info.get(), "还没写简介。。。");
        shows(info.get(), "年龄：18");
        shows(info.get(), "性别：未填写");

        TextView name = (TextView) Ui.start(Main2Activity.class).findViewById(R.id.nav_view).findViewById(R.id.userName);
        assertEquals("小红", name.getText().toString());
        // The intro TextView is found inside the name view's parent, which is the drawer header.
        assertEquals("还没写简介。。。", ((TextView) ((android.view.View) name.getParent()).findViewById(R.id.textView)).getText().toString());
    }
}
