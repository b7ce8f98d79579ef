/*
 * Stand-in for the camera-cloud SDK's native libraries (ffmpeg_topvdn, CloudService, SDK_topvdn, jplayer_topvdn,
 * crypto_topvdn, ssl_topvdn): the JNI functions that com.lorsavex.sdk.api.PlatformAPI and MediaPlayerAPI declare.
 * A plain cloud platform and video player, written from their Java callers: it keeps what it is told and answers
 * from it. Logging in makes tokens from the given ids; connects and record queries, with the status callback on,
 * deliver the prepared event (-975) from a thread of their own, and a record, once its play clock reaches its stop
 * time, the end-of-stream event (-988); Snapshot writes a small grey BMP. No network.
 * The build compiles this file into libSDK_topvdn.so; the other five libraries are empty.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define PLAYER_MSG_PREPARED (-975)
#define PLAYER_MSG_RECORD_ENDSTREAM (-988)
#define ERROR_FAILED 1
#define ERROR_PLATFORM_NOT_CONNECT_NETWORK 255
#define DELIVER_DELAY_MS 200

static JavaVM *vm;
static jobject platform;           /* PlatformAPI registered for messages */
static jobject player;             /* MediaPlayerAPI that gets status events */
static volatile int status_on;     /* PlayStatusNativeCallback(1) */
static volatile int session;       /* bumped by each connect and disconnect */
static int online;
static char app_id[128], app_key[128], user_id[128], user_define[256];
static char live_cid[128];         /* camera connected to, "" if none */
static long long record_from, record_to, base_ms, mark_ms;
static int paused;
static long long sent_bytes, sent_frames;
static int volume;
static float scale = 1.0f;
static FILE *local_record;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* milliseconds into the source: the record from its start, a live stream since it connected */
static long long play_pos(void) { return base_ms + (paused ? 0 : now_ms() - mark_ms); }

static unsigned hash(const char *a, const char *b, const char *c) {
    unsigned h = 2166136261u;
    const char *parts[3] = {a, b, c};
    for (int i = 0; i < 3; i++)
        for (const char *p = parts[i]; *p; p++) h = (h ^ (unsigned char) *p) * 16777619u;
    return h;
}

static void get(JNIEnv *env, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void user_token(char *buf, size_t n) {
    if (!online) buf[0] = 0;
    else snprintf(buf, n, "%s.%s.%08x", user_id, app_id, hash(app_id, app_key, user_id));
}

/* ---- callbacks into Java, from a thread of their own after the call that caused them has returned ---- */

struct delivery { int kind, session; long long start; char message[512]; };

static void *deliver(void *arg) {
    struct delivery *d = arg;
    usleep(DELIVER_DELAY_MS * 1000);
    while (d->kind == 2 && d->session == session && play_pos() < (record_to - record_from) * 1000) usleep(20000);
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) {
        free(d);
        return NULL;
    }
    if (d->kind == 0 && platform != NULL) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, platform), "MessageNativeCallback", "(Ljava/lang/String;)V");
        jstring s = (*env)->NewStringUTF(env, d->message);
        (*env)->CallVoidMethod(env, platform, m, s);
    } else if (d->kind >= 1 && status_on && player != NULL && d->session == session) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, player), "PlayStatusNativeCallback", "(III)V");
        if (d->kind == 1) (*env)->CallVoidMethod(env, player, m, PLAYER_MSG_PREPARED, (jint) (now_ms() - d->start), 0);
        else (*env)->CallVoidMethod(env, player, m, PLAYER_MSG_RECORD_ENDSTREAM, (jint) play_pos(), 0);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    (*vm)->DetachCurrentThread(vm);
    free(d);
    return NULL;
}

static void post(JNIEnv *env, int kind, const char *message) {
    (*env)->GetJavaVM(env, &vm);
    struct delivery *d = malloc(sizeof *d);
    d->kind = kind;
    d->session = session;
    d->start = now_ms();
    snprintf(d->message, sizeof d->message, "%s", message ? message : "");
    pthread_t t;
    pthread_create(&t, NULL, deliver, d);
    pthread_detach(t);
}

/* a new session: the play clock starts at `from` seconds into the source, the prepared event follows */
static jint connect_session(JNIEnv *env, jstring cid, long long from_ms) {
    if (!online) return ERROR_PLATFORM_NOT_CONNECT_NETWORK;
    get(env, cid, live_cid, sizeof live_cid);
    session++;
    base_ms = from_ms;
    mark_ms = now_ms();
    paused = 0;
    post(env, 1, NULL);
    return 0;
}

#define P(name) Java_com_lorsavex_sdk_api_PlatformAPI_##name
#define M(name) Java_com_lorsavex_sdk_api_MediaPlayerAPI_##name

/* ---- PlatformAPI: the cloud platform ---- */

JNIEXPORT jfloat JNICALL P(GetPlatformVersion)(JNIEnv *env, jclass c) { return 1.0f; }

JNIEXPORT jint JNICALL P(UpdateStatus)(JNIEnv *env, jclass c) { return online ? 0 : ERROR_PLATFORM_NOT_CONNECT_NETWORK; }

JNIEXPORT jint JNICALL P(GetOnlineStatus)(JNIEnv *env, jclass c) { return online; }

JNIEXPORT jint JNICALL P(StartCloudService)(JNIEnv *env, jclass c, jstring aAppID, jstring aAppKey, jstring aUserID, jstring aUserDefine) {
    get(env, aAppID, app_id, sizeof app_id);
    get(env, aAppKey, app_key, sizeof app_key);
    get(env, aUserID, user_id, sizeof user_id);
    get(env, aUserDefine, user_define, sizeof user_define);
    if (!app_id[0] || !user_id[0]) return ERROR_FAILED;
    online = 1;
    char message[400];
    snprintf(message, sizeof message, "{\"SrcID\":\"%s\",\"Name\":\"ConnectionAcceptted\",\"Message\":\"\"}", user_id);
    post(env, 0, message);
    return 0;
}

JNIEXPORT void JNICALL P(StopCloudService)(JNIEnv *env, jclass c) {
    online = 0;
    live_cid[0] = 0;
    session++;
}

JNIEXPORT jstring JNICALL P(DeviceBound)(JNIEnv *env, jclass c, jstring aClientID) {
    char cid[128], token[512];
    get(env, aClientID, cid, sizeof cid);
    snprintf(token, sizeof token, "%s.%08x", cid, hash(cid, user_id, app_id));
    return (*env)->NewStringUTF(env, online ? token : "");
}

JNIEXPORT jint JNICALL P(DeviceUnBound)(JNIEnv *env, jclass c, jstring aClientID) { return online ? 0 : ERROR_PLATFORM_NOT_CONNECT_NETWORK; }

JNIEXPORT jstring JNICALL P(ConnectAP)(JNIEnv *env, jclass c, jstring aSSID, jstring aPassword, jint aEncryptType) {
    char ssid[128], pwd[128], key[300];
    get(env, aSSID, ssid, sizeof ssid);
    get(env, aPassword, pwd, sizeof pwd);
    snprintf(key, sizeof key, "%s.%08x", ssid, hash(ssid, pwd, user_id));
    return (*env)->NewStringUTF(env, ssid[0] && aEncryptType >= 0 ? key : "");
}

JNIEXPORT jint JNICALL P(ConnectDeviceAP)(JNIEnv *env, jclass c, jstring cid, jstring aSSID, jstring aPassword, jint aEncryptType) {
    char id[128], ssid[128];
    get(env, cid, id, sizeof id);
    get(env, aSSID, ssid, sizeof ssid);
    return id[0] && ssid[0] && aEncryptType >= 0 ? 0 : ERROR_FAILED;
}

JNIEXPORT jstring JNICALL P(GetDeviceAccessToken)(JNIEnv *env, jobject o, jstring aClientID) {
    char cid[128], user[512], token[700];
    get(env, aClientID, cid, sizeof cid);
    user_token(user, sizeof user);
    if (user[0]) snprintf(token, sizeof token, "%s.%08x", cid, hash(cid, user, ""));
    else token[0] = 0;
    return (*env)->NewStringUTF(env, token);
}

JNIEXPORT jstring JNICALL P(GetUserAccessToken)(JNIEnv *env, jobject o) {
    char token[512];
    user_token(token, sizeof token);
    return (*env)->NewStringUTF(env, token);
}

/* the length of the device's token, "<cid>.<8 hex>" */
JNIEXPORT jint JNICALL P(GetDeviceTokenValueCount)(JNIEnv *env, jobject o, jstring aClientID) {
    char cid[128];
    get(env, aClientID, cid, sizeof cid);
    return online ? (jint) strlen(cid) + 9 : 0;
}

JNIEXPORT jint JNICALL P(GetUserTokenValueCount)(JNIEnv *env, jobject o) {
    char token[512];
    user_token(token, sizeof token);
    return (jint) strlen(token);
}

JNIEXPORT jint JNICALL P(GetDeviceStatus)(JNIEnv *env, jobject o, jstring aClientID) {
    char cid[128];
    get(env, aClientID, cid, sizeof cid);
    if (!online) return 0;
    return strcmp(cid, live_cid) == 0 ? 3 : 1;
}

JNIEXPORT jint JNICALL P(QueryRecordSource)(JNIEnv *env, jobject o, jstring aRecordID, jstring aClientID, jlong aStartUTC, jlong aStopUTC, jlong aPlayUTC) {
    record_from = aStartUTC;
    record_to = aStopUTC;
    jint result = connect_session(env, aClientID, (aPlayUTC - aStartUTC) * 1000);
    if (result == 0) post(env, 2, NULL);
    return result;
}

JNIEXPORT jint JNICALL P(Seek)(JNIEnv *env, jobject o, jlong aPlayUTC) {
    base_ms = (aPlayUTC - record_from) * 1000;
    mark_ms = now_ms();
    return 0;
}

JNIEXPORT jint JNICALL P(ConnectPrivateLive)(JNIEnv *env, jobject o, jstring aClientID) { return connect_session(env, aClientID, 0); }

JNIEXPORT jint JNICALL P(ConnectPrivateLiveEx)(JNIEnv *env, jobject o, jstring aClientID, jint aMediaType, jint aStreamNo) { return connect_session(env, aClientID, 0); }

JNIEXPORT jint JNICALL P(ConnectPublicLive)(JNIEnv *env, jobject o, jstring aClientID, jstring aTempPubKey) { return connect_session(env, aClientID, 0); }

JNIEXPORT jint JNICALL P(ConnectPublicLiveEx)(JNIEnv *env, jobject o, jstring aClientID, jstring aTempPubKey, jint aMediaType, jint aStreamNo) { return connect_session(env, aClientID, 0); }

/* the token GetConnectionString made: "conn.<user>.<hash>" */
JNIEXPORT jint JNICALL P(StartConnectToClient)(JNIEnv *env, jobject o, jstring aClientID) {
    char token[512];
    get(env, aClientID, token, sizeof token);
    if (!online) return ERROR_PLATFORM_NOT_CONNECT_NETWORK;
    if (strncmp(token, "conn.", 5) != 0) return ERROR_FAILED;
    return connect_session(env, aClientID, 0);
}

JNIEXPORT jint JNICALL P(StartConnectToServer)(JNIEnv *env, jobject o, jint aMediaType) { return online ? 0 : ERROR_PLATFORM_NOT_CONNECT_NETWORK; }

JNIEXPORT jstring JNICALL P(GetConnectionString)(JNIEnv *env, jobject o) {
    char user[512], token[700];
    user_token(user, sizeof user);
    if (user[0]) snprintf(token, sizeof token, "conn.%s.%08x", user_id, hash(user, "conn", ""));
    else token[0] = 0;
    return (*env)->NewStringUTF(env, token);
}

JNIEXPORT void JNICALL P(Disconnect)(JNIEnv *env, jobject o) {
    live_cid[0] = 0;
    session++;
}

JNIEXPORT jint JNICALL P(SendMessage)(JNIEnv *env, jobject o, jstring aClientID, jstring aMessage) { return online ? 0 : ERROR_PLATFORM_NOT_CONNECT_NETWORK; }

/* the "download" writes the record section it was handed into aSaveFile */
JNIEXPORT jint JNICALL P(StartDownloadRecord)(JNIEnv *env, jobject o, jstring aRecordID, jstring aClientID, jlong aStartUTC, jlong aStopUTC, jstring aSaveFile) {
    if (!online) return ERROR_PLATFORM_NOT_CONNECT_NETWORK;
    char path[1024];
    get(env, aSaveFile, path, sizeof path);
    FILE *f = fopen(path, "w");
    if (f == NULL) return ERROR_FAILED;
    const char *section = (*env)->GetStringUTFChars(env, aRecordID, NULL);
    fputs(section, f);
    (*env)->ReleaseStringUTFChars(env, aRecordID, section);
    fclose(f);
    return 0;
}

JNIEXPORT jint JNICALL P(StopDownloadRecord)(JNIEnv *env, jobject o) { return 0; }

JNIEXPORT jint JNICALL P(SendVideoBuffer)(JNIEnv *env, jobject o, jobject aVideoBuffer, jint aBufferSize, jint aFrameType, jlong aStampMS, jint aWidth) {
    sent_bytes += aBufferSize;
    sent_frames++;
    return 0;
}

JNIEXPORT jint JNICALL P(SendAudioBuffer)(JNIEnv *env, jobject o, jbyteArray aAudioBuffer, jint aBufferSize, jlong aStampMS) {
    if (aBufferSize > 0) sent_bytes += aBufferSize;
    return 0;
}

JNIEXPORT jint JNICALL P(StartTalking)(JNIEnv *env, jobject o, jint aSampleRate, jint aChannelCount, jint aFrameSize, jint aPlayTwo) { return 0; }

JNIEXPORT void JNICALL P(StopTalking)(JNIEnv *env, jobject o) {}

JNIEXPORT jint JNICALL P(PostCoverPicture)(JNIEnv *env, jobject o, jbyteArray aBuffer, jint aBufferSize) { return online ? 0 : ERROR_PLATFORM_NOT_CONNECT_NETWORK; }

JNIEXPORT jint JNICALL P(InitStreamEncoder)(JNIEnv *env, jobject o, jint aOutputRatio, jint aBandWidth, jint aGovSize) { return 0; }

JNIEXPORT jint JNICALL P(ProcessCameraPreview)(JNIEnv *env, jobject o, jint aMediaType, jint aWidth, jint aHeight, jint aOrientation, jint aFlipH, jobject aSourceBuffer, jobject aYuvBuffer) {
    sent_frames++;
    return 0;
}

JNIEXPORT void JNICALL P(UninitStreamEncoder)(JNIEnv *env, jobject o) {}

/* registers the instance whose MessageNativeCallback(String) gets the platform's messages */
JNIEXPORT void JNICALL P(MessageNativeCallback)(JNIEnv *env, jobject o) {
    if (platform == NULL) platform = (*env)->NewGlobalRef(env, o);
}

/* ---- MediaPlayerAPI: the player ---- */

JNIEXPORT void JNICALL M(CloseVideoPlayer)(JNIEnv *env, jobject o) {}

JNIEXPORT jint JNICALL M(OpenAudioPlayer)(JNIEnv *env, jobject o) { return 1; }

JNIEXPORT void JNICALL M(CloseAudioPlayer)(JNIEnv *env, jobject o) {}

JNIEXPORT jint JNICALL M(GetVolume)(JNIEnv *env, jobject o) { return volume; }

JNIEXPORT jint JNICALL M(SetVolume)(JNIEnv *env, jobject o, jint value) {
    volume = value;
    return 0;
}

JNIEXPORT jint JNICALL M(OpenVideoPlayer)(JNIEnv *env, jobject o) { return 0; }

JNIEXPORT void JNICALL M(Pause)(JNIEnv *env, jobject o) {
    if (!paused) base_ms += now_ms() - mark_ms;
    paused = 1;
}

JNIEXPORT void JNICALL M(Play)(JNIEnv *env, jobject o) {
    if (paused) mark_ms = now_ms();
    paused = 0;
}

/* 8: frames sent, 9: bytes sent; nothing is received, so the rest are 0 */
JNIEXPORT jstring JNICALL M(getStreamMediaParam)(JNIEnv *env, jobject o, jint param) {
    char value[32];
    snprintf(value, sizeof value, "%lld", param == 8 ? sent_frames : param == 9 ? sent_bytes : 0);
    return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL M(getDebugInfo)(JNIEnv *env, jobject o) {
    char info[400];
    snprintf(info, sizeof info, "online=%d user=%s cid=%s session=%d paused=%d", online, user_id, live_cid, session, paused);
    return (*env)->NewStringUTF(env, info);
}

JNIEXPORT jint JNICALL M(OpenRecord)(JNIEnv *env, jobject o, jstring path) {
    char name[1024];
    get(env, path, name, sizeof name);
    if (local_record != NULL) fclose(local_record);
    local_record = fopen(name, "wb");
    return local_record != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL M(CloseRecord)(JNIEnv *env, jobject o) {
    if (local_record != NULL) fclose(local_record);
    local_record = NULL;
}

/* 1 switches status events on for this player, 0 off */
JNIEXPORT void JNICALL M(PlayStatusNativeCallback)(JNIEnv *env, jobject o, jint status) {
    if (player == NULL) player = (*env)->NewGlobalRef(env, o);
    status_on = status;
}

JNIEXPORT jint JNICALL M(InitSurface)(JNIEnv *env, jobject o, jobject vs, jint width, jint height) { return 0; }

JNIEXPORT void JNICALL M(UninitSurface)(JNIEnv *env, jobject o) {}

/* a 16x16 grey 24-bit BMP */
JNIEXPORT jint JNICALL M(Snapshot)(JNIEnv *env, jobject o, jstring filePath) {
    char path[1024];
    get(env, filePath, path, sizeof path);
    FILE *f = fopen(path, "wb");
    if (f == NULL) return -1;
    unsigned char h[54] = {'B', 'M'};
    int size = 54 + 16 * 16 * 3;
    memcpy(h + 2, &size, 4);
    h[10] = 54; h[14] = 40; h[18] = 16; h[22] = 16; h[26] = 1; h[28] = 24;
    fwrite(h, 1, 54, f);
    unsigned char pixels[16 * 16 * 3];
    memset(pixels, 0x80, sizeof pixels);
    fwrite(pixels, 1, sizeof pixels, f);
    fclose(f);
    return 0;
}

JNIEXPORT void JNICALL M(DrawVideo)(JNIEnv *env, jobject o) {}

JNIEXPORT void JNICALL M(SetScale)(JNIEnv *env, jobject o, jfloat s) { scale = s; }

JNIEXPORT jint JNICALL M(GetPlayPos)(JNIEnv *env, jobject o) { return (jint) play_pos(); }

JNIEXPORT jfloat JNICALL M(GetScale)(JNIEnv *env, jobject o) { return scale; }
