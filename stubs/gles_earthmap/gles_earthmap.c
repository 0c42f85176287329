/*
 * Stand-in for the globe's native renderer libgles_earthmap (a renderer, which is not rebuilt here).
 * It draws nothing. It keeps what the Java side depends on: NativeAirPlaneDraw2 moves each plane
 * record one point along its 31-point path per frame (record[0] holds the point reached) and, when
 * the plane arrives, removes the record and calls ListenerInf.airplaneAnimEnd(id) with record[3].
 * Built by the Maven build with gcc and loaded through java.library.path.
 */
#include <jni.h>

#define PATH_POINTS 31

JNIEXPORT jint JNICALL Java_jp_co_jaltavik_jalrenderer_GlRenderer_NativeReadTexture(JNIEnv *env, jobject self,
        jintArray pix0, jint w0, jint h0, jintArray pix1, jint w1, jint h1, jintArray pix2, jint w2, jint h2) {
    return 0;
}

JNIEXPORT void JNICALL Java_jp_co_jaltavik_jalrenderer_GlRenderer_NativeInitSphere(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_jp_co_jaltavik_jalrenderer_GlRenderer_NativeInitTexture(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_jp_co_jaltavik_jalrenderer_GlRenderer_NativeSphereDraw(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_jp_co_jaltavik_jalrenderer_GlRenderer_NativePinDraw(JNIEnv *env, jobject self, jobject list) {
}

JNIEXPORT void JNICALL Java_jp_co_jaltavik_jalrenderer_GlRenderer_NativeLineDraw(JNIEnv *env, jobject self, jobject list) {
}

static void advancePlanes(JNIEnv *env, jobject list, jobject listener) {
    jclass listClass = (*env)->GetObjectClass(env, list);
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    jmethodID removeAt = (*env)->GetMethodID(env, listClass, "remove", "(I)Ljava/lang/Object;");
    jclass listenerClass = (*env)->GetObjectClass(env, listener);
    jmethodID animEnd = (*env)->GetMethodID(env, listenerClass, "airplaneAnimEnd", "(I)V");

    for (jint i = (*env)->CallIntMethod(env, list, size) - 1; i >= 0; i--) {
        jfloatArray record = (jfloatArray) (*env)->CallObjectMethod(env, list, get, i);
        jfloat head[4];
        (*env)->GetFloatArrayRegion(env, record, 0, 4, head);
        head[0] += 1;
        (*env)->SetFloatArrayRegion(env, record, 0, 1, head);
        if (head[0] >= PATH_POINTS - 1) {
            (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, list, removeAt, i));
            (*env)->CallVoidMethod(env, listener, animEnd, (jint) head[3]);
        }
        (*env)->DeleteLocalRef(env, record);
    }
}

JNIEXPORT void JNICALL Java_jp_co_jaltavik_jalrenderer_GlRenderer_NativeAirPlaneDraw2(JNIEnv *env, jobject self,
        jobject list, jobject listener, jfloat verticalRote, jfloat earthRote) {
    advancePlanes(env, list, listener);
}
