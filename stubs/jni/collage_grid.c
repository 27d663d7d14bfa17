/*
 * Stand-in for the app's native library libcollage_grid.so (not available): the one JNI method
 * CollageQuickApplication declares, String Delete(). It returns the value of the Java system
 * property "collage.grid.delete" (read through System.getProperty), or null when it is unset.
 * It decodes nothing and holds no value of its own.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_welvenex_eidstorymaker_application_CollageQuickApplication_Delete(JNIEnv *env, jobject thiz)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        return NULL;
    }
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == NULL) {
        return NULL;
    }
    jstring name = (*env)->NewStringUTF(env, "collage.grid.delete");
    if (name == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);
}
