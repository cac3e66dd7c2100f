/*
 * Stand-in for the native `alvirel` library that com.alvirel.natives.AlviRel loads. The real library is a
 * binary that is not part of these sources, and nothing shows what it computes, so this one exports each
 * native the class declares and does nothing: the header calls leave the map as given, nativeSign answers
 * "", the lifecycle hooks just return, and no Java method is called back.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_alvirel_natives_AlviRel_getHeadersV1(JNIEnv *env, jobject self, jlong value,
        jobject headers) {
}

JNIEXPORT void JNICALL Java_com_alvirel_natives_AlviRel_getHeadersV2(JNIEnv *env, jobject self, jlong value,
        jobject headers, jstring url, jstring device) {
}

JNIEXPORT jstring JNICALL Java_com_alvirel_natives_AlviRel_nativeSign(JNIEnv *env, jobject self, jstring first,
        jstring second, jstring third, jstring fourth, jstring fifth) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_alvirel_natives_AlviRel_onAttached(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_alvirel_natives_AlviRel_onCreate(JNIEnv *env, jobject self, jobject activity,
        jobject bundle) {
}

JNIEXPORT void JNICALL Java_com_alvirel_natives_AlviRel_onCreateVM(JNIEnv *env, jobject self, jobject obj) {
}

JNIEXPORT void JNICALL Java_com_alvirel_natives_AlviRel_onNav(JNIEnv *env, jobject self, jobject obj) {
}

JNIEXPORT void JNICALL Java_com_alvirel_natives_AlviRel_onPause(JNIEnv *env, jobject self, jobject activity) {
}

JNIEXPORT void JNICALL Java_com_alvirel_natives_AlviRel_onResume(JNIEnv *env, jobject self, jobject activity) {
}

JNIEXPORT void JNICALL Java_com_alvirel_natives_AlviRel_onStart(JNIEnv *env, jobject self, jobject activity) {
}
