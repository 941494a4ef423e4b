/*
 * The static startActivity packs the play address into the intent, and onCreate reads it back to
 * build the NEMediaPlayer, register its listeners, and call setDataSource and prepareAsync.
 * Playback begins from the prepared callback. The surface callbacks attach the player to the
 * SurfaceView or detach it. The player field is shared by all these callbacks and is null after
 * onDestroy, which is why the surface callbacks check it first.
 */
package com.valralix.live.actvity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.netease.neliveplayer.NELivePlayer;
import com.netease.neliveplayer.NEMediaPlayer;
import com.valralix.live.R;

import java.io.IOException;

/**
 * Watches a live stream: plays the address it is started with through NELivePlayer on a video
 * surface, shows errors as a toast and releases the player when it closes.
 */
public class AudienceActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final String TAG = "AudienceActivity";
    /**
     * Intent extra key that startActivity writes and onCreate reads, so both sides must use this
     * same constant.
     */
    private static final String EXTRA_PLAY_URL = "playUrl";
    private NELivePlayer player;
    /**
     * Loading indicator, hidden once preparation either succeeds or fails.
     */
    private View loading;

    public static void startActivity(Context context, String playUrl) {
        Intent intent = new Intent(context, AudienceActivity.class);
        intent.putExtra(EXTRA_PLAY_URL, playUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audience);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loading = findViewById(R.id.loading);
        ((SurfaceView) findViewById(R.id.video_view)).getHolder().addCallback(this);

        // Final so the error listener below can name the address in its toast.
        final String playUrl = getIntent().getStringExtra(EXTRA_PLAY_URL);
        player = new NEMediaPlayer();
        player.setBufferStrategy(NELivePlayer.NELPLOWDELAY);
        player.setScreenOnWhilePlaying(true);
        player.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer mp) {
                loading.setVisibility(View.GONE);
                // Playback starts as soon as asynchronous preparation ends, with no user action in
                // between.
                mp.start();
            }
        });
        player.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer mp, int what, int extra) {
                loading.setVisibility(View.GONE);
                Toast.makeText(AudienceActivity.this, "播放失败：" + playUrl, Toast.LENGTH_LONG).show();
                return true;
            }
        });
        player.setOnInfoListener(new NELivePlayer.OnInfoListener() {
            @Override
            public boolean onInfo(NELivePlayer mp, int what, int extra) {
                // Only the release-success notice is logged; every other info code is ignored.
                if (what == NELivePlayer.NELP_RELEASE_SUCCESS) {
                    Log.i(TAG, "player released");
                }
                return true;
            }
        });
        // Preparation runs asynchronously and reports through onPrepared or onError; exceptions
        // thrown at once by these two calls get the same failure toast.
        try {
            player.setDataSource(playUrl);
            player.prepareAsync(this);
        } catch (IOException | IllegalArgumentException e) {
            Toast.makeText(this, "播放失败：" + playUrl, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The field is cleared in onDestroy, so a surface callback arriving after that must skip
        // the player.
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the display so the player stops drawing to the surface that is going away.
            player.setDisplay(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after release makes any later surface callback leave the player alone.
        player.release();
        player = null;
        super.onDestroy();
    }
}
