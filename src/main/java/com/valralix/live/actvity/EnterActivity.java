/*
 * Screen where the user types a stream address and taps one button that leads either to a preview
 * screen or to playback, chosen by the boolean passed to startActivity. onCreate binds the views,
 * sets the button label and toolbar title for that mode, and registers two receivers: a global one
 * for a stop-finished action and a local one for stream start and finish actions. onDestroy
 * unregisters both. The button is enabled or disabled by whether the box holds text. A click waits
 * 600 ms and then either opens MediaPreviewActivity or asks for the phone-state permission; when
 * that is granted, AudienceActivity opens with the typed address.
 */
package com.valralix.live.actvity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valralix.live.R;
import com.valralix.live.base.TActivity;
import com.valralix.live.permission.MPermission;
import com.valralix.live.permission.annotation.OnMPermissionDenied;
import com.valralix.live.permission.annotation.OnMPermissionGranted;
import com.valralix.live.util.JupWin;
import com.valralix.live.util.string.StringUtil;
import com.valralix.live.util.sys.AndTools;

public class EnterActivity extends TActivity {

    /**
     * Key under which startActivity stores the mode flag that onCreate reads back.
     */
    private static final String EXTRA_MODE = "EXTRA_MODE";
    private static boolean isEnable = false;
    @Bind(R.id.live_url_edit)
    EditText liveUrlEdit;
    @Bind(R.id.enter_live_btn)
    TextView enterLiveBtn;
    private MsgReceiver msgReceiver;
    public static final String STREAM_FINISH = "MSG_STOP_LIVESTREAMING_FINISHED";
    public static final String STREAM_START = "MSG_START_LIVESTREAMING_FINISHED";
    /**
     * A final field with a constant initializer is a compile-time constant, which is what lets the
     * two permission annotations below use it to match this request.
     */
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * onCreate overwrites this from the intent, so the initial true matters only before onCreate
     * runs.
     */
    private boolean isLive= true;
    private StreamObserver streamObserver;

    /**
     * Model and API level pairs. checkCurrentDeviceInBlacklist counts a device as listed only when
     * both values match the same entry.
     */
    Blacklist[] g_blacklist = new Blacklist[]{
            new Blacklist("SM-G5309W", 19),
            new Blacklist("SM-A5000", 21),
            new Blacklist("GT-I9060I", 19),
            new Blacklist("m3", 22),
            new Blacklist("N1T", 17),
            new Blacklist("SM-G910S", 18),
            new Blacklist("2014011", 17),
            new Blacklist("E7", 17),
            new Blacklist("HUAWEI G750-T01", 17),
    };

    /**
     * Pass true for the preview path or false for the playback path. onCreate falls back to true
     * when the extra is absent.
     */
    public static void startActivity(Context context,boolean isLive) {
        Intent intent = new Intent();
        intent.setClass(context, EnterActivity.class);
        intent.putExtra(EXTRA_MODE, isLive);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_activity);

        JupWin.setWin(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        // Registered here and unregistered in onDestroy. Framework unregisterReceiver throws for a
        // receiver that was never registered, so the two calls have to stay paired.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LiveStreamingStopFinished");
        registerReceiver(msgReceiver, intentFilter);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndTools.hideIME(EnterActivity.this);
                finish();
            }
        });
        // Must run after setContentView so the binder can find the edit box and button, and before
        // the lines below that use those fields.
        ButterKnife.bind(this);
        registerBroadcast();
        isLive = getIntent().getBooleanExtra(EXTRA_MODE,true);
        // Both modes add the same watcher; only the button label and the toolbar title differ.
        if (isLive) {
            liveUrlEdit.addTextChangedListener(textWatcher);
            enterLiveBtn.setText(R.string.enter_live);
            toolbar.setTitle(R.string.master);
        } else {
            liveUrlEdit.addTextChangedListener(textWatcher);
            enterLiveBtn.setText(R.string.play);
            toolbar.setTitle(R.string.audience);
        }
        // The button starts enabled. From the first edit on, the watcher keeps it in step with
        // whether the box is empty.
        updateEnterLiveBtn(true);
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app reach StreamObserver.
     * unRegisterBroadcast undoes this.
     */
    private void registerBroadcast(){
        streamObserver = new StreamObserver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(STREAM_FINISH);
        filter.addAction(STREAM_START);
        LocalBroadcastManager.getInstance(this).registerReceiver(streamObserver, filter);
    }

    private void unRegisterBroadcast(){
        // Clearing the field after unregistering makes a second call do nothing.
        if (streamObserver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(streamObserver);
            streamObserver = null;
        }
    }

    /**
     * Only if the edit box holds text, the label changes at once and the next step runs after a
     * 600 ms delay on the main thread, which then restores the mode's label.
     */
    @OnClick(R.id.enter_live_btn)
    public void onClick() {
        if (!StringUtil.isEmpty(liveUrlEdit.getText().toString())) {
            enterLiveBtn.setText("初始化中...");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isLive) {
                        // Preview always gets this fixed address. The typed text only decides
                        // whether the click goes ahead.
                        String mUrlMedia = "rtmp://p1.live.126.net/live/YOUR_STREAM_ID?wsSecret=YOUR_WS_SECRET&wsTime=1462350417";
                        Intent intent = new Intent(EnterActivity.this,MediaPreviewActivity.class);
                        intent.putExtra("mediaPath",mUrlMedia);
                        intent.putExtra("videoResolution","HD");
                        intent.putExtra("filter",false);
                        startActivity(intent);
                    }else {
                        requestBasicPermission();
                    }
                    // The label is restored as soon as the next step starts, not when the user
                    // comes back from it.
                    enterLiveBtn.setText(isLive ? R.string.enter_live : R.string.play);
                }
            }, 600);

        }
    }

    /**
     * Scans every entry without stopping at the first match and returns true if any entry equals
     * both Build.MODEL and the SDK level. For example, a device reporting "m3" on API 22 matches,
     * while "m3" on API 23 does not.
     */
    public boolean checkCurrentDeviceInBlacklist() {
        boolean bInBlacklist = false;
        String model = Build.MODEL;
        int api = Build.VERSION.SDK_INT;
        int listsize = g_blacklist.length;
        for (int i = 0; i < listsize; ++i) {
            if (model.equals(g_blacklist[i].getModel()) && api == g_blacklist[i].getApi()) {
                bInBlacklist = true;
            }
        }
        return bInBlacklist;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box disables the button; one or more characters enable it.
            updateEnterLiveBtn(liveUrlEdit.getText().length() != 0);
        }
    };

    /**
     * Sets the enabled state and text colour together and reapplies the background selector on
     * each call. The parameter hides the static field of the same name.
     */
    private void updateEnterLiveBtn(boolean isEnable) {
        enterLiveBtn.setEnabled(isEnable);
        enterLiveBtn.setBackgroundResource(R.drawable.enter_button_selector);
        if(isEnable){
            enterLiveBtn.setTextColor(getResources().getColor(R.color.white));
        }else {
            enterLiveBtn.setTextColor(getResources().getColor(R.color.color_black_20));
        }
    }

    /**
     * The result comes back through onRequestPermissionsResult, and MPermission then calls the
     * method annotated for this request code.
     */
    private void requestBasicPermission() {
        MPermission.with(EnterActivity.this)
                .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(Manifest.permission.READ_PHONE_STATE)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Handing the result to MPermission is what makes the annotated success and failure
        // methods run. Without this call, neither one is reached.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        // Plays whatever address is in the edit box when permission is granted.
        AudienceActivity.startActivity(EnterActivity.this, liveUrlEdit.getText().toString());
    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
    }

    public class Blacklist {
        private String mModel;
        private int mApi;

        public Blacklist(String model, int api) {
            mModel = model;
            mApi = api;
        }

        public String getModel() {
            return mModel;
        }

        public int getApi() {
            return mApi;
        }
    }

    /**
     * Handles the global action registered in onCreate. An int extra of 1 under the action's name
     * re-enables the button and resets its text. Any other value, including a missing extra that
     * reads as 0, disables the button and shows a waiting message.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (1 == intent.getIntExtra("LiveStreamingStopFinished", 0)) {
                enterLiveBtn.setEnabled(true);
                enterLiveBtn.setText("进入直播");
            } else {
                enterLiveBtn.setEnabled(false);
                enterLiveBtn.setText("直播停止中...");
            }
        }
    }

    /**
     * STREAM_FINISH shows a toast and re-enables the button, STREAM_START disables it, and any
     * other action is ignored.
     */
    private class StreamObserver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (STREAM_FINISH.equals(intent.getAction())){
                Toast.makeText(EnterActivity.this, "直播已结束", Toast.LENGTH_LONG).show();
                updateEnterLiveBtn(true);
            }else if (STREAM_START.equals(intent.getAction())){
                updateEnterLiveBtn(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are released here, before the superclass teardown, so none of them can
        // update the views of a destroyed activity.
        unregisterReceiver(msgReceiver);
        msgReceiver = null;
        unRegisterBroadcast();
        super.onDestroy();
    }
}
