/*
 * onCreate binds the four text views and opens the registration screen from its button. onResume
 * reads the first row of the user table through the xUtils database and fills the views. Each
 * empty field gets a placeholder text. Because the reading happens in onResume, it also runs on
 * return from registration.
 */
package com.valralix.live.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valralix.live.LiveApplication;
import com.valralix.live.R;
import com.valralix.live.entity.UserData;
import com.valralix.live.util.JupWin;
import com.zhy.autolayout.AutoLayoutActivity;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Personal info: the stored user, and the way into RegistActivity. The user is read again each
 * time the screen shows, so a user saved there shows on return.
 */
public class UserInfoActivity extends AutoLayoutActivity {

    private TextView userName, jianjie, age, sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        JupWin.setWin(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("个人信息");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userName = (TextView) findViewById(R.id.user_name);
        jianjie = (TextView) findViewById(R.id.user_jianjie);
        age = (TextView) findViewById(R.id.user_age);
        sex = (TextView) findViewById(R.id.user_sex);
        findViewById(R.id.user_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On return, onResume reloads the user and shows any changes made there.
                startActivity(new Intent(UserInfoActivity.this, RegistActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserData data = null;
        try {
            // Only the first row of user_data is read; a database error is printed and handled the
            // same as having no user.
            data = x.getDb(LiveApplication.getDaoConfig()).selector(UserData.class).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (data == null) {
            // With no stored user, an all-null UserData makes every field below fall back to its
            // placeholder.
            data = new UserData();
        }
        // A null or empty value shows a placeholder; age and sex keep their label prefix either
        // way.
        userName.setText(TextUtils.isEmpty(data.getName()) ? "游客" : data.getName());
        jianjie.setText(TextUtils.isEmpty(data.getJianjie()) ? "还没写简介。。。" : data.getJianjie());
        age.setText("年龄：" + (TextUtils.isEmpty(data.getAge()) ? "未填写" : data.getAge()));
        sex.setText("性别：" + (TextUtils.isEmpty(data.getSex()) ? "未填写" : data.getSex()));
    }
}
