/*
 * Stand-in for libgame.so, the game's native side (cocos2d-x game code), which this project does not hold.
 * It only logs what Java hands it, through android.util.Log under the tag "game":
 * "initEnv" for nativeInitEnv, "<channel> <json>" for nativeCallIn.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void logGame(JNIEnv *env, const char *message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_com_pellafen_jojo_GameMain_nativeInitEnv(JNIEnv *env, jobject thiz) {
    logGame(env, "initEnv");
}

JNIEXPORT void JNICALL Java_com_pellafen_jojo_GameMain_nativeCallIn(JNIEnv *env, jobject thiz, jint channel, jstring json) {
    const char *text = (*env)->GetStringUTFChars(env, json, NULL);
    size_t size = snprintf(NULL, 0, "%d %s", (int) channel, text) + 1;
    char *message = malloc(size);
    snprintf(message, size, "%d %s", (int) channel, text);
    (*env)->ReleaseStringUTFChars(env, json, text);
    logGame(env, message);
    free(message);
}
