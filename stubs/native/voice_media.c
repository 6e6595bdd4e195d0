/*
 * Stand-in for the media part of the maker's native voice engine (libULinkWork.so): the native
 * methods of RtpPacketParse, VoiceTransBufferIn/Out, VoiceTransCode1/2/3, VoiceWorkEchoClear,
 * VoiceWorkGain, VoiceWorkNoise, VoiceWorkSampler and PlatformCode in com.pelvaren.sdk.natives.
 * It is a plain stand-in with no real codecs or audio processing: RTP headers are really built
 * and parsed, the jitter buffer and the capture pipeline are plain FIFO queues, the echo
 * canceller, noise filter and gain pass the PCM through, the sampler picks the nearest sample.
 * The three "codecs" share one plain payload: 8 kHz 8-bit PCM (the high byte of each 16-bit
 * sample), 160 bytes per 20 ms frame, as the Java side's 320-byte packet buffers cannot carry a
 * frame of 16-bit PCM behind the 12-byte RTP header.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MIN(a, b) ((a) < (b) ? (a) : (b))

/* ---- frame queue ---- */

typedef struct {
	int len;
	int flag;
	unsigned char data[];
} frame;

#define QMAX 64

typedef struct {
	frame *f[QMAX];
	int head, count, limit;
} frame_queue;

static void q_clear(frame_queue *q)
{
	while (q->count > 0) {
		free(q->f[q->head]);
		q->head = (q->head + 1) % QMAX;
		q->count--;
	}
	q->head = 0;
}

static frame *q_pop(frame_queue *q)
{
	if (q->count == 0)
		return NULL;
	frame *f = q->f[q->head];
	q->head = (q->head + 1) % QMAX;
	q->count--;
	return f;
}

/* A full queue drops its oldest frame. */
static void q_push(frame_queue *q, frame *f)
{
	int limit = q->limit > 0 && q->limit < QMAX ? q->limit : QMAX;
	while (q->count >= limit)
		free(q_pop(q));
	q->f[(q->head + q->count) % QMAX] = f;
	q->count++;
}

/* A copy of arr[offset..offset+len), NULL when out of memory. */
static frame *frame_of(JNIEnv *env, jbyteArray arr, jint offset, jint len, int flag)
{
	frame *f = malloc(sizeof(frame) + (size_t) (len > 0 ? len : 0));
	if (f == NULL)
		return NULL;
	f->len = len > 0 ? len : 0;
	f->flag = flag;
	(*env)->GetByteArrayRegion(env, arr, offset, f->len, (jbyte *) f->data);
	return f;
}

/* Copies the frame into arr (as much as fits) and frees it; returns the bytes copied. */
static jint frame_out(JNIEnv *env, frame *f, jbyteArray arr)
{
	jint n = MIN(f->len, (*env)->GetArrayLength(env, arr));
	(*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) f->data);
	free(f);
	return n;
}

/* Copies src into dst, as many bytes as both hold; returns the count. */
static jint copy_through(JNIEnv *env, jbyteArray src, jbyteArray dst)
{
	if (src == NULL || dst == NULL)
		return 0;
	jint n = MIN((*env)->GetArrayLength(env, src), (*env)->GetArrayLength(env, dst));
	jbyte *tmp = malloc((size_t) n + 1);
	if (tmp == NULL)
		return 0;
	(*env)->GetByteArrayRegion(env, src, 0, n, tmp);
	(*env)->SetByteArrayRegion(env, dst, 0, n, tmp);
	free(tmp);
	return n;
}

/* ---- RtpPacketParse: 12-byte RTP header, big-endian ---- */

static void put16(unsigned char *p, unsigned v)
{
	p[0] = (unsigned char) (v >> 8);
	p[1] = (unsigned char) v;
}

static void put32(unsigned char *p, unsigned long v)
{
	put16(p, (unsigned) (v >> 16) & 0xffff);
	put16(p + 2, (unsigned) v & 0xffff);
}

static unsigned long get32(const unsigned char *p)
{
	return (unsigned long) p[0] << 24 | (unsigned long) p[1] << 16 | (unsigned long) p[2] << 8 | p[3];
}

/* The only caller (the RtpPacket constructor) passes its SSRC as the int argument. The header gets
 * version 2, payload type 0, the given sequence and timestamp and that SSRC. */
JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_RtpPacketParse_create(JNIEnv *env, jclass cls,
		jbyteArray buffer, jint ssrc, jint sequence, jint length, jlong timestamp)
{
	(void) cls;
	(void) length;
	if (buffer == NULL || (*env)->GetArrayLength(env, buffer) < 12)
		return JNI_FALSE;
	unsigned char h[12];
	h[0] = 0x80;
	h[1] = 0;
	put16(h + 2, (unsigned) sequence & 0xffff);
	put32(h + 4, (unsigned long) timestamp & 0xffffffffUL);
	put32(h + 8, (unsigned long) (unsigned) ssrc);
	(*env)->SetByteArrayRegion(env, buffer, 0, 12, (const jbyte *) h);
	return JNI_TRUE;
}

/* Rewrites version, payload type, sequence and timestamp; the SSRC from create stays. */
JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_RtpPacketParse_resetPacket(JNIEnv *env, jclass cls,
		jbyteArray buffer, jint type, jint sequence, jlong timestamp)
{
	(void) cls;
	if (buffer == NULL || (*env)->GetArrayLength(env, buffer) < 12)
		return JNI_FALSE;
	unsigned char h[8];
	h[0] = 0x80;
	h[1] = (unsigned char) (type & 0x7f);
	put16(h + 2, (unsigned) sequence & 0xffff);
	put32(h + 4, (unsigned long) timestamp & 0xffffffffUL);
	(*env)->SetByteArrayRegion(env, buffer, 0, 8, (const jbyte *) h);
	return JNI_TRUE;
}

/* info[0] payload type, [1] sequence (0..65535), [2] timestamp, [3] SSRC, as far as info reaches.
 * False, with info untouched, when the buffer holds no version-2 header. */
JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_RtpPacketParse_getPacketInfo(JNIEnv *env, jclass cls,
		jbyteArray buffer, jintArray info)
{
	(void) cls;
	if (buffer == NULL || info == NULL || (*env)->GetArrayLength(env, buffer) < 12)
		return JNI_FALSE;
	unsigned char h[12];
	(*env)->GetByteArrayRegion(env, buffer, 0, 12, (jbyte *) h);
	if ((h[0] >> 6) != 2)
		return JNI_FALSE;
	jint v[4];
	v[0] = h[1] & 0x7f;
	v[1] = h[2] << 8 | h[3];
	v[2] = (jint) get32(h + 4);
	v[3] = (jint) get32(h + 8);
	(*env)->SetIntArrayRegion(env, info, 0, MIN(4, (*env)->GetArrayLength(env, info)), v);
	return JNI_TRUE;
}

/* ---- VoiceTransBufferIn: the jitter buffer, a FIFO of received packets ---- */

static struct {
	pthread_mutex_t lock;
	pthread_cond_t cond;
	frame_queue q;
	int ready;
} bin = { PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER, { { 0 }, 0, 0, 50 }, 0 };

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferIn_Init(JNIEnv *env, jobject thiz, jobject ctx)
{
	(void) env;
	(void) thiz;
	(void) ctx;
	pthread_mutex_lock(&bin.lock);
	q_clear(&bin.q);
	bin.ready = 1;
	pthread_mutex_unlock(&bin.lock);
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferIn_Destroy(JNIEnv *env, jobject thiz)
{
	(void) env;
	(void) thiz;
	pthread_mutex_lock(&bin.lock);
	q_clear(&bin.q);
	bin.ready = 0;
	pthread_cond_broadcast(&bin.cond);
	pthread_mutex_unlock(&bin.lock);
}

/* Adds a copy of data[offset..offset+length) as one frame; a slice outside data throws
 * ArrayIndexOutOfBoundsException, as System.arraycopy would. */
JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferIn_Add(JNIEnv *env, jobject thiz,
		jbyteArray data, jint offset, jint length)
{
	(void) thiz;
	if (data == NULL)
		return;
	if (offset < 0 || length < 0 || length > (*env)->GetArrayLength(env, data) - offset) {
		jclass ex = (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException");
		if (ex != NULL)
			(*env)->ThrowNew(env, ex, "offset/length outside the array");
		return;
	}
	frame *f = frame_of(env, data, offset, length, 0);
	if (f == NULL)
		return;
	pthread_mutex_lock(&bin.lock);
	if (bin.ready) {
		q_push(&bin.q, f);
		f = NULL;
		pthread_cond_signal(&bin.cond);
	}
	pthread_mutex_unlock(&bin.lock);
	free(f);
}

/* Copies the oldest frame into data (as much as fits) and returns its byte count. With no frame
 * it waits up to one 20 ms frame time, the player's pace, and then returns 0. */
JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferIn_ReadData(JNIEnv *env, jobject thiz, jbyteArray data)
{
	(void) thiz;
	if (data == NULL)
		return 0;
	struct timespec until;
	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_nsec += 20000000L;
	if (until.tv_nsec >= 1000000000L) {
		until.tv_sec++;
		until.tv_nsec -= 1000000000L;
	}
	pthread_mutex_lock(&bin.lock);
	while (bin.ready && bin.q.count == 0)
		if (pthread_cond_timedwait(&bin.cond, &bin.lock, &until) != 0)
			break;
	frame *f = bin.ready ? q_pop(&bin.q) : NULL;
	pthread_mutex_unlock(&bin.lock);
	return f == NULL ? 0 : frame_out(env, f, data);
}

/* ---- VoiceTransBufferOut: mic frames in (offerOut), played frames as echo reference (offerIn),
 * processed frames out (filter -> getData) ---- */

static struct {
	pthread_mutex_t lock;
	frame_queue mic, ref, out;
	int frame_bytes;
	int ready;
} bout = { PTHREAD_MUTEX_INITIALIZER, { { 0 }, 0, 0, 0 }, { { 0 }, 0, 0, 0 }, { { 0 }, 0, 0, 0 }, 0, 0 };

static void bout_clear(void)
{
	q_clear(&bout.mic);
	q_clear(&bout.ref);
	q_clear(&bout.out);
}

/* The caller passes the player's buffer count (frames queued in the AudioTrack) and the frame
 * size; the reference queue keeps as many played frames as the track buffer holds. */
JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferOut_init(JNIEnv *env, jobject thiz,
		jint buffer_count, jint frame_bytes)
{
	(void) env;
	(void) thiz;
	pthread_mutex_lock(&bout.lock);
	bout_clear();
	bout.frame_bytes = frame_bytes > 0 ? frame_bytes : 320;
	bout.mic.limit = 32;
	bout.out.limit = 32;
	bout.ref.limit = buffer_count > 4 ? buffer_count : 4;
	bout.ready = 1;
	pthread_mutex_unlock(&bout.lock);
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferOut_unInit(JNIEnv *env, jobject thiz)
{
	(void) env;
	(void) thiz;
	pthread_mutex_lock(&bout.lock);
	bout_clear();
	bout.ready = 0;
	pthread_mutex_unlock(&bout.lock);
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferOut_reset(JNIEnv *env, jobject thiz)
{
	(void) env;
	(void) thiz;
	pthread_mutex_lock(&bout.lock);
	bout_clear();
	pthread_mutex_unlock(&bout.lock);
}

static void bout_offer(JNIEnv *env, frame_queue *q, jbyteArray data, int flag)
{
	if (data == NULL)
		return;
	pthread_mutex_lock(&bout.lock);
	int n = bout.frame_bytes;
	int ready = bout.ready;
	pthread_mutex_unlock(&bout.lock);
	if (!ready)
		return;
	frame *f = frame_of(env, data, 0, MIN(n, (*env)->GetArrayLength(env, data)), flag);
	if (f == NULL)
		return;
	pthread_mutex_lock(&bout.lock);
	if (bout.ready) {
		q_push(q, f);
		f = NULL;
	}
	pthread_mutex_unlock(&bout.lock);
	free(f);
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferOut_offerIn(JNIEnv *env, jobject thiz, jbyteArray data)
{
	(void) thiz;
	bout_offer(env, &bout.ref, data, 0);
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferOut_offerOut(JNIEnv *env, jobject thiz, jbyteArray data)
{
	(void) thiz;
	bout_offer(env, &bout.mic, data, 0);
}

/* Takes the oldest mic frame into mic and the oldest reference frame into ref (silence when there
 * is none); flags[0] is 1 when a reference frame was there. Returns 1 with a frame, else 0. */
JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferOut_pop(JNIEnv *env, jobject thiz,
		jbyteArray mic, jbyteArray ref, jbyteArray flags)
{
	(void) thiz;
	pthread_mutex_lock(&bout.lock);
	frame *m = bout.ready ? q_pop(&bout.mic) : NULL;
	frame *r = m != NULL ? q_pop(&bout.ref) : NULL;
	pthread_mutex_unlock(&bout.lock);
	if (m == NULL)
		return 0;
	jbyte has_ref = r != NULL;
	if (r == NULL) {
		jint n = ref == NULL ? 0 : (*env)->GetArrayLength(env, ref);
		r = calloc(1, sizeof(frame) + (size_t) n);
		if (r != NULL)
			r->len = n;
	}
	if (mic != NULL)
		frame_out(env, m, mic);
	else
		free(m);
	if (r != NULL && ref != NULL)
		frame_out(env, r, ref);
	else
		free(r);
	if (flags != NULL && (*env)->GetArrayLength(env, flags) > 0)
		(*env)->SetByteArrayRegion(env, flags, 0, 1, &has_ref);
	return 1;
}

/* Queues the processed frame, with its flag, for getData. */
JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferOut_filter(JNIEnv *env, jobject thiz,
		jbyteArray data, jint flag)
{
	(void) thiz;
	bout_offer(env, &bout.out, data, flag);
}

/* Copies the oldest processed frame into buffer and its flag into flags[0]; returns the bytes
 * copied, 0 when no frame is ready. */
JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransBufferOut_getData(JNIEnv *env, jobject thiz,
		jbyteArray buffer, jbyteArray flags)
{
	(void) thiz;
	if (buffer == NULL)
		return 0;
	pthread_mutex_lock(&bout.lock);
	frame *f = bout.ready ? q_pop(&bout.out) : NULL;
	pthread_mutex_unlock(&bout.lock);
	if (f == NULL)
		return 0;
	jbyte flag = (jbyte) f->flag;
	if (flags != NULL && (*env)->GetArrayLength(env, flags) > 0)
		(*env)->SetByteArrayRegion(env, flags, 0, 1, &flag);
	return frame_out(env, f, buffer);
}

/* ---- codecs: 20 ms of 16-bit PCM at the codec rate <-> 8 kHz 8-bit PCM (nearest sample) ---- */

/* Encodes the first frame of 'samples' samples at 'rate' Hz; returns the payload byte count. */
static jint encode_frame(JNIEnv *env, jbyteArray in, jbyteArray out, int samples, int rate)
{
	if (in == NULL || out == NULL)
		return 0;
	int n = MIN(samples, (*env)->GetArrayLength(env, in) / 2);
	int m = MIN((int) ((long) n * 8000 / rate), (*env)->GetArrayLength(env, out));
	if (n <= 0 || m <= 0)
		return 0;
	unsigned char *pcm = malloc((size_t) n * 2), *enc = malloc((size_t) m);
	if (pcm != NULL && enc != NULL) {
		(*env)->GetByteArrayRegion(env, in, 0, n * 2, (jbyte *) pcm);
		for (int j = 0; j < m; j++)
			enc[j] = pcm[2 * (int) ((long) j * n / m) + 1];	/* high byte, little-endian PCM */
		(*env)->SetByteArrayRegion(env, out, 0, m, (const jbyte *) enc);
	} else
		m = 0;
	free(enc);
	free(pcm);
	return m;
}

/* Decodes the payload behind the 12-byte RTP header of 'in' into one frame of 'samples' samples;
 * with no input (or mark 0, a lost packet) the frame is silence. Returns the PCM byte count. */
static jint decode_frame(JNIEnv *env, jbyteArray in, jbyteArray out, jint in_len, jint mark, int samples)
{
	if (out == NULL)
		return 0;
	int m = MIN(samples, (*env)->GetArrayLength(env, out) / 2);
	if (m <= 0)
		return 0;
	unsigned char *pcm = calloc((size_t) m * 2, 1);
	if (pcm == NULL)
		return 0;
	int n = in == NULL || mark == 0 ? 0 : MIN(in_len, (*env)->GetArrayLength(env, in) - 12);
	unsigned char *enc = n > 0 ? malloc((size_t) n) : NULL;
	if (enc != NULL) {
		(*env)->GetByteArrayRegion(env, in, 12, n, (jbyte *) enc);
		for (int i = 0; i < m; i++)
			pcm[2 * i + 1] = enc[(long) i * n / m];
	}
	(*env)->SetByteArrayRegion(env, out, 0, m * 2, (const jbyte *) pcm);
	free(enc);
	free(pcm);
	return m * 2;
}

/* VoiceTransCode1 (G729's place) and VoiceTransCode3 (Speex's place): 8 kHz, 160-sample frames,
 * init returns 1 on success as VoiceCodec expects. */
#define FIXED_CODEC(N) \
JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransCode##N##_InitEncoder(JNIEnv *env, jobject thiz, jobject ctx) \
{ (void) env; (void) thiz; (void) ctx; return 1; } \
JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransCode##N##_InitDecoder(JNIEnv *env, jobject thiz, jobject ctx) \
{ (void) env; (void) thiz; (void) ctx; return 1; } \
JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransCode##N##_Destroy(JNIEnv *env, jobject thiz, jboolean encoder) \
{ (void) env; (void) thiz; (void) encoder; } \
JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransCode##N##_Encoder(JNIEnv *env, jobject thiz, \
		jbyteArray in, jbyteArray out, jint in_len, jint out_len) \
{ (void) thiz; (void) in_len; (void) out_len; return encode_frame(env, in, out, 160, 8000); } \
JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransCode##N##_Decoder(JNIEnv *env, jobject thiz, \
		jbyteArray in, jbyteArray out, jint in_len, jint mark) \
{ (void) thiz; return decode_frame(env, in, out, in_len, mark, 160); }

FIXED_CODEC(1)
FIXED_CODEC(3)

/* VoiceTransCode2 (Opus's place): the rate comes from init, frames are 20 ms at that rate; init
 * returns 0 on success as VoiceCodec expects. */
static volatile int code2_enc_rate = 16000, code2_dec_rate = 16000;

JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransCode2_InitEncoder(JNIEnv *env, jobject thiz,
		jobject ctx, jint frame_samples, jint sample_rate, jint internal_rate, jboolean vbr)
{
	(void) env;
	(void) thiz;
	(void) ctx;
	(void) frame_samples;
	(void) internal_rate;
	(void) vbr;
	if (sample_rate < 8000)
		return -1;
	code2_enc_rate = sample_rate;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransCode2_InitDecoder(JNIEnv *env, jobject thiz,
		jobject ctx, jint sample_rate)
{
	(void) env;
	(void) thiz;
	(void) ctx;
	if (sample_rate < 8000)
		return -1;
	code2_dec_rate = sample_rate;
	return 0;
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceTransCode2_Destroy(JNIEnv *env, jobject thiz, jboolean encoder)
{
	(void) env;
	(void) thiz;
	(void) encoder;
}

JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransCode2_Encoder(JNIEnv *env, jobject thiz,
		jbyteArray in, jbyteArray out, jint in_len, jint out_len)
{
	(void) thiz;
	(void) in_len;
	(void) out_len;
	int rate = code2_enc_rate;
	return encode_frame(env, in, out, rate / 50, rate);
}

JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceTransCode2_Decoder(JNIEnv *env, jobject thiz,
		jbyteArray in, jbyteArray out, jint in_len, jint mark)
{
	(void) thiz;
	return decode_frame(env, in, out, in_len, mark, code2_dec_rate / 50);
}

/* ---- echo canceller, noise filter, gain: pass-through ---- */

JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkEchoClear_Init(JNIEnv *env, jobject thiz,
		jobject ctx, jint sample_rate, jint frame_samples)
{
	(void) env;
	(void) thiz;
	(void) ctx;
	(void) sample_rate;
	(void) frame_samples;
	return 0;
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkEchoClear_Free(JNIEnv *env, jobject thiz)
{
	(void) env;
	(void) thiz;
}

/* The output is the noise-filtered mic frame, unchanged. */
JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkEchoClear_ProcessStep(JNIEnv *env, jobject thiz,
		jbyteArray mic, jbyteArray filtered, jbyteArray ref, jbyteArray out)
{
	(void) thiz;
	(void) mic;
	(void) ref;
	copy_through(env, filtered, out);
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkEchoClear_SetConfig(JNIEnv *env, jobject thiz, jint config)
{
	(void) env;
	(void) thiz;
	(void) config;
}

JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkNoise_Init(JNIEnv *env, jobject thiz,
		jobject ctx, jint sample_rate, jint frame_samples, jint mode)
{
	(void) env;
	(void) thiz;
	(void) ctx;
	(void) sample_rate;
	(void) frame_samples;
	(void) mode;
	return 0;
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkNoise_Free(JNIEnv *env, jobject thiz)
{
	(void) env;
	(void) thiz;
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkNoise_ProcessStep(JNIEnv *env, jobject thiz,
		jbyteArray in, jbyteArray out)
{
	(void) thiz;
	copy_through(env, in, out);
}

static pthread_mutex_t gain_lock = PTHREAD_MUTEX_INITIALIZER;
static jint gain_last = 0;

/* Each call gives a new handle (1, 2, ...). */
JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkGain_Init(JNIEnv *env, jobject thiz,
		jobject ctx, jint sample_rate, jint frame_samples)
{
	(void) env;
	(void) thiz;
	(void) ctx;
	(void) sample_rate;
	(void) frame_samples;
	pthread_mutex_lock(&gain_lock);
	jint h = ++gain_last;
	pthread_mutex_unlock(&gain_lock);
	return h;
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkGain_Free(JNIEnv *env, jobject thiz, jint handle)
{
	(void) env;
	(void) thiz;
	(void) handle;
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkGain_ProcessStep(JNIEnv *env, jobject thiz,
		jint handle, jbyteArray in, jbyteArray out)
{
	(void) thiz;
	(void) handle;
	copy_through(env, in, out);
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkGain_SetConfig(JNIEnv *env, jobject thiz, jint config)
{
	(void) env;
	(void) thiz;
	(void) config;
}

/* ---- VoiceWorkSampler: nearest-sample resampling between the rates given to Init ---- */

#define SAMPLERS 8
static pthread_mutex_t sampler_lock = PTHREAD_MUTEX_INITIALIZER;
static struct {
	int used, in_rate, out_rate;
} samplers[SAMPLERS];

/* Returns a handle (1..8) for converting in_rate to out_rate, -1 for bad rates or no free slot. */
JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkSampler_Init(JNIEnv *env, jobject thiz,
		jint in_rate, jint out_rate)
{
	(void) env;
	(void) thiz;
	if (in_rate <= 0 || out_rate <= 0)
		return -1;
	jint h = -1;
	pthread_mutex_lock(&sampler_lock);
	for (int i = 0; i < SAMPLERS && h < 0; i++)
		if (!samplers[i].used) {
			samplers[i].used = 1;
			samplers[i].in_rate = in_rate;
			samplers[i].out_rate = out_rate;
			h = i + 1;
		}
	pthread_mutex_unlock(&sampler_lock);
	return h;
}

/* Resamples inbuf[0..inlen) (16-bit PCM) into outbuf, at most outlen bytes; returns the bytes
 * written, 0 for an unknown handle. */
JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkSampler_Process(JNIEnv *env, jobject thiz,
		jint handle, jbyteArray inbuf, jint inlen, jbyteArray outbuf, jint outlen)
{
	(void) thiz;
	if (inbuf == NULL || outbuf == NULL)
		return 0;
	int in_rate = 0, out_rate = 0;
	pthread_mutex_lock(&sampler_lock);
	if (handle >= 1 && handle <= SAMPLERS && samplers[handle - 1].used) {
		in_rate = samplers[handle - 1].in_rate;
		out_rate = samplers[handle - 1].out_rate;
	}
	pthread_mutex_unlock(&sampler_lock);
	if (in_rate == 0)
		return 0;
	int n = MIN(inlen, (*env)->GetArrayLength(env, inbuf)) / 2;
	int cap = MIN(outlen, (*env)->GetArrayLength(env, outbuf)) / 2;
	int m = MIN(cap, (int) ((long) n * out_rate / in_rate));
	if (n <= 0 || m <= 0)
		return 0;
	jbyte *src = malloc((size_t) n * 2), *dst = malloc((size_t) m * 2);
	if (src != NULL && dst != NULL) {
		(*env)->GetByteArrayRegion(env, inbuf, 0, n * 2, src);
		for (int j = 0; j < m; j++) {
			int i = (int) ((long) j * in_rate / out_rate);
			dst[2 * j] = src[2 * i];
			dst[2 * j + 1] = src[2 * i + 1];
		}
		(*env)->SetByteArrayRegion(env, outbuf, 0, m * 2, dst);
	} else
		m = 0;
	free(dst);
	free(src);
	return m * 2;
}

JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_VoiceWorkSampler_UnInit(JNIEnv *env, jobject thiz, jint handle)
{
	(void) env;
	(void) thiz;
	pthread_mutex_lock(&sampler_lock);
	if (handle >= 1 && handle <= SAMPLERS)
		samplers[handle - 1].used = 0;
	pthread_mutex_unlock(&sampler_lock);
}

/* ---- PlatformCode: 0 = no special device, no forced speaker route, the voice-call stream and
 * the MIC record source (AudioRouter switches only on 1) ---- */

JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_PlatformCode_SpecialDevices(JNIEnv *env, jclass cls,
		jint sdk, jstring manufacturer)
{
	(void) env;
	(void) cls;
	(void) sdk;
	(void) manufacturer;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_PlatformCode_AudioServer(JNIEnv *env, jclass cls, jstring manufacturer)
{
	(void) env;
	(void) cls;
	(void) manufacturer;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_PlatformCode_CheckVoicePlayStreamType(JNIEnv *env, jclass cls,
		jstring model)
{
	(void) env;
	(void) cls;
	(void) model;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvaren_sdk_natives_PlatformCode_CheckRecordType(JNIEnv *env, jclass cls, jstring model)
{
	(void) env;
	(void) cls;
	(void) model;
	return 0;
}
