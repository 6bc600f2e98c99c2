/*
 * Stand-in for the game's native library, mahjongtravels (engine and renderer), which is not
 * rebuilt here. Each native method of Main logs its call and arguments through android.util.Log,
 * tag "MT", and does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *format, ...)
{
    char message[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "MT");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* A Java string's UTF-8 text; "null" for none. Released with releaseText. */
static const char *text(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void releaseText(JNIEnv *env, jstring s, const char *chars)
{
    if (s)
        (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_com_braroria_mahjongtravel_Main_init(JNIEnv *env, jobject main,
        jint width, jint height, jstring apkPath, jobject assets, jstring data, jboolean isRetinaDisplay)
{
    const char *path = text(env, apkPath);
    const char *language = text(env, data);
    logCall(env, "init %d %d %s %s %s %s", width, height, path, assets ? "assets" : "null",
            language, isRetinaDisplay ? "true" : "false");
    releaseText(env, data, language);
    releaseText(env, apkPath, path);
}

JNIEXPORT void JNICALL Java_com_braroria_mahjongtravel_Main_resume(JNIEnv *env, jobject main)
{
    logCall(env, "resume");
}

JNIEXPORT void JNICALL Java_com_braroria_mahjongtravel_Main_pause(JNIEnv *env, jobject main)
{
    logCall(env, "pause");
}

JNIEXPORT void JNICALL Java_com_braroria_mahjongtravel_Main_update(JNIEnv *env, jobject main)
{
    logCall(env, "update");
}

JNIEXPORT void JNICALL Java_com_braroria_mahjongtravel_Main_surfaceChanged(JNIEnv *env, jobject main,
        jint width, jint height)
{
    logCall(env, "surfaceChanged %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_braroria_mahjongtravel_Main_reloadTextures(JNIEnv *env, jobject main)
{
    logCall(env, "reloadTextures");
}

/* EAGLView calls it with the position first and the event code last. */
JNIEXPORT void JNICALL Java_com_braroria_mahjongtravel_Main_pointerPosition(JNIEnv *env, jobject main,
        jint x, jint y, jint code)
{
    logCall(env, "pointerPosition %d %d %d", x, y, code);
}

JNIEXPORT void JNICALL Java_com_braroria_mahjongtravel_Main_setInAppPurchasePriceLocalized(JNIEnv *env,
        jobject main, jstring price, jstring currencyCode)
{
    const char *p = text(env, price);
    const char *c = text(env, currencyCode);
    logCall(env, "setInAppPurchasePriceLocalized %s %s", p, c);
    releaseText(env, currencyCode, c);
    releaseText(env, price, p);
}
