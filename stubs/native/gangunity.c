/*
 * Stand-in for the Unity side's native library "gangunity" (loaded by com.qm.gangsdkunity.GangSDKUnity through
 * System.loadLibrary). One JNI function per native method of GangSDKUnity; each hands its arguments to
 * UnityPlayer.UnitySendMessage("GangSDKUnity", <method name>, <message>). A null string is sent as "".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define UNITY_OBJECT "GangSDKUnity"

/* Calls com.unity3d.player.UnityPlayer.UnitySendMessage(object, method, message). */
static void send(JNIEnv *env, const char *method, jstring message) {
    jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
    if (player == NULL) return; /* the pending exception goes back to Java */
    jmethodID sendMessage = (*env)->GetStaticMethodID(env, player, "UnitySendMessage",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    if (sendMessage == NULL) return;
    jstring object = (*env)->NewStringUTF(env, UNITY_OBJECT);
    jstring name = (*env)->NewStringUTF(env, method);
    jstring text = message != NULL ? message : (*env)->NewStringUTF(env, "");
    if (object == NULL || name == NULL || text == NULL) return;
    (*env)->CallStaticVoidMethod(env, player, sendMessage, object, name, text);
    (*env)->DeleteLocalRef(env, object);
    (*env)->DeleteLocalRef(env, name);
    if (message == NULL) (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, player);
}

#define ONE_STRING(method) \
    JNIEXPORT void JNICALL Java_com_qm_gangsdkunity_GangSDKUnity_##method(JNIEnv *env, jclass cls, jstring s) { \
        send(env, #method, s); \
    }

#define NO_ARGS(method) \
    JNIEXPORT void JNICALL Java_com_qm_gangsdkunity_GangSDKUnity_##method(JNIEnv *env, jclass cls) { \
        send(env, #method, NULL); \
    }

NO_ARGS(initGangSDKNative)
NO_ARGS(stopedCallback)
ONE_STRING(loginSuccessCallback)
ONE_STRING(onReceivedGangFriendFollowGame)
ONE_STRING(onReceivedGangFriendInvite)
ONE_STRING(onClickedGangFriendInvite)
ONE_STRING(getFriendsSuccessCallback)
ONE_STRING(getFriendsFailureCallback)
ONE_STRING(addFriendSuccessCallback)
ONE_STRING(addFriendFailureCallback)
ONE_STRING(sendInviteMessageSuccessCallback)
ONE_STRING(sendInviteMessageFailureCallback)

/* loginFailureCallback(methodName, ret_code, json) sends "<methodName>|<ret_code>|<json>". */
JNIEXPORT void JNICALL Java_com_qm_gangsdkunity_GangSDKUnity_loginFailureCallback(JNIEnv *env, jclass cls,
        jstring methodName, jint retCode, jstring json) {
    const char *m = methodName != NULL ? (*env)->GetStringUTFChars(env, methodName, NULL) : NULL;
    const char *j = json != NULL ? (*env)->GetStringUTFChars(env, json, NULL) : NULL;
    const char *ms = m != NULL ? m : "";
    const char *js = j != NULL ? j : "";
    size_t size = strlen(ms) + strlen(js) + 16;
    char *text = malloc(size);
    jstring message = NULL;
    if (text != NULL) {
        snprintf(text, size, "%s|%d|%s", ms, (int) retCode, js);
        message = (*env)->NewStringUTF(env, text);
        free(text);
    }
    if (m != NULL) (*env)->ReleaseStringUTFChars(env, methodName, m);
    if (j != NULL) (*env)->ReleaseStringUTFChars(env, json, j);
    if (message == NULL) return;
    send(env, "loginFailureCallback", message);
    (*env)->DeleteLocalRef(env, message);
}
