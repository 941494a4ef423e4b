/*
 * Registration screen that checks a name and two password entries, then stores a single UserData
 * row locally. ButterKnife fills the six annotated fields after the layout is set. On save, an
 * empty required field or a password mismatch only shows a toast. Otherwise every UserData row is
 * deleted and a new one with id "1" is saved, and that is the row Main2Activity reads with
 * findFirst; the screen then closes.
 */
package com.valralix.live.actvity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valralix.live.LiveApplication;
import com.valralix.live.R;
import com.valralix.live.entity.UserData;
import com.valralix.live.util.JupWin;
import com.valralix.live.util.sys.AndTools;
import com.valralix.live.view.ToastCommom;
import com.zhy.autolayout.AutoLayoutActivity;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class RegistActivity extends AutoLayoutActivity {

    @Bind(R.id.name)
    EditText name;
    @Bind(R.id.mima)
    EditText mima;
    @Bind(R.id.mima1)
    EditText mima1;
    @Bind(R.id.jianjie)
    EditText jianjie;
    @Bind(R.id.age)
    EditText age;
    @Bind(R.id.sex)
    EditText sex;
    private Button save_regist;
    private DbManager db;
    private UserData data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        JupWin.setWin(this);
        // bind must follow setContentView so the views it looks up already exist.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing, so it is not left open over the
                // previous screen.
                AndTools.hideIME(RegistActivity.this);
                finish();
            }
        });
        save_regist= (Button) findViewById(R.id.save_regist);
        save_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new UserData and DbManager are obtained on each click, so nothing carries over
                // from a failed attempt.
                data = new UserData();
                db = x.getDb(LiveApplication.getDaoConfig());
                // Inputs are trimmed, so a name or password made only of spaces counts as empty.
                String userName =name.getText().toString().trim();
                String pwd =mima.getText().toString().trim();
                String pwd1 =mima1.getText().toString().trim();

                // Only the name and both password fields are required; intro, age and sex may be
                // empty strings.
                if (TextUtils.isEmpty(userName)||TextUtils.isEmpty(pwd)||TextUtils.isEmpty(pwd1)){
                    ToastCommom.show(RegistActivity.this,"用户名或密码不能为空");
                }else {
                    // The comparison runs on the trimmed values, so "abc " and "abc" match.
                    if (pwd.equals(pwd1)){
                        String jianjie1 = jianjie.getText().toString().trim();
                        String age1 =age.getText().toString().trim();
                        String sex1 =sex.getText().toString().trim();
                        //保存
                        try {
                            // Deleting every row first keeps the table at one user, which matches
                            // the fixed id "1".
                            db.delete(UserData.class);
                            data.setId("1");
                            data.setName(userName);
                            data.setJianjie(jianjie1);
                            data.setEmail("10086");
                            data.setPassword(pwd);
                            data.setAge(age1);
                            data.setSex(sex1);
                            db.save(data);
                            ToastCommom.show(RegistActivity.this,"注册成功");
                            // finish runs only after a successful save; on a DbException the
                            // failure toast shows and the user stays on the form.
                            finish();
                        } catch (DbException e) {
                            e.printStackTrace();
                            ToastCommom.show(RegistActivity.this,"注册失败");
                        }
                    }else {
                        ToastCommom.show(RegistActivity.this,"两次密码输入不一致");

                    }

                }
            }
        });
    }


}
