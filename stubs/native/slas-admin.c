/*
 * Stand-in for libslas-admin, the native library that com.ti.eps.sda.SDALicenseMgr loads (the
 * real one cannot be had here). It keeps one classroom value in memory per selector:
 * initClassroom stores it, retrieveClassroom writes it into the Classroom's value field,
 * verifyClassroom says whether one is stored and cleanClassroom clears them all. Each answers
 * 0 on success and non-zero otherwise.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 16

static struct {
    int used;
    jint selector;
    char *value;
} slots[SLOTS];

static int find_slot(jint selector)
{
    for (int i = 0; i < SLOTS; i++) {
        if (slots[i].used && slots[i].selector == selector) {
            return i;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL
Java_com_ti_eps_sda_SDALicenseMgr_initClassroom(JNIEnv *env, jobject self, jstring value, jint selector)
{
    if (value == NULL) {
        return 1;
    }
    int slot = find_slot(selector);
    for (int i = 0; slot < 0 && i < SLOTS; i++) {
        if (!slots[i].used) {
            slot = i;
        }
    }
    if (slot < 0) {
        return 2;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL) {
        return 3;
    }
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    if (copy == NULL) {
        return 3;
    }
    free(slots[slot].value);
    slots[slot].used = 1;
    slots[slot].selector = selector;
    slots[slot].value = copy;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_ti_eps_sda_SDALicenseMgr_retrieveClassroom(JNIEnv *env, jobject self, jint selector, jobject classroom)
{
    int slot = find_slot(selector);
    if (slot < 0 || classroom == NULL) {
        return 1;
    }
    jclass cls = (*env)->GetObjectClass(env, classroom);
    jfieldID field = (*env)->GetFieldID(env, cls, "value", "Ljava/lang/String;");
    if (field == NULL) {
        return 2;
    }
    jstring text = (*env)->NewStringUTF(env, slots[slot].value);
    if (text == NULL) {
        return 3;
    }
    (*env)->SetObjectField(env, classroom, field, text);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_ti_eps_sda_SDALicenseMgr_verifyClassroom(JNIEnv *env, jobject self, jint selector)
{
    return find_slot(selector) >= 0 ? 0 : 1;
}

JNIEXPORT jint JNICALL
Java_com_ti_eps_sda_SDALicenseMgr_cleanClassroom(JNIEnv *env, jobject self)
{
    for (int i = 0; i < SLOTS; i++) {
        free(slots[i].value);
        slots[i].value = NULL;
        slots[i].used = 0;
    }
    return 0;
}
