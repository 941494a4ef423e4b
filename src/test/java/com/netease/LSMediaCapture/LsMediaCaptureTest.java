/*
 * Drives the capture library through its public calls under Robolectric, with shadow cameras, a
 * real-time-paced shadow microphone and speaker, and a local report server that records requests.
 * Each test builds a capture, either through preview() or directly, then waits on messages that
 * the library sends to the shared handler, which appends them to msgs, objs and stats. Waiting
 * works by idling the main looper in real time until a message count, a new statistics sample or a
 * native log line appears. Messages and server requests are not cleared within a test, so after a
 * mid-test tearDown the later waits use cumulative counts. tearDown stops the frame feeder first,
 * then any live stream, then the preview and the library.
 */
package com.netease.LSMediaCapture;

import static com.netease.LSMediaCapture.lsMessageHandler.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import stub.server.ReportServer;

/** The capture SDK's calls as a caller makes them, with Robolectric's camera and microphone. */
@RunWith(RobolectricTestRunner.class)
public class LsMediaCaptureTest {
    /**
     * The accepted push address, which later tests compare against what reaches the report server.
     */
    static final String URL = "rtmp://p1.live.example/live/abc";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The library may call the handler off the test thread, so the list is synchronized;
     * duplicates are kept so that count() can tell how often each message came.
     */
    final List<Integer> msgs = Collections.synchronizedList(new ArrayList<>());
    /** the last object of each message */
    final Map<Integer, Object> objs = new ConcurrentHashMap<>();
    /** videoEncodeFrameRate, audioEncodeBitRate, videoSetWidth, videoSetBitRate per MSG_GET_STATICS_INFO */
    final List<int[]> stats = Collections.synchronizedList(new ArrayList<>());
    /**
     * Copies the four statistics fields into a fresh array as each sample arrives, so checks read
     * values fixed at delivery; a null obj is left out of objs, so an earlier object for that
     * message stays.
     */
    final lsMessageHandler handler = (msg, obj) -> {
        if (msg == MSG_GET_STATICS_INFO) {
            lsMediaCapture.Statistics s = (lsMediaCapture.Statistics) obj;
            stats.add(new int[]{s.videoEncodeFrameRate, s.audioEncodeBitRate, s.videoSetWidth, s.videoSetBitRate});
        }
        if (obj != null) {
            objs.put(msg, obj);
        }
        msgs.add(msg);
    };
    /**
     * Log directory handed to setTraceLevel by preview(); nativeLog() reads its jni subfolder.
     */
    final File trace = new File(app.getFilesDir(), "trace");
    ReportServer server;
    lsMediaCapture capture;
    lsSurfaceView view;
    /** the camera's NV21 frame, 320x240 */
    byte[] frame = new byte[320 * 240 * 3 / 2];
    /**
     * Read by the feeder thread and cleared by the test thread, hence volatile.
     */
    volatile boolean feeding;
    /** the channels of the sound the speaker was last given */
    volatile int playedChannels;
    Thread feeder;

    /**
     * Runs before each test: the permission is granted so the library can read phone state, camera
     * 0 faces back at 90 and camera 1 faces front at 270, and the server's record is reset.
     */
    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // a microphone that gives a tone at the pace of real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills each read with a repeating 0..63 ramp, so the encoder always gets
                // non-silent input.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) (i % 64);
                }
                try {
                    // Sleeps as long as the bytes last as 16-bit mono at 44100 Hz, for example
                    // 4096 bytes give 4096*1000/2/44100 = 46 ms, so audio comes no faster than
                    // live.
                    Thread.sleep(size * 1000L / 2 / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        server = ReportServer.start();
        server.reset();
    }

    /**
     * Also called in the middle of tests to reset before a new phase, so each step checks its own
     * state first.
     */
    @After
    public void tearDown() throws InterruptedException {
        // The feeder is stopped and joined first, so no frame is pushed into a camera that is
        // being stopped or released.
        feeding = false;
        if (feeder != null) {
            feeder.join();
        }
        // Stops streaming only when the core finished init and its live stream isn't already
        // released, then waits for one more stop message than has already arrived, so an earlier
        // stop doesn't satisfy the wait.
        if (capture != null && core().initDone && !MediaCaptureCore.livestreamReleased) {
            capture.stopLiveStreaming();
            await(MSG_STOP_LIVESTREAMING_FINISHED, count(MSG_STOP_LIVESTREAMING_FINISHED) + 1);
        }
        if (capture != null) {
            capture.stopVideoPreview();
            capture.uninitLsMediaCapture(true);
        }
    }

    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Reads the private core through reflection; a renamed field fails the test with an
     * AssertionError rather than returning null.
     */
    MediaCaptureCore core() {
        try {
            Field f = lsMediaCapture.class.getDeclaredField("mMediaCapturePara");
            f.setAccessible(true);
            return (MediaCaptureCore) f.get(capture);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int count(int msg) {
        return Collections.frequency(msgs, msg);
    }

    /** Idles the main looper until msg has come count times. */
    void await(int msg, int count) {
        // Gives up after 20 s of real time, then the assertion lists every message seen so far.
        long end = System.nanoTime() + 20_000_000_000L;
        while (Collections.frequency(msgs, msg) < count && System.nanoTime() < end) {
            // Runs the messages posted to the main looper, which is where the handler gets called;
            // the 20 ms real sleep gives the library's own threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("message " + msg + " x" + count + " in " + msgs, Collections.frequency(msgs, msg) >= count);
    }

    /** The host's part: the surface of the view is created. */
    static void surfaceCreated(SurfaceView v) {
        ShadowSurfaceView shadow = Shadow.extract(v);
        // Iterates over a copy, so callbacks that register or unregister while they run don't
        // disturb the loop; the GLSurfaceView's own callback is skipped, leaving only the other
        // registered callbacks.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadow.getFakeSurfaceHolder().getCallbacks())) {
            if (!(cb instanceof GLSurfaceView)) {
                cb.surfaceCreated(v.getHolder());
            }
        }
    }

    void preview() {
        // 320x240 matches the frame size that feedFrames gives.
        capture = new lsMediaCapture(handler, app, 320, 240, false);
        capture.setTraceLevel(lsMediaCapture.LS_LOG_INFO, trace.getPath() + "/");
        view = new lsSurfaceView(app);
        capture.startVideoPreview(view, lsMediaCapture.CAMERA_POSITION_BACK);
        // The preview start is awaited before the surface is created, so the library's holder
        // callback is already registered when surfaceCreated runs.
        await(MSG_START_PREVIEW_FINISHED, 1);
        surfaceCreated(view);
    }

    Camera camera() {
        // Read anew at each call, so after a switch or resume it returns the camera that is open
        // now.
        return core().videoCapture.camera;
    }

    /** The camera gives a copy of frame every 50 ms. */
    void feedFrames() {
        feeding = true;
        // camera() is looked up for each frame, so frames follow a camera switch; each clone gives
        // the library its own buffer, and an interrupt ends the loop.
        feeder = new Thread(() -> {
            while (feeding) {
                shadowOf(camera()).invokePreviewCallback(frame.clone());
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        feeder.start();
    }

    void stream() {
        preview();
        live();
    }

    void live() {
        // Feeding starts before startLiveStreaming, so frames are already arriving when encoding
        // begins.
        assertTrue(capture.initLiveStream(URL));
        feedFrames();
        capture.startLiveStreaming();
        await(MSG_START_LIVESTREAMING_FINISHED, 1);
    }

    @Test
    public void constructLoadsTheLibraryAndTraceLevelWritesLogFiles() throws Exception {
        File dir = new File(app.getFilesDir(), "trace");
        capture = new lsMediaCapture(handler, app, 320, 240, false);
        assertEquals("V1.2.1", capture.getSDKVersion());
        capture.setTraceLevel(lsMediaCapture.LS_LOG_INFO, dir.getPath() + "/");
        capture.startVideoPreview(new lsSurfaceView(app), lsMediaCapture.CAMERA_POSITION_BACK);
        await(MSG_START_PREVIEW_FINISHED, 1);
        // The trace folder gets a java and a jni subfolder, each holding a single non-empty log
        // with its own prefix.
        File[] java = new File(dir, "java").listFiles(), jni = new File(dir, "jni").listFiles();
        assertEquals(1, java.length);
        assertTrue(java[0].getName().startsWith("log-java-") && java[0].length() > 0);
        assertEquals(1, jni.length);
        assertTrue(jni[0].getName().startsWith("log-jni-") && jni[0].length() > 0);
    }

    @Test
    public void previewStartsPausesResumesStopsAndIsDestroyed() {
        preview();
        Camera first = camera();
        assertTrue(shadowOf(first).isPreviewing());
        assertSame(view.getHolder(), shadowOf(first).getPreviewDisplay());
        // Pausing stops the preview on the same camera, while resuming releases it and opens a new
        // one, so the later checks go through camera() again.
        capture.pauseVideoPreview();
        assertFalse(shadowOf(first).isPreviewing());
        capture.resumeVideoPreview();
        assertTrue(shadowOf(first).isReleased());
        assertTrue(shadowOf(camera()).isPreviewing());
        Camera second = camera();
        capture.stopVideoPreview();
        assertTrue(shadowOf(second).isReleased());
        // Destroying the preview takes the core off the view's holder callbacks.
        capture.destroyVideoPreview();
        ShadowSurfaceView shadow = Shadow.extract(view);
        assertFalse(shadow.getFakeSurfaceHolder().getCallbacks().contains(core()));
    }

    @Test
    public void openGlPreviewHandsTheFrontCameraToTheRendererTurned270() {
        // The last argument chooses the OpenGL path, which pairs with startVideoPreviewOpenGL.
        capture = new lsMediaCapture(handler, app, 320, 240, true);
        GLSurfaceView gl = new GLSurfaceView(app);
        capture.startVideoPreviewOpenGL(gl, lsMediaCapture.CAMERA_POSITION_FRONT);
        await(MSG_START_PREVIEW_FINISHED, 1);
        // The renderer gets the camera only once the surface exists, so the checks come after
        // surfaceCreated.
        surfaceCreated(gl);
        jp.co.cyberagent.android.gpuimage.m renderer = core().videoCapture.gpuImage.a;
        assertSame(camera(), renderer.H);
        assertEquals(270, renderer.F);
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void initLiveStreamInItsThreeFormsAsksRulesAndReportsTheConnection() throws Exception {
        preview();
        // Three forms in turn, each with its own capture: the address alone, a full parameter
        // context, and a video-only context.
        assertTrue(capture.initLiveStream(URL));
        tearDown();
        preview();
        lsMediaCapture.LSLiveStreamingParaCtx ctx = capture.new LSLiveStreamingParaCtx();
        // The context's nested types are inner classes, so each one is built from its enclosing
        // instance.
        ctx.eHaraWareEncType = ctx.new HardWareEncEnable();
        ctx.eOutStreamType = ctx.new OutputStreamType();
        ctx.eOutStreamType.outputStreamType = lsMediaCapture.HAVE_AV;
        ctx.eOutFormatType = ctx.new OutputFormatType();
        ctx.eOutFormatType.outputFormatType = lsMediaCapture.RTMP;
        ctx.sLSVideoParaCtx = videoPara(ctx);
        ctx.sLSAudioParaCtx = ctx.new LSAudioParaCtx();
        ctx.sLSAudioParaCtx.codec = ctx.sLSAudioParaCtx.new LSAudioCodecType();
        ctx.sLSAudioParaCtx.samplerate = 44100;
        ctx.sLSAudioParaCtx.bitrate = 64000;
        ctx.sLSAudioParaCtx.channelConfig = 16;
        ctx.sLSQoSParaCtx = ctx.new LSQoSParaCtx();
        assertTrue(capture.initLiveStream(URL + "2", ctx));
        tearDown();
        preview();
        lsMediaCapture.LSLiveStreamingParaCtx.LSVideoParaCtx landscape = videoPara(capture.new LSLiveStreamingParaCtx());
        landscape.width = 640;
        landscape.height = 480;
        landscape.interfaceOrientation.interfaceOrientation = lsMediaCapture.CAMERA_ORIENTATION_LANDSCAPE;
        // A 640x480 landscape video context; the log line shows the encoder was set up with that
        // size.
        assertTrue(capture.initLiveStream(URL + "3", landscape));
        feedFrames();
        capture.startLiveStreaming();
        awaitLog("InitVideo 640x480");

        // Each init asks the rules server once, so there are three requests; the last one names
        // the third address as its domainUrl.
        List<ReportServer.Request> rules = server.requests("/sdkrules");
        assertEquals(3, rules.size());
        assertEquals("rules.example", rules.get(0).host);
        assertEquals(URL + "3", new JSONObject(rules.get(2).body).getString("domainUrl"));
        // Each connection sends a type-2 report with connectStats 1 and the address it pushes to.
        List<ReportServer.Request> connects = server.await("/sdkstats/report/type=2", 3, 5000);
        for (int i = 0; i < 3; i++) {
            JSONObject report = new JSONObject(connects.get(i).body);
            assertEquals(1, report.getInt("connectStats"));
            assertTrue(report.getString("push_url").startsWith(URL));
        }
    }

    /**
     * Builds a 320x240, 15 fps, 500000 bitrate video context with default orientation and camera
     * position.
     */
    static lsMediaCapture.LSLiveStreamingParaCtx.LSVideoParaCtx videoPara(lsMediaCapture.LSLiveStreamingParaCtx ctx) {
        lsMediaCapture.LSLiveStreamingParaCtx.LSVideoParaCtx v = ctx.new LSVideoParaCtx();
        v.width = 320;
        v.height = 240;
        v.fps = 15;
        v.bitrate = 500000;
        v.interfaceOrientation = v.new CameraOrientation();
        v.cameraPosition = v.new CameraPosition();
        return v;
    }

    @Test
    public void anEmptyOrMalformedAddressIsRefusedWithItsMessage() {
        preview();
        // An empty address fails with its own message, while each malformed form raises the format
        // message, so the waits count 1, 2 and 3.
        assertFalse(capture.initLiveStream(""));
        await(MSG_URL_IS_EMPTY, 1);
        assertFalse(capture.initLiveStream("rtmp://x1.live.example/live/abc"));
        await(MSG_URL_FORMAT_NOT_RIGHT, 1);
        assertFalse(capture.initLiveStream("rtmp:p1"));
        await(MSG_URL_FORMAT_NOT_RIGHT, 2);
        assertFalse(capture.initLiveStream("rtmp:///live/room"));
        await(MSG_URL_FORMAT_NOT_RIGHT, 3);
        // No request reached the server, so the checks happen before any rules request.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void startLiveStreamingSendsFramesAndSoundAndReportsThem() throws Exception {
        stream();
        // Three samples are awaited so the last one comes from a running stream; indexes 0 to 3
        // follow the order the handler stores them in.
        await(MSG_GET_STATICS_INFO, 3);
        int[] last = stats.get(stats.size() - 1);
        assertTrue("video fps " + last[0], last[0] > 0);
        assertTrue("audio kbps " + last[1], last[1] > 0);
        assertEquals(320, last[2]);
        assertEquals(600, last[3]);
        JSONObject heartbeat = new JSONObject(server.await("/sdkstats/report/type=1", 1, 5000).get(0).body);
        assertEquals(URL, heartbeat.getString("push_url"));
        await(MSG_SEND_HEARTBEAT_LOG_FINISHED, 1);
        // a minute of samples makes one statistics report
        List<ReportServer.Request> reports = server.await("/sdkstats/report/type=2", 2, 75_000);
        // The first type-2 report is the connect report, whose connectStats is 1; the second is
        // the statistics report, with connectStats 0 and 60 comma-separated fps samples, the last
        // of them non-zero.
        JSONObject report = new JSONObject(reports.get(1).body);
        assertEquals(0, report.getInt("connectStats"));
        String[] fps = report.getString("real_v_fps").split(", ");
        assertEquals(60, fps.length);
        assertTrue(Integer.parseInt(fps[59]) > 0);
        await(MSG_SEND_STATICS_LOG_FINISHED, 1);
    }

    @Test
    public void stopLiveStreamingReleasesAndReportsTheClose() throws Exception {
        stream();
        capture.stopLiveStreaming();
        await(MSG_STOP_LIVESTREAMING_FINISHED, 1);
        List<ReportServer.Request> closes = server.await("/closechannel", 1, 5000);
        assertEquals("GET", closes.get(0).method);
        // The close is a GET whose url parameter is the push address, URL-encoded as UTF-8.
        assertEquals("/closechannel?url=" + java.net.URLEncoder.encode(URL, "UTF-8"), closes.get(0).path);
        int reports = stats.size();
        // After 1.5 s of real time and a looper idle, no new statistics sample has arrived, so the
        // reports stopped with the stream.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reports, stats.size());
    }

    @Test
    public void restartLiveStreamStopsAndStartsTheSameStreamAgain() throws Exception {
        stream();
        capture.restartLiveStream();
        // A restart gives one stop and then a second start message on the same capture.
        await(MSG_STOP_LIVESTREAMING_FINISHED, 1);
        await(MSG_START_LIVESTREAMING_FINISHED, 2);
        // Two fresh samples are awaited so the checks read the restarted stream.
        await(MSG_GET_STATICS_INFO, count(MSG_GET_STATICS_INFO) + 2);
        int[] last = stats.get(stats.size() - 1);
        assertTrue(last[0] > 0);
        assertEquals(320, last[2]);
        assertEquals(600, last[3]);
        // Two connect reports, one per start, and after the final stop two closes, one per stop.
        assertEquals(2, server.await("/sdkstats/report/type=2", 2, 5000).size());
        capture.stopLiveStreaming();
        await(MSG_STOP_LIVESTREAMING_FINISHED, 2);
        assertEquals(2, server.await("/closechannel", 2, 5000).size());
    }

    @Test
    public void theRulesReplySetsQosAndAsksHttpDnsForTheAddress() throws Exception {
        // The rules reply the server will send; the values are read back from the core after init.
        server.rules.put("qos_para_download", "true");
        server.rules.put("qos_adjust_interval", 3);
        server.rules.put("ip_center_schedule", "true");
        preview();
        assertTrue(capture.initLiveStream("rtmp://p1.live.stream.example/live/abc"));
        assertEquals(3, core().qosAdjustInterval);
        assertEquals(300, core().qosThreshold1);
        // The address lookup goes to a host derived from the push host, and the pushed address
        // then carries the looked-up ip with the original host appended.
        assertEquals("pn1.live.stream.example", server.requests("/live/abc&get_url=2").get(0).host);
        String pushed = new JSONObject(server.await("/sdkstats/report/type=2", 1, 5000).get(0).body).getString("push_url");
        assertTrue(pushed, pushed.startsWith("rtmp://127.0.0.1/live/abc?ip=127.0.0.1&"));
        assertTrue(pushed, pushed.endsWith("&host=p1.live.stream.example"));
        tearDown();
        // no rules: the address is asked for all the same, and the QoS stays as it was
        server.rules.clear();
        preview();
        assertTrue(capture.initLiveStream("rtmp://p2.live.stream.example/live/abc"));
        assertEquals(1, core().qosAdjustInterval);
        assertEquals(2, server.requests("/live/abc&get_url=2").size());
    }

    @Test
    public void theHeartbeatReplySetsTheInterval() throws Exception {
        // The heartbeat reply sets a 2 s interval, so three heartbeats arrive within the 12 s
        // limit.
        server.interval = 2;
        stream();
        assertEquals(3, server.await("/sdkstats/report/type=1", 3, 12_000).size());
        await(MSG_SEND_HEARTBEAT_LOG_FINISHED, 3);
    }

    @Test
    public void errorsReachTheCallerAsTheirMessages() throws Exception {
        // Statistics reports get a 500 reply, which reaches the handler as the statistics log
        // error.
        server.respondWith("/sdkstats/report/type=2", 500);
        stream();
        await(MSG_SEND_STATICS_LOG_ERROR, 1);
        // The feeder is stopped first, so the 100-byte frame, far short of the 115200 bytes of a
        // 320x240 NV21 frame, is the one the library processes next.
        feeding = false;
        shadowOf(camera()).invokePreviewCallback(new byte[100]);
        await(MSG_VIDEO_PROCESS_ERROR, 1);
        tearDown();
        // A new 1280x720 capture; the preview-start count is 2 because messages from before
        // tearDown still count, and the size error comes only once the surface is created.
        capture = new lsMediaCapture(handler, app, 1280, 720, false);
        view = new lsSurfaceView(app);
        capture.startVideoPreview(view, lsMediaCapture.CAMERA_POSITION_BACK);
        await(MSG_START_PREVIEW_FINISHED, 2);
        surfaceCreated(view);
        await(MSG_CAMERA_PREVIEW_SIZE_NOT_SUPPORT_ERROR, 1);
    }

    /** Idles the main looper until a statistics sample, given after this call, passes the check; returns it. */
    int[] awaitStats(Predicate<int[]> check) {
        // Only samples from after the call are checked, so a stale sample can't pass.
        int from = stats.size();
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterating a subList of a synchronized list needs the list's lock, or the handler
            // could add items mid-loop.
            synchronized (stats) {
                for (int[] s : stats.subList(from, stats.size())) {
                    if (check.test(s)) {
                        return s;
                    }
                }
            }
            nap(20);
        }
        // Fails after 10 s of real time with how many samples came before and after the call.
        throw new AssertionError("no such statistics after " + from + " of " + stats.size());
    }

    /** Sleeps in real time (SystemClock.sleep only moves Robolectric's clock). */
    static void nap(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What the native library wrote to its log. */
    String nativeLog() {
        StringBuilder text = new StringBuilder();
        // Joins every file under trace/jni; it relies on setTraceLevel having been called, as
        // preview() does.
        for (File f : new File(trace, "jni").listFiles()) {
            try {
                text.append(new String(Files.readAllBytes(f.toPath())));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return text.toString();
    }

    void awaitLog(String line) {
        long end = System.nanoTime() + 10_000_000_000L;
        // Polls the log every 20 ms for up to 10 s without idling the looper, since the native
        // side writes its log without going through the main looper.
        while (!nativeLog().contains(line) && System.nanoTime() < end) {
            nap(20);
        }
        assertTrue(line + " in " + nativeLog(), nativeLog().contains(line));
    }

    @Test
    public void pausedVideoOrSoundStopsReachingTheEncoderWhileTheOtherGoesOn() {
        stream();
        // Index 0 is the video frame rate and index 1 the audio bitrate: pausing one drives its
        // figure to 0 while the other stays above 0.
        capture.pauseVideoLiveStream();
        assertTrue(awaitStats(s -> s[0] == 0)[1] > 0);
        capture.resumeVideoLiveStream();
        awaitStats(s -> s[0] > 0);
        capture.pauseAudioLiveStream();
        assertTrue(awaitStats(s -> s[1] == 0)[0] > 0);
        capture.resumeAudioLiveStream();
        awaitStats(s -> s[1] > 0);
    }

    @Test
    public void videoAndSoundStreamsStopAndStartAndTheMicrophoneStops() {
        stream();
        capture.stopVideoLiveStream();
        await(MSG_STOP_VIDEO_CAPTURE_FINISHED, 1);
        assertTrue(awaitStats(s -> s[0] == 0)[1] > 0);
        capture.startVideoLiveStream();
        awaitStats(s -> s[0] > 0);
        capture.stopAudioLiveStream();
        await(MSG_STOP_AUDIO_CAPTURE_FINISHED, 1);
        assertTrue(awaitStats(s -> s[1] == 0)[0] > 0);
        capture.startAudioLiveStream();
        awaitStats(s -> s[1] > 0);
        // Stopping the microphone gives a second audio stop message, and audio statistics fall to
        // 0.
        capture.stopAudioRecord();
        await(MSG_STOP_AUDIO_CAPTURE_FINISHED, 2);
        awaitStats(s -> s[1] == 0);
    }

    @Test
    public void inTheBackgroundSilenceAndTheLastFrameAreEncodedUntilResumed() throws Exception {
        stream();
        // With the microphone stopped and the feeder joined, no input remains, so both figures
        // fall to 0 first.
        capture.stopAudioRecord();
        await(MSG_STOP_AUDIO_CAPTURE_FINISHED, 1);
        feeding = false;
        feeder.join();
        awaitStats(s -> s[0] == 0 && s[1] == 0);
        // Background encoding brings both figures back above 0 with no input, while resuming ends
        // it and brings them back to 0.
        capture.backgroundAudioEncode();
        capture.backgroundVideoEncode();
        awaitStats(s -> s[0] > 0 && s[1] > 0);
        capture.resumeAudioEncode();
        capture.resumeVideoEncode();
        await(MSG_STOP_RESUME_AUDIO_CAPTURE_FINISHED, 1);
        await(MSG_STOP_RESUME_VIDEO_CAPTURE_FINISHED, 1);
        awaitStats(s -> s[0] == 0 && s[1] == 0);
    }

    @Test
    public void switchCameraPreviewsTheOtherCameraAndTellsItsId() {
        preview();
        Camera back = camera();
        capture.switchCamera();
        await(MSG_SWITCH_CAMERA_FINISHED, 1);
        // The switch message carries the new camera id, 1, the front camera added in setUp.
        assertEquals(1, objs.get(MSG_SWITCH_CAMERA_FINISHED));
        assertTrue(shadowOf(back).isReleased());
        // The back camera is released, and the new camera previews into the same holder.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertSame(view.getHolder(), shadowOf(camera()).getPreviewDisplay());
        // on OpenGL the renderer gets the front camera, turned 270
        capture.stopVideoPreview();
        capture.uninitLsMediaCapture(true);
        // Message counts continue, so this capture's preview start is the second one.
        capture = new lsMediaCapture(handler, app, 320, 240, true);
        GLSurfaceView gl = new GLSurfaceView(app);
        capture.startVideoPreviewOpenGL(gl, lsMediaCapture.CAMERA_POSITION_BACK);
        await(MSG_START_PREVIEW_FINISHED, 2);
        surfaceCreated(gl);
        capture.switchCamera();
        await(MSG_SWITCH_CAMERA_FINISHED, 2);
        assertEquals(1, objs.get(MSG_SWITCH_CAMERA_FINISHED));
        assertSame(camera(), core().videoCapture.gpuImage.a.H);
        assertEquals(270, core().videoCapture.gpuImage.a.F);
    }

    @Test
    public void cameraControlsZoomFocusFlashAndMirror() {
        // An accelerometer is added before streaming so the library can register a listener for
        // it.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        stream();
        Camera camera = camera();
        Camera.Parameters parameters = camera.getParameters();
        // The zoom values are set on the camera's parameters, and the library reads the maximum
        // from them.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 30);
        assertEquals(30, capture.getCameraMaxZoomValue());
        // Two steps up and one down leave the zoom at 1, both in the library and on the camera.
        capture.setCameraZoomPara(true);
        capture.setCameraZoomPara(true);
        capture.setCameraZoomPara(false);
        assertEquals(1, capture.getCameraZoomValue());
        assertEquals(1, camera.getParameters().getZoom());

        // The focus started with the preview is finished first, so the next request can be seen on
        // its own.
        shadowOf(camera).invokeAutoFocusCallback(true, camera); // the focus at preview start ends
        capture.setCameraFocus();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // a shake of the phone refocuses, unless auto focus is off
        capture.setCameraAutoFocus(false);
        // Two readings whose x differs by 3 count as a shake; with auto focus off they request no
        // focus.
        for (float x : new float[]{0, 3}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 9.8f}).build());
        }
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        capture.setCameraAutoFocus(true);
        for (float x : new float[]{0, 3}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 9.8f}).build());
        }
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // With no flash modes offered, the library only sends its message; once torch and off are
        // offered, it sets them.
        capture.setCameraFlashPara(true);
        await(MSG_CAMERA_NOT_SUPPORT_FLASH, 1);
        shadowOf(camera.getParameters()).setSupportedFlashModes("torch", "off");
        capture.setCameraFlashPara(true);
        assertEquals("torch", camera.getParameters().getFlashMode());
        capture.setCameraFlashPara(false);
        assertEquals("off", camera.getParameters().getFlashMode());

        capture.setVideoMirror(true);
        // The mirror setting reaches the native video process, as its log shows.
        awaitLog("VideoProcess mirror 1");
    }

    @Test
    public void filterTypeAndStrengthReachTheRenderer() {
        capture = new lsMediaCapture(handler, app, 320, 240, true);
        GLSurfaceView gl = new GLSurfaceView(app);
        capture.startVideoPreviewOpenGL(gl, lsMediaCapture.CAMERA_POSITION_BACK);
        await(MSG_START_PREVIEW_FINISHED, 1);
        surfaceCreated(gl);
        // The renderer is reached through the core only after surfaceCreated has run.
        jp.co.cyberagent.android.gpuimage.m renderer = core().videoCapture.gpuImage.a;
        GPUImageFilter first = renderer.b, filter = new GPUImageFilter();
        capture.setFilterType(filter);
        // The new filter takes effect only when a frame is drawn, so a draw is forced before the
        // checks, and the old filter is destroyed at that point.
        renderer.onDrawFrame(null); // the view draws its next frame
        assertSame(filter, renderer.b);
        assertTrue(first.destroyed);
        capture.setFilterStrength(60);
        assertEquals(60, filter.strength);
    }

    @Test
    public void watermarkReachesTheEncoder() throws Exception {
        File picture = new File(app.getFilesDir(), "mark.png");
        // The file holds only the first four bytes of a PNG signature, and the watermark init
        // still raises no error.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        preview();
        // The watermark is set before live(), so the encoder setup line carries it with its
        // position.
        capture.setWaterMarkPara(true, picture.getPath(), 10, 20);
        live();
        awaitLog("InitVideo 320x240 mirror 0 watermark 1 x 10 y 20");
        assertEquals(0, count(MSG_WATERMARK_INIT_ERROR));
    }

    @Test
    public void screenShotOfTheNextFrameComesOnceAsAJpeg() throws Exception {
        // a red frame: luma 81, then V 240 and U 90 for each 2x2 block
        Arrays.fill(frame, 0, 320 * 240, (byte) 81);
        // NV21 chroma after the 76800 luma bytes interleaves V and U; 38400 bytes make 19200
        // pairs, one for each 2x2 block of 160x120 blocks.
        for (int i = 320 * 240; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = (byte) 90;
        }
        stream();
        capture.enableScreenShot();
        await(MSG_SCREENSHOT_FINISHED, 1);
        byte[] jpeg = (byte[]) objs.get(MSG_SCREENSHOT_FINISHED);
        // A JPEG starts with the FF D8 start-of-image marker.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        Color pixel = new Color(image.getRGB(160, 120));
        assertTrue(pixel.toString(), pixel.getRed() > 200 && pixel.getGreen() < 50 && pixel.getBlue() < 50);
        // After two more statistics samples there is still one screenshot, so it is taken once per
        // request.
        await(MSG_GET_STATICS_INFO, count(MSG_GET_STATICS_INFO) + 2);
        assertEquals(1, count(MSG_SCREENSHOT_FINISHED));
    }

    @Test
    public void graffitiReachesTheEncoderAndABadOneIsRefused() {
        preview();
        // Six coordinates make three points; the colour is logged as the signed int -65536.
        capture.setGraffitiPara(new int[]{10, 10, 20, 20, 30, 25}, 320, 240, 4, 0xffff0000, false);
        awaitLog("SetGraffitiData points 3 in 320x240 size 4 colour -65536 undo 0");
        // Three coordinates leave a point without its y, so it is refused with the graffiti error.
        capture.setGraffitiPara(new int[]{10, 10, 20}, 320, 240, 4, 0xffff0000, false);
        await(MSG_SET_GRAFFITI_ERROR, 1);
    }

    /** The bytes of music the native library was given to mix. */
    int mixed() {
        int bytes = 0;
        for (String line : nativeLog().split("\n")) {
            if (line.contains("MixAudioProcess")) {
                // Sums the number after " bytes " on each mix line, for example a line with "bytes
                // 4096 " adds 4096.
                bytes += Integer.parseInt(line.replaceAll(".* bytes (\\d+) .*", "$1"));
            }
        }
        return bytes;
    }

    @Test
    public void musicIsDecodedAndMixedUntilItsEnd() throws Exception {
        // a speaker that plays at the pace of real time
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            playedChannels = format.getChannelCount();
            // Sleeps as long as the bytes last as 16-bit stereo at 44100 Hz (4 bytes a frame), so
            // 17640 bytes take 100 ms.
            nap(data.length * 1000L / 4 / 44100);
        });
        // half a second of 44.1 kHz stereo as a WAV file; Robolectric's extractor reads no file, so it is told its track
        byte[] pcm = new byte[44100 * 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i % 100);
        }
        File song = new File(app.getFilesDir(), "song.wav");
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte WAV header: RIFF size 36 + 88200, PCM format 1, 2 channels, 44100 Hz, 176400
        // bytes a second, block align 4, 16 bits.
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length);
        Files.write(song.toPath(), header.array());
        Files.write(song.toPath(), pcm, StandardOpenOption.APPEND);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 44100, 2), pcm);
        preview();

        capture.setMixIntensity(7);
        assertTrue(capture.startPlayMusic(song.getPath()));
        // A second start while the song is still playing returns false.
        assertFalse(capture.startPlayMusic(song.getPath()));
        await(MSG_MIX_AUDIO_FINISHED, 1);
        assertEquals(2, playedChannels);
        // A whole play mixes every one of the 88200 PCM bytes, and no mix line shows an intensity
        // other than 7.
        assertEquals(pcm.length, mixed());
        assertFalse(nativeLog().matches("(?s).*intensity [^7].*"));
        // paused, nothing is mixed; routed apart from the stream, the rest is played and not mixed
        assertTrue(capture.startPlayMusic(song.getPath()));
        assertTrue(capture.pausePlayMusic());
        nap(100);
        int before = mixed();
        nap(600);
        assertEquals(before, mixed());
        // Route mode 1 sends the rest of the song around the mix, so the mixed total stays at its
        // paused value.
        capture.setAudioRouteMode(1);
        assertTrue(capture.resumePlayMusic());
        await(MSG_MIX_AUDIO_FINISHED, 2);
        assertEquals(before, mixed());
        // stopped, it ends before the song does
        assertTrue(capture.startPlayMusic(song.getPath()));
        nap(100);
        assertTrue(capture.stopPlayMusic());
        await(MSG_MIX_AUDIO_FINISHED, 3);
        // Stopped 100 ms in, the song mixes something but less than half its 88200 bytes.
        assertTrue(mixed() - before > 0 && mixed() - before < pcm.length / 2);
        // a file that can't be played ends at once, and music can start again
        assertTrue(capture.startPlayMusic(new File(app.getFilesDir(), "none.mp3").getPath()));
        await(MSG_MIX_AUDIO_FINISHED, 4);
        assertTrue(capture.startPlayMusic(song.getPath()));
        capture.stopPlayMusic();
        await(MSG_MIX_AUDIO_FINISHED, 5);
        // a mono song is played as mono
        String mono = new File(app.getFilesDir(), "mono.wav").getPath();
        // The same samples registered as one channel are played through a mono track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mono), MediaFormat.createAudioFormat("audio/raw", 44100, 1), pcm);
        assertTrue(capture.startPlayMusic(mono));
        await(MSG_MIX_AUDIO_FINISHED, 6);
        assertEquals(1, playedChannels);
    }

    @Test
    public void theServersStopCommandStopsCaptureAndIsTold() {
        stream();
        // The server's stop command reaches the handler as its message and drives both statistics
        // figures to 0.
        server.stopPush(URL);
        await(MSG_SERVER_COMMAND_STOP_LIVESTREAMING, 1);
        awaitStats(s -> s[0] == 0 && s[1] == 0);
    }

    @Test
    public void releasedHandlerAndUninitEndTheMessages() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        preview();
        // preview() registers one accelerometer listener, which uninit removes.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // After the handler is released, a camera switch sends nothing even once the looper is
        // idled.
        capture.releaseMessageHandler();
        capture.switchCamera();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(MSG_SWITCH_CAMERA_FINISHED));
        capture.stopVideoPreview();
        capture.uninitLsMediaCapture(true);
        assertNull(capture.getSDKVersion());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertNull(MediaCaptureCore.eventHandler);
        // on OpenGL, uninit before any preview releases too
        capture = new lsMediaCapture(handler, app, 320, 240, true);
        capture.uninitLsMediaCapture(true);
        assertNull(capture.getSDKVersion());
        // uninit as a stop is under way: the stop is still told, then the messages end
        stream();
        feeding = false;
        feeder.join();
        capture.stopLiveStreaming();
        capture.stopVideoPreview();
        // uninit(false) right after stopping; capture is nulled so tearDown does nothing more, and
        // the stop message still arrives before the event handler is cleared.
        capture.uninitLsMediaCapture(false);
        capture = null;
        await(MSG_STOP_LIVESTREAMING_FINISHED, 1);
        assertNull(MediaCaptureCore.eventHandler);
    }
}
