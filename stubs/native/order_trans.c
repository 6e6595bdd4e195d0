/*
 * Stand-in for the signalling part of the maker's native voice engine (libULinkWork.so):
 * the native methods of com.pelvaren.sdk.natives.OrderTrans. It is a plain stand-in, not the
 * maker's code. Messages use the plain text framing of stubs/VOICE_PROTOCOL.md: lines "key=value"
 * joined by '\n', '\' written "\\" and a newline "\n", every message carrying Method=<name>.
 * Requests are handed to Java as DataPackets (type = op code) through IDataSwitch.testBool(0, packet);
 * received texts go back as a HashMap<String,String> through testBool(1, map).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t ot_lock = PTHREAD_MUTEX_INITIALIZER;
static jobject ot_switch = NULL;	/* global ref to the IDataSwitch */
static jclass ot_packet_class = NULL;	/* global ref to the DataPacket class */
static jmethodID ot_test_bool, ot_packet_init, ot_packet_set;

typedef struct {
	char *p;
	size_t len, cap;
} text_buf;

static int buf_add(text_buf *b, const char *s, size_t n)
{
	if (b->len + n + 1 > b->cap) {
		size_t cap = b->cap ? b->cap : 256;
		while (cap < b->len + n + 1)
			cap *= 2;
		char *p = realloc(b->p, cap);
		if (p == NULL)
			return 0;
		b->p = p;
		b->cap = cap;
	}
	memcpy(b->p + b->len, s, n);
	b->len += n;
	b->p[b->len] = 0;
	return 1;
}

static const char *op_name(int op)
{
	switch (op) {
	case 1: return "Login";
	case 2: return "KeepAlive";
	case 3: return "LoginUpdate";
	case 4: return "Exit";
	case 5: return "KickOff";
	case 6: return "ServerEvent";
	case 7: return "CallInvite";
	case 8: return "CallBye";
	case 9: return "CallRing";
	case 10: return "CallDTMF";
	case 11: return "CallResponse";
	case 12: return "CallAnswer";
	case 13: return "CallFail";
	case 10000: return "Test";
	}
	return NULL;
}

/* String.getBytes("UTF-8") */
static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
	jstring cs = (*env)->NewStringUTF(env, "UTF-8");
	jbyteArray r = (jbyteArray) (*env)->CallObjectMethod(env, s, mid, cs);
	(*env)->DeleteLocalRef(env, cs);
	(*env)->DeleteLocalRef(env, cls);
	return (*env)->ExceptionCheck(env) ? NULL : r;
}

/* new String(bytes[0..n), "UTF-8") */
static jstring utf8_string(JNIEnv *env, const char *p, size_t n)
{
	jbyteArray arr = (*env)->NewByteArray(env, (jsize) n);
	if (arr == NULL)
		return NULL;
	(*env)->SetByteArrayRegion(env, arr, 0, (jsize) n, (const jbyte *) p);
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID mid = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	jstring cs = (*env)->NewStringUTF(env, "UTF-8");
	jstring r = (jstring) (*env)->NewObject(env, cls, mid, arr, cs);
	(*env)->DeleteLocalRef(env, cs);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, arr);
	return (*env)->ExceptionCheck(env) ? NULL : r;
}

/* String.valueOf(o) */
static jstring to_string(JNIEnv *env, jobject o)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID mid = (*env)->GetStaticMethodID(env, cls, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring r = (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, o);
	(*env)->DeleteLocalRef(env, cls);
	return (*env)->ExceptionCheck(env) ? NULL : r;
}

/* Appends o.toString() as UTF-8, escaped; a null o adds nothing. */
static int append_escaped(JNIEnv *env, text_buf *b, jobject o)
{
	if (o == NULL)
		return 1;
	jstring s = to_string(env, o);
	if (s == NULL)
		return 0;
	jbyteArray arr = utf8_bytes(env, s);
	(*env)->DeleteLocalRef(env, s);
	if (arr == NULL)
		return 0;
	jsize n = (*env)->GetArrayLength(env, arr);
	jbyte *p = (*env)->GetByteArrayElements(env, arr, NULL);
	int ok = p != NULL;
	for (jsize i = 0; ok && i < n; i++) {
		if (p[i] == '\\')
			ok = buf_add(b, "\\\\", 2);
		else if (p[i] == '\n')
			ok = buf_add(b, "\\n", 2);
		else
			ok = buf_add(b, (const char *) &p[i], 1);
	}
	if (p != NULL)
		(*env)->ReleaseByteArrayElements(env, arr, p, JNI_ABORT);
	(*env)->DeleteLocalRef(env, arr);
	return ok;
}

/* map.get(key), or NULL when map is NULL */
static jobject map_get(JNIEnv *env, jobject map, const char *key)
{
	if (map == NULL)
		return NULL;
	jclass cls = (*env)->FindClass(env, "java/util/Map");
	jmethodID mid = (*env)->GetMethodID(env, cls, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
	jstring k = (*env)->NewStringUTF(env, key);
	jobject r = (*env)->CallObjectMethod(env, map, mid, k);
	(*env)->DeleteLocalRef(env, k);
	(*env)->DeleteLocalRef(env, cls);
	return (*env)->ExceptionCheck(env) ? NULL : r;
}

/* Method=<name>, then one line per map entry. */
static int build_text(JNIEnv *env, text_buf *b, const char *name, jobject map)
{
	if (!buf_add(b, "Method=", 7) || !buf_add(b, name, strlen(name)))
		return 0;
	if (map == NULL)
		return 1;
	jclass mapc = (*env)->FindClass(env, "java/util/Map");
	jclass setc = (*env)->FindClass(env, "java/util/Set");
	jclass itc = (*env)->FindClass(env, "java/util/Iterator");
	jclass entc = (*env)->FindClass(env, "java/util/Map$Entry");
	jmethodID entry_set = (*env)->GetMethodID(env, mapc, "entrySet", "()Ljava/util/Set;");
	jmethodID iterator = (*env)->GetMethodID(env, setc, "iterator", "()Ljava/util/Iterator;");
	jmethodID has_next = (*env)->GetMethodID(env, itc, "hasNext", "()Z");
	jmethodID next = (*env)->GetMethodID(env, itc, "next", "()Ljava/lang/Object;");
	jmethodID get_key = (*env)->GetMethodID(env, entc, "getKey", "()Ljava/lang/Object;");
	jmethodID get_value = (*env)->GetMethodID(env, entc, "getValue", "()Ljava/lang/Object;");
	int ok = 0;
	jobject set = (*env)->CallObjectMethod(env, map, entry_set);
	jobject it = set == NULL || (*env)->ExceptionCheck(env) ? NULL : (*env)->CallObjectMethod(env, set, iterator);
	if (it != NULL && !(*env)->ExceptionCheck(env)) {
		ok = 1;
		while (ok && (*env)->CallBooleanMethod(env, it, has_next) && !(*env)->ExceptionCheck(env)) {
			jobject e = (*env)->CallObjectMethod(env, it, next);
			if ((*env)->ExceptionCheck(env)) {
				ok = 0;
				break;
			}
			jobject k = (*env)->CallObjectMethod(env, e, get_key);
			jobject v = (*env)->ExceptionCheck(env) ? NULL : (*env)->CallObjectMethod(env, e, get_value);
			/* an entry with a null key has no line; a null value gives an empty one */
			if (k != NULL && !(*env)->ExceptionCheck(env))
				ok = buf_add(b, "\n", 1) && append_escaped(env, b, k) && buf_add(b, "=", 1)
					&& append_escaped(env, b, v);
			if ((*env)->ExceptionCheck(env))
				ok = 0;
			(*env)->DeleteLocalRef(env, v);
			(*env)->DeleteLocalRef(env, k);
			(*env)->DeleteLocalRef(env, e);
		}
		if ((*env)->ExceptionCheck(env))
			ok = 0;
	}
	(*env)->DeleteLocalRef(env, it);
	(*env)->DeleteLocalRef(env, set);
	(*env)->DeleteLocalRef(env, entc);
	(*env)->DeleteLocalRef(env, itc);
	(*env)->DeleteLocalRef(env, setc);
	(*env)->DeleteLocalRef(env, mapc);
	return ok;
}

/* Local refs to the switch and packet class taken under the lock; 0 when not initialized. */
static int take_refs(JNIEnv *env, jobject *sw, jclass *cls, jmethodID *test_bool,
		jmethodID *init, jmethodID *set)
{
	pthread_mutex_lock(&ot_lock);
	*sw = ot_switch ? (*env)->NewLocalRef(env, ot_switch) : NULL;
	*cls = ot_packet_class ? (jclass) (*env)->NewLocalRef(env, ot_packet_class) : NULL;
	*test_bool = ot_test_bool;
	*init = ot_packet_init;
	*set = ot_packet_set;
	pthread_mutex_unlock(&ot_lock);
	if (*sw == NULL || *cls == NULL) {
		(*env)->DeleteLocalRef(env, *sw);
		(*env)->DeleteLocalRef(env, *cls);
		return 0;
	}
	return 1;
}

/* Builds message op from map, fills a new DataPacket and returns testBool(0, packet): DataSwitch
 * sends a packet for any id but 1, which delivers a received map. */
static jboolean send_message(JNIEnv *env, int op, jobject map)
{
	const char *name = op_name(op);
	jobject sw;
	jclass cls;
	jmethodID test_bool, init, set;
	if (name == NULL || !take_refs(env, &sw, &cls, &test_bool, &init, &set))
		return JNI_FALSE;
	jboolean result = JNI_FALSE;
	text_buf b = { NULL, 0, 0 };
	if (build_text(env, &b, name, map)) {
		jobject tag = map_get(env, map, "OrderTagData");
		jbyteArray comm = (*env)->ExceptionCheck(env) ? NULL : (*env)->NewByteArray(env, (jsize) b.len);
		jstring debug = comm == NULL ? NULL : utf8_string(env, b.p, b.len);
		jstring remark = debug == NULL ? NULL : (*env)->NewStringUTF(env, name);
		jobject packet = remark == NULL ? NULL : (*env)->NewObject(env, cls, init);
		if (packet != NULL && !(*env)->ExceptionCheck(env)) {
			(*env)->SetByteArrayRegion(env, comm, 0, (jsize) b.len, (const jbyte *) b.p);
			(*env)->CallVoidMethod(env, packet, set, (jint) op, comm, debug, remark, tag);
			if (!(*env)->ExceptionCheck(env))
				result = (*env)->CallBooleanMethod(env, sw, test_bool, (jint) 0, packet);
			if ((*env)->ExceptionCheck(env))
				result = JNI_FALSE;
		}
		(*env)->DeleteLocalRef(env, packet);
		(*env)->DeleteLocalRef(env, remark);
		(*env)->DeleteLocalRef(env, debug);
		(*env)->DeleteLocalRef(env, comm);
		(*env)->DeleteLocalRef(env, tag);
	}
	free(b.p);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, sw);
	return result;
}

static void drop_refs(JNIEnv *env)
{
	if (ot_switch != NULL)
		(*env)->DeleteGlobalRef(env, ot_switch);
	if (ot_packet_class != NULL)
		(*env)->DeleteGlobalRef(env, ot_packet_class);
	ot_switch = NULL;
	ot_packet_class = NULL;
}

JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_init(JNIEnv *env, jobject thiz,
		jobject context, jobject data_switch, jclass packet_class)
{
	(void) thiz;
	(void) context;
	if (data_switch == NULL || packet_class == NULL)
		return JNI_FALSE;
	jclass sw_class = (*env)->GetObjectClass(env, data_switch);
	jmethodID test_bool = (*env)->GetMethodID(env, sw_class, "testBool", "(ILjava/lang/Object;)Z");
	(*env)->DeleteLocalRef(env, sw_class);
	jmethodID init = test_bool ? (*env)->GetMethodID(env, packet_class, "<init>", "()V") : NULL;
	jmethodID set = init ? (*env)->GetMethodID(env, packet_class, "set",
			"(I[BLjava/lang/String;Ljava/lang/String;Ljava/lang/Object;)V") : NULL;
	if (set == NULL) {
		/* a DataSwitch or packet class without these members cannot be used */
		(*env)->ExceptionClear(env);
		return JNI_FALSE;
	}
	pthread_mutex_lock(&ot_lock);
	drop_refs(env);
	ot_switch = (*env)->NewGlobalRef(env, data_switch);
	ot_packet_class = (jclass) (*env)->NewGlobalRef(env, packet_class);
	ot_test_bool = test_bool;
	ot_packet_init = init;
	ot_packet_set = set;
	pthread_mutex_unlock(&ot_lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_unInit(JNIEnv *env, jobject thiz)
{
	(void) thiz;
	pthread_mutex_lock(&ot_lock);
	drop_refs(env);
	pthread_mutex_unlock(&ot_lock);
	return JNI_TRUE;
}

/* The Java side blocks every call while paused; the references stay for the next setup. */
JNIEXPORT void JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_onPause(JNIEnv *env, jobject thiz)
{
	(void) env;
	(void) thiz;
}

JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_connent(JNIEnv *env, jobject thiz, jobject map)
{
	(void) thiz;
	int op = 1;
	jobject t = map_get(env, map, "try");
	if ((*env)->ExceptionCheck(env))
		return JNI_FALSE;
	if (t != NULL) {
		jstring s = to_string(env, t);
		(*env)->DeleteLocalRef(env, t);
		if (s == NULL)
			return JNI_FALSE;
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		if (c != NULL && strcmp(c, "true") == 0)
			op = 3;
		if (c != NULL)
			(*env)->ReleaseStringUTFChars(env, s, c);
		(*env)->DeleteLocalRef(env, s);
	}
	return send_message(env, op, map);
}

JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_sessionRequest(JNIEnv *env, jobject thiz,
		jint op, jobject map)
{
	(void) thiz;
	return send_message(env, op, map);
}

JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_disconnect(JNIEnv *env, jobject thiz, jobject map)
{
	(void) thiz;
	return send_message(env, 4, map);
}

/* Undoes the escaping of append_escaped in place; returns the new length. */
static size_t unescape(char *p, size_t n)
{
	size_t o = 0;
	for (size_t i = 0; i < n; i++) {
		if (p[i] == '\\' && i + 1 < n && (p[i + 1] == '\\' || p[i + 1] == 'n')) {
			p[o++] = p[i + 1] == 'n' ? '\n' : '\\';
			i++;
		} else
			p[o++] = p[i];
	}
	return o;
}

JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_sessionOrder(JNIEnv *env, jobject thiz, jstring text)
{
	(void) thiz;
	if (text == NULL)
		return JNI_FALSE;
	jobject sw;
	jclass cls;
	jmethodID test_bool, init, set;
	if (!take_refs(env, &sw, &cls, &test_bool, &init, &set))
		return JNI_FALSE;
	(*env)->DeleteLocalRef(env, cls);
	jboolean result = JNI_FALSE;
	jbyteArray arr = utf8_bytes(env, text);
	jclass mapc = (*env)->FindClass(env, "java/util/HashMap");
	jmethodID map_init = (*env)->GetMethodID(env, mapc, "<init>", "()V");
	jmethodID put = (*env)->GetMethodID(env, mapc, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
	jobject map = arr == NULL ? NULL : (*env)->NewObject(env, mapc, map_init);
	jsize n = arr == NULL ? 0 : (*env)->GetArrayLength(env, arr);
	char *p = map == NULL ? NULL : malloc((size_t) n + 1);
	if (p != NULL) {
		(*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) p);
		int ok = 1;
		size_t start = 0;
		while (ok && start < (size_t) n) {
			size_t end = start;
			while (end < (size_t) n && p[end] != '\n')
				end++;
			char *eq = memchr(p + start, '=', end - start);
			/* empty lines and lines without '=' carry nothing */
			if (eq != NULL) {
				size_t kl = unescape(p + start, (size_t) (eq - (p + start)));
				jstring k = utf8_string(env, p + start, kl);
				size_t vl = unescape(eq + 1, (size_t) (p + end - eq - 1));
				jstring v = k == NULL ? NULL : utf8_string(env, eq + 1, vl);
				jobject old = v == NULL ? NULL : (*env)->CallObjectMethod(env, map, put, k, v);
				ok = v != NULL && !(*env)->ExceptionCheck(env);
				(*env)->DeleteLocalRef(env, old);
				(*env)->DeleteLocalRef(env, v);
				(*env)->DeleteLocalRef(env, k);
			}
			start = end + 1;
		}
		free(p);
		if (ok)
			result = (*env)->CallBooleanMethod(env, sw, test_bool, (jint) 1, map);
		if ((*env)->ExceptionCheck(env))
			result = JNI_FALSE;
	}
	(*env)->DeleteLocalRef(env, map);
	(*env)->DeleteLocalRef(env, mapc);
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, sw);
	return result;
}

/* Encryption of the login "From" field is on. */
JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_checkDataType(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	return JNI_TRUE;
}

/* Debug output is off. */
JNIEXPORT jboolean JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_checkDataState(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	return JNI_FALSE;
}

/* Lowercase hex of the UTF-8 bytes of s. */
JNIEXPORT jstring JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_TestServer(JNIEnv *env, jobject thiz, jstring s)
{
	(void) thiz;
	if (s == NULL)
		return NULL;
	jbyteArray arr = utf8_bytes(env, s);
	if (arr == NULL)
		return NULL;
	jsize n = (*env)->GetArrayLength(env, arr);
	unsigned char *in = malloc((size_t) n + 1);
	char *out = malloc((size_t) n * 2 + 1);
	jstring r = NULL;
	if (in != NULL && out != NULL) {
		static const char digits[] = "0123456789abcdef";
		(*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) in);
		for (jsize i = 0; i < n; i++) {
			out[2 * i] = digits[in[i] >> 4];
			out[2 * i + 1] = digits[in[i] & 15];
		}
		out[2 * n] = 0;
		r = (*env)->NewStringUTF(env, out);
	}
	free(out);
	free(in);
	(*env)->DeleteLocalRef(env, arr);
	return r;
}

static int hex_value(char c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	if (c >= 'A' && c <= 'F')
		return c - 'A' + 10;
	return -1;
}

/* The inverse of TestServer: hex to a UTF-8 string; text that is not hex gives "". */
JNIEXPORT jstring JNICALL Java_com_pelvaren_sdk_natives_OrderTrans_TestClient(JNIEnv *env, jobject thiz, jstring s)
{
	(void) thiz;
	if (s == NULL)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL)
		return NULL;
	size_t n = strlen(c);
	char *out = malloc(n / 2 + 1);
	size_t len = 0;
	int ok = out != NULL && n % 2 == 0;
	for (size_t i = 0; ok && i < n; i += 2) {
		int hi = hex_value(c[i]), lo = hex_value(c[i + 1]);
		ok = hi >= 0 && lo >= 0;
		if (ok)
			out[len++] = (char) (hi << 4 | lo);
	}
	(*env)->ReleaseStringUTFChars(env, s, c);
	jstring r = out == NULL ? NULL : utf8_string(env, out, ok ? len : 0);
	free(out);
	return r;
}
