/*
 * Stand-in for the game's native engine library (libcocos2dcpp), which is not rebuilt here.
 * Each native method of com.valnetor.lightofglory.Utils logs its name and arguments through
 * android.util.Log (tag cocos2dcpp), so a run shows what the game sent to the engine.
 */
#include <jni.h>
#include <stdio.h>

static void engine_log(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        return;
    }
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (i != NULL) {
        (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"),
                (*env)->NewStringUTF(env, text));
    }
    (*env)->DeleteLocalRef(env, log);
}

#define UTILS(name) JNICALL Java_com_valnetor_lightofglory_Utils_##name

#define NO_ARG(name) \
    JNIEXPORT void UTILS(name)(JNIEnv *env, jclass cls) { engine_log(env, #name); }

#define INT_ARG(name) \
    JNIEXPORT void UTILS(name)(JNIEnv *env, jclass cls, jint value) { \
        char text[64]; \
        snprintf(text, sizeof text, "%s %d", #name, (int) value); \
        engine_log(env, text); \
    }

INT_ARG(touchKeyCode)
INT_ARG(touchKeyUp)
NO_ARG(keyUp)
INT_ARG(selectLearningColor)
NO_ARG(selectProp)
NO_ARG(useProp)
NO_ARG(touchPlane)
NO_ARG(readyToShowKeyGuide)
NO_ARG(removeKeyGuide)
NO_ARG(resetColor)
INT_ARG(currentGold)
INT_ARG(paySuccess)
NO_ARG(payFailed)
INT_ARG(payPackageSuccess)
NO_ARG(moveUp)
NO_ARG(moveDown)
NO_ARG(moveLeft)
NO_ARG(moveRight)
NO_ARG(showKeyGuide)
NO_ARG(activateGameSuccess)
NO_ARG(switchMainGunBullet)
NO_ARG(rechargeEnegy)
NO_ARG(answerDialogOrPause)
NO_ARG(clickBack)
INT_ARG(useSkill)

JNIEXPORT void UTILS(leftStickChanged)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    char text[64];
    snprintf(text, sizeof text, "leftStickChanged %g %g", (double) x, (double) y);
    engine_log(env, text);
}
