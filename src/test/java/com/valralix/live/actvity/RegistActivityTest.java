/*
 * Drives RegistActivity through its form: fill types the name, both passwords and the intro, adds
 * a fixed age and sex, and taps save. One test registers twice and expects only the second user,
 * with the name trimmed, in a single stored row. The other expects empty or blank fields and
 * unequal passwords to be refused with a toast, with nothing saved.
 */
package com.valralix.live.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.valralix.live.LiveApplication;
import com.valralix.live.R;
import com.valralix.live.Ui;
import com.valralix.live.entity.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /**
     * Both tests read the stored user and the first counts rows, so the database is cleared after
     * each test.
     */
    @After
    public void resetDb() throws Exception {
        Ui.resetDb();
    }

    /**
     * Each call starts a fresh RegistActivity and returns it after save, so callers can check the
     * toast and whether the activity finished.
     */
    private static RegistActivity fill(String name, String pwd, String pwd1, String jianjie) {
        RegistActivity activity = Ui.start(RegistActivity.class);
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.mima)).setText(pwd);
        ((EditText) activity.findViewById(R.id.mima1)).setText(pwd1);
        ((EditText) activity.findViewById(R.id.jianjie)).setText(jianjie);
        ((EditText) activity.findViewById(R.id.age)).setText("18");
        ((EditText) activity.findViewById(R.id.sex)).setText("女");
        activity.findViewById(R.id.save_regist).performClick();
        return activity;
    }

    @Test
    public void savesTheUserInPlaceOfTheStoredOneAndFinishes() throws Exception {
        fill("小明", "pw", "pw", "first");
        // The padded name is stored as "小红", so the spaces around it are trimmed before saving.
        RegistActivity activity = fill(" 小红 ", "123", "123", "爱唱歌");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        UserData user = Ui.storedUser();
        assertEquals("小红", user.getName());
        assertEquals("爱唱歌", user.getJianjie());
        assertEquals("18", user.getAge());
        assertEquals("女", user.getSex());
        // One row after two saves shows that the second user replaces the first rather than being
        // added to it.
        assertEquals(1, x.getDb(LiveApplication.getDaoConfig()).findAll(UserData.class).size());
    }

    @Test
    public void emptyFieldsAndDifferentPasswordsAreRefused() throws Exception {
        RegistActivity activity = fill("", "123", "123", "");
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        // A confirmation of two spaces gets the empty-field message, so blank input counts as
        // empty.
        fill("小红", "123", "  ", "");
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        RegistActivity differ = fill("小红", "123", "124", "");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(differ.isFinishing());
        assertNull(Ui.storedUser());
        // The first activity stayed open after its refused save, so its toolbar's navigation
        // button can still finish it.
        Ui.tapNavigation(activity.findViewById(R.id.toolbar));
        assertTrue(activity.isFinishing());
    }
}
