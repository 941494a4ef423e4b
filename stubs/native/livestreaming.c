/*
 * Stand-in for the native encoder/pusher library "livestreaming" behind
 * com.netease.LSMediaCapture.lsMediaNative. It encodes and sends nothing: each native the Java
 * code calls accepts valid input, counts the frames, samples and bytes it is given, and
 * GetStaticsData reports rates computed from those counts since its previous call. What it is
 * told (video settings, mirror, watermark, music mixed, graffiti) goes to its log file (SetLogLevel).
 * Arguments are named as the Java callers pass them (the Java declarations name some otherwise).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t pending_cond = PTHREAD_COND_INITIALIZER;

static FILE *log_file;
static int log_level;

/* what it was told */
static int out_open, out_stream_type, video_mirror;
static int video_multi_thread, audio_multi_thread;
static int set_width, set_height, set_bitrate, set_fps;
static int enc_width, enc_height;
static int audio_set_bitrate, audio_sample_rate;

/* what it was given since the last GetStaticsData */
static long video_frames, video_bytes, video_sent_bytes, video_pending_bytes;
static long audio_samples, audio_bytes, audio_sent_bytes, audio_pending_bytes;
static long mix_bytes;
static long video_process_us, audio_process_us, video_send_us, audio_send_us;
static long video_sends, audio_sends;
static long last_stats_ms;

static long now_us(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000L + ts.tv_nsec / 1000;
}

static void log_line(int level, const char *format, ...) {
    if (log_file && log_level >= level) {
        va_list args;
        va_start(args, format);
        fprintf(log_file, "%ld ", now_us() / 1000);
        vfprintf(log_file, format, args);
        fputc('\n', log_file);
        fflush(log_file);
        va_end(args);
    }
}

static void reset_counts(void) {
    video_frames = video_bytes = video_sent_bytes = video_pending_bytes = 0;
    audio_samples = audio_bytes = audio_sent_bytes = audio_pending_bytes = 0;
    mix_bytes = video_process_us = audio_process_us = video_send_us = audio_send_us = 0;
    video_sends = audio_sends = 0;
    last_stats_ms = now_us() / 1000;
}

JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_SetLogLevel(
        JNIEnv *env, jclass cls, jint level, jstring path) {
    pthread_mutex_lock(&lock);
    if (log_file) {
        fclose(log_file);
        log_file = NULL;
    }
    log_level = level;
    if (path) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        log_file = fopen(p, "a");
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    log_line(4, "SetLogLevel %d", level);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* (push url, format 0 FLV / 1 RTMP, stream type 0 audio / 1 video / 2 both, 0) */
JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_InitOutMedia(
        JNIEnv *env, jclass cls, jstring url, jint format, jint stream_type, jint unused) {
    if (!url || (*env)->GetStringUTFLength(env, url) == 0) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    out_open = 1;
    out_stream_type = stream_type;
    reset_counts();
    log_line(4, "InitOutMedia stream type %d", stream_type);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_UnInitOutMedia(
        JNIEnv *env, jclass cls, jboolean restarting) {
    pthread_mutex_lock(&lock);
    out_open = 0;
    pthread_cond_broadcast(&pending_cond);
    log_line(4, "UnInitOutMedia restarting %d", restarting);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* (channel config, sample rate, bitrate, sample encoding, codec, send on its own thread) */
JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_InitAudio(
        JNIEnv *env, jclass cls, jint channel_config, jint sample_rate, jint bitrate,
        jint encoding, jint codec, jboolean multi_thread) {
    if (sample_rate <= 0 || bitrate <= 0) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    audio_sample_rate = sample_rate;
    audio_set_bitrate = bitrate;
    audio_multi_thread = multi_thread;
    log_line(4, "InitAudio sample rate %d", sample_rate);
    pthread_mutex_unlock(&lock);
    return 0;
}

/*
 * (preview w, h, encode w, h, bitrate, fps, landscape, mirror, watermark on, watermark file,
 *  watermark x, y, 11 QoS values, send on its own thread)
 */
JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_InitVideo(
        JNIEnv *env, jclass cls, jint preview_width, jint preview_height, jint width, jint height,
        jint bitrate, jint fps, jint landscape, jboolean mirror, jboolean watermark,
        jstring watermark_file, jint watermark_x, jint watermark_y,
        jint q1, jint q2, jint q3, jint q4, jint q5, jint q6, jint q7, jint q8, jint q9, jint q10,
        jint q11, jboolean multi_thread) {
    if (watermark) {
        FILE *f = NULL;
        if (watermark_file) {
            const char *p = (*env)->GetStringUTFChars(env, watermark_file, NULL);
            f = fopen(p, "rb");
            (*env)->ReleaseStringUTFChars(env, watermark_file, p);
        }
        if (!f) {
            return -2;
        }
        fclose(f);
        if (watermark_x < 0 || watermark_y < 0 || watermark_x >= width || watermark_y >= height) {
            return -3;
        }
    }
    if (width <= 0 || height <= 0 || fps <= 0) {
        return -4;
    }
    pthread_mutex_lock(&lock);
    set_width = enc_width = width;
    set_height = enc_height = height;
    set_bitrate = bitrate;
    set_fps = fps;
    video_multi_thread = multi_thread;
    video_mirror = mirror;
    log_line(4, "InitVideo %dx%d mirror %d watermark %d x %d y %d", width, height, mirror, watermark,
             watermark_x, watermark_y);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* (NV21 frame, stride, preview w, h, encode w, h, process type, frame index, mirror) */
JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_VideoProcess(
        JNIEnv *env, jclass cls, jbyteArray frame, jint stride, jint preview_width,
        jint preview_height, jint width, jint height, jint process_type, jint frame_index,
        jboolean mirror) {
    long start = now_us();
    jsize length = frame ? (*env)->GetArrayLength(env, frame) : 0;
    if (length < (jsize) preview_width * preview_height * 3 / 2) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    if (!out_open) {
        pthread_mutex_unlock(&lock);
        return -2;
    }
    if (mirror != video_mirror) {
        video_mirror = mirror;
        log_line(4, "VideoProcess mirror %d", mirror);
    }
    video_frames++;
    video_bytes += length;
    enc_width = width;
    enc_height = height;
    if (video_multi_thread) {
        video_pending_bytes += length;
        pthread_cond_broadcast(&pending_cond);
    } else {
        video_sent_bytes += length;
        video_sends++;
    }
    video_process_us += now_us() - start;
    pthread_mutex_unlock(&lock);
    return 0;
}

/* (16-bit PCM, running frame count) */
JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_AudioProcess(
        JNIEnv *env, jclass cls, jbyteArray pcm, jint frame_count) {
    long start = now_us();
    jsize length = pcm ? (*env)->GetArrayLength(env, pcm) : 0;
    pthread_mutex_lock(&lock);
    if (!out_open) {
        pthread_mutex_unlock(&lock);
        return -2;
    }
    audio_samples += length / 2;
    audio_bytes += length;
    if (audio_multi_thread) {
        audio_pending_bytes += length;
        pthread_cond_broadcast(&pending_cond);
    } else {
        audio_sent_bytes += length;
        audio_sends++;
    }
    audio_process_us += now_us() - start;
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Waits up to 50 ms for processed data, then counts it as sent. */
static jint send_pending(long *pending, long *sent, long *send_us, long *sends) {
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_nsec += 50 * 1000000L;
    if (until.tv_nsec >= 1000000000L) {
        until.tv_sec++;
        until.tv_nsec -= 1000000000L;
    }
    pthread_mutex_lock(&lock);
    while (*pending == 0 && out_open) {
        if (pthread_cond_timedwait(&pending_cond, &lock, &until) != 0) {
            break;
        }
    }
    if (*pending > 0) {
        long start = now_us();
        *sent += *pending;
        *pending = 0;
        (*sends)++;
        *send_us += now_us() - start;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_AudioSendPacket(
        JNIEnv *env, jclass cls) {
    return send_pending(&audio_pending_bytes, &audio_sent_bytes, &audio_send_us, &audio_sends);
}

JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_VideoSendPacket(
        JNIEnv *env, jclass cls) {
    return send_pending(&video_pending_bytes, &video_sent_bytes, &video_send_us, &video_sends);
}

/* Logs a call that only marks a stream. */
static jint mark(const char *call) {
    pthread_mutex_lock(&lock);
    log_line(4, "%s", call);
    pthread_mutex_unlock(&lock);
    return 0;
}

/*
 * Pause and release only mark the stream: the Java side stops giving the paused or released
 * stream's frames or samples, and whatever it gives is counted, so the other stream goes on.
 */
JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_PauseSingleStream(
        JNIEnv *env, jclass cls) {
    return mark("PauseSingleStream");
}

JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_ResumeSingleStream(
        JNIEnv *env, jclass cls) {
    return mark("ResumeSingleStream");
}

JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_SetReleaseVideo(
        JNIEnv *env, jclass cls) {
    return mark("SetReleaseVideo");
}

JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_SetReleaseAudio(
        JNIEnv *env, jclass cls) {
    return mark("SetReleaseAudio");
}

/* (decoded music PCM, running chunk count, true, mix intensity) */
JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_MixAudioProcess(
        JNIEnv *env, jclass cls, jbyteArray pcm, jint chunk_count, jboolean changed,
        jint intensity) {
    jsize length = pcm ? (*env)->GetArrayLength(env, pcm) : 0;
    pthread_mutex_lock(&lock);
    mix_bytes += length;
    log_line(4, "MixAudioProcess chunk %d bytes %d intensity %d", chunk_count, length, intensity);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* (vertices as x,y pairs, width, height, pen size, colour, undo) */
JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_SetGraffitiData(
        JNIEnv *env, jclass cls, jintArray vertices, jint width, jint height, jint size,
        jint color, jboolean undo) {
    jsize count = vertices ? (*env)->GetArrayLength(env, vertices) : 0;
    if (count % 2 != 0 || width <= 0 || height <= 0 || size <= 0) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    log_line(4, "SetGraffitiData points %d in %dx%d size %d colour %d undo %d", count / 2, width,
             height, size, color, undo);
    pthread_mutex_unlock(&lock);
    return 0;
}

/*
 * Fills [0..18]: video encode fps, kbps, w, h; set fps, kbps, w, h; audio encode kbps;
 * video, audio and total send kbps; video pre/encode/send and audio pre/encode/send times and
 * write time (ms per call). Rates are over the time since the previous call.
 */
JNIEXPORT jint JNICALL Java_com_netease_LSMediaCapture_lsMediaNative_GetStaticsData(
        JNIEnv *env, jclass cls, jintArray data) {
    jint v[19];
    pthread_mutex_lock(&lock);
    long now = now_us() / 1000;
    long ms = now - last_stats_ms;
    if (ms <= 0) {
        ms = 1;
    }
    v[0] = (jint) (video_frames * 1000 / ms);
    v[1] = (jint) (video_bytes * 8 / ms);
    v[2] = enc_width;
    v[3] = enc_height;
    v[4] = set_fps;
    v[5] = set_bitrate / 1000;
    v[6] = set_width;
    v[7] = set_height;
    v[8] = (jint) (audio_bytes * 8 / ms);
    v[9] = (jint) (video_sent_bytes * 8 / ms);
    v[10] = (jint) (audio_sent_bytes * 8 / ms);
    v[11] = v[9] + v[10];
    v[12] = 0;
    v[13] = video_frames ? (jint) (video_process_us / video_frames / 1000) : 0;
    v[14] = video_sends ? (jint) (video_send_us / video_sends / 1000) : 0;
    v[15] = 0;
    v[16] = audio_samples ? (jint) (audio_process_us * 1024 / audio_samples / 1000) : 0;
    v[17] = audio_sends ? (jint) (audio_send_us / audio_sends / 1000) : 0;
    v[18] = (video_sends + audio_sends)
            ? (jint) ((video_send_us + audio_send_us) / (video_sends + audio_sends) / 1000) : 0;
    reset_counts();
    last_stats_ms = now;
    pthread_mutex_unlock(&lock);
    if (!data || (*env)->GetArrayLength(env, data) < 19) {
        return -1;
    }
    (*env)->SetIntArrayRegion(env, data, 0, 19, v);
    return 0;
}
