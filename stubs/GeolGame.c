/*
 * Stand-in for the game's native engine (libGeolGame.so), which is not part of this project.
 * It holds GeolView's natives so that the Java side runs: it names the game, keeps the surface
 * size and counts frames; it draws nothing.
 */
#include <jni.h>

static int surface_width, surface_height;
static long frames;
static int running;

JNIEXPORT jstring JNICALL Java_com_norlevan_geolandroidgame_GeolView_nativeGetGameName(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "GeolGame");
}

JNIEXPORT void JNICALL Java_com_norlevan_geolandroidgame_GeolView_nativeInit(JNIEnv *env, jclass cls)
{
    running = 1;
    frames = 0;
}

JNIEXPORT void JNICALL Java_com_norlevan_geolandroidgame_GeolView_nativeResize(JNIEnv *env, jclass cls, jint width, jint height)
{
    surface_width = width;
    surface_height = height;
}

JNIEXPORT void JNICALL Java_com_norlevan_geolandroidgame_GeolView_nativeRender(JNIEnv *env, jclass cls)
{
    if (running)
        frames++;
}

JNIEXPORT void JNICALL Java_com_norlevan_geolandroidgame_GeolView_nativeStop(JNIEnv *env, jclass cls)
{
    running = 0;
}

JNIEXPORT void JNICALL Java_com_norlevan_geolandroidgame_GeolView_nativeDestroy(JNIEnv *env, jclass cls)
{
    running = 0;
    frames = 0;
}
