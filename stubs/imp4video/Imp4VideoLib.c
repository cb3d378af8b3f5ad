/*
 * Stand-in for the maker's native video tool library (Imp4VideoLib), written for trying the
 * program on this machine. It is a plain JNI library for com.melrolin.Imp4Video:
 * - getLocalApplicationDataFolder answers from the usual Linux environment (XDG_DATA_HOME, HOME)
 *   instead of the Windows shell folder;
 * - Imp4VideoMain reads its -markers, -video and -script arguments, checks that each input file
 *   exists, reports each file through the callback object's
 *   boolean callback(int callbackType, String message, int intValue1, int intValue2)
 *   and returns one of the RESULT_ codes below. It converts no video.
 * Built by the Maven build (pom.xml) into target/native/libImp4VideoLib.so, or by hand:
 *   gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o target/native/libImp4VideoLib.so stubs/imp4video/Imp4VideoLib.c
 */
#include <jni.h>
#include <limits.h>
#include <pwd.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

/* Callback types, as in com.melrolin.Imp4Video */
#define CALLBACK_PROGRESS 1
#define CALLBACK_FILE 2
#define CALLBACK_ERROR 3

/* Result codes of Imp4VideoMain */
#define RESULT_OK 0
#define RESULT_BAD_ARGUMENT 1     /* unknown option, option without a file name, option twice */
#define RESULT_MISSING_ARGUMENT 2 /* -markers, -video or -script not given */
#define RESULT_FILE_NOT_FOUND 3   /* an input file does not exist or is not a readable file */
#define RESULT_CANCELLED 4        /* the callback returned false or threw an exception */

#define NUM_FILES 3
static const char *const option_names[NUM_FILES] = { "-markers", "-video", "-script" };

typedef struct {
    JNIEnv *env;
    jobject target;
    jmethodID method; /* NULL when there is no callback object */
} reporter;

/* Calls the callback; returns 0 when it asks to stop (returned false or threw). */
static int report(reporter *r, int type, const char *message, int value1, int value2)
{
    JNIEnv *env = r->env;
    jstring jmessage;
    jboolean go_on;

    if (r->method == NULL) {
        return 1;
    }
    jmessage = (*env)->NewStringUTF(env, message);
    if (jmessage == NULL) {
        return 0;
    }
    go_on = (*env)->CallBooleanMethod(env, r->target, r->method, (jint) type, jmessage,
            (jint) value1, (jint) value2);
    (*env)->DeleteLocalRef(env, jmessage);
    return !(*env)->ExceptionCheck(env) && go_on == JNI_TRUE;
}

/* Prints an error on stderr, reports it as CALLBACK_ERROR (message, code, 0) and returns code. */
static int fail(reporter *r, int code, const char *format, ...)
{
    char message[PATH_MAX + 64];
    va_list list;

    va_start(list, format);
    vsnprintf(message, sizeof message, format, list);
    va_end(list);
    fprintf(stderr, "Imp4VideoLib: %s\n", message);
    if (!(*r->env)->ExceptionCheck(r->env)) {
        report(r, CALLBACK_ERROR, message, code, 0);
    }
    return code;
}

/* A malloc'ed copy of args[index], or NULL for a null element. */
static char *argument(JNIEnv *env, jobjectArray args, jsize index)
{
    jstring s = (jstring) (*env)->GetObjectArrayElement(env, args, index);
    const char *utf;
    char *copy = NULL;

    if (s == NULL) {
        return NULL;
    }
    utf = (*env)->GetStringUTFChars(env, s, NULL);
    if (utf != NULL) {
        copy = strdup(utf);
        (*env)->ReleaseStringUTFChars(env, s, utf);
    }
    (*env)->DeleteLocalRef(env, s);
    return copy;
}

JNIEXPORT jint JNICALL Java_com_melrolin_Imp4Video_Imp4VideoMain(JNIEnv *env, jclass cls,
        jobjectArray args, jobject callback)
{
    reporter r = { env, callback, NULL };
    char *files[NUM_FILES] = { NULL, NULL, NULL };
    jsize argc = args == NULL ? 0 : (*env)->GetArrayLength(env, args);
    jsize i;
    int k, result = RESULT_OK;
    struct stat st;

    (void) cls;
    if (callback != NULL) {
        jclass type = (*env)->GetObjectClass(env, callback);
        r.method = (*env)->GetMethodID(env, type, "callback", "(ILjava/lang/String;II)Z");
        (*env)->DeleteLocalRef(env, type);
        if (r.method == NULL) {
            return RESULT_BAD_ARGUMENT; /* NoSuchMethodError is thrown in the caller */
        }
    }

    for (i = 0; i < argc && result == RESULT_OK; i++) {
        char *option = argument(env, args, i);

        for (k = 0; k < NUM_FILES; k++) {
            if (option != NULL && strcmp(option, option_names[k]) == 0) {
                break;
            }
        }
        if (k == NUM_FILES) {
            result = fail(&r, RESULT_BAD_ARGUMENT, "unknown argument: %s",
                    option == NULL ? "null" : option);
        }
        else if (files[k] != NULL) {
            result = fail(&r, RESULT_BAD_ARGUMENT, "%s given twice", option);
        }
        else if (i + 1 >= argc || (files[k] = argument(env, args, ++i)) == NULL) {
            result = fail(&r, RESULT_BAD_ARGUMENT, "%s needs a file name", option);
        }
        free(option);
    }

    for (k = 0; k < NUM_FILES && result == RESULT_OK; k++) {
        if (files[k] == NULL) {
            result = fail(&r, RESULT_MISSING_ARGUMENT, "%s not given", option_names[k]);
        }
    }

    /* every input file is checked and reported, the missing ones as errors */
    for (k = 0; k < NUM_FILES && (result == RESULT_OK || result == RESULT_FILE_NOT_FOUND); k++) {
        if (stat(files[k], &st) != 0 || !S_ISREG(st.st_mode) || access(files[k], R_OK) != 0) {
            result = fail(&r, RESULT_FILE_NOT_FOUND, "file not found: %s", files[k]);
        }
        else if (!report(&r, CALLBACK_FILE, files[k], k + 1, NUM_FILES)
                || !report(&r, CALLBACK_PROGRESS, files[k], (k + 1) * 100 / NUM_FILES, 100)) {
            result = RESULT_CANCELLED;
        }
    }

    for (k = 0; k < NUM_FILES; k++) {
        free(files[k]);
    }
    return result;
}

/* HOME, else the password database entry, else "/". */
static const char *home_dir(void)
{
    const char *home = getenv("HOME");
    struct passwd *pw;

    if (home != NULL && home[0] == '/') {
        return home;
    }
    pw = getpwuid(getuid());
    if (pw != NULL && pw->pw_dir != NULL && pw->pw_dir[0] == '/') {
        return pw->pw_dir;
    }
    return "/";
}

/* path = dir + "/" + name, without doubling a trailing slash of dir; 0 when it is too long */
static int join(char *path, size_t size, const char *dir, const char *name)
{
    size_t n = strlen(dir);

    return snprintf(path, size, "%s%s%s", dir, n > 0 && dir[n - 1] == '/' ? "" : "/", name)
            < (int) size;
}

/* An XDG base directory: the variable when it holds an absolute path, else HOME/under_home. */
static void base_dir(char *path, size_t size, const char *variable, const char *under_home)
{
    const char *value = getenv(variable);

    if (value != NULL && value[0] == '/') {
        snprintf(path, size, "%s", value);
    }
    else {
        join(path, size, home_dir(), under_home);
    }
}

/* Local Application Data: XDG_DATA_HOME, else ~/.local/share */
JNIEXPORT jstring JNICALL Java_com_melrolin_Imp4Video_getLocalApplicationDataFolder(JNIEnv *env,
        jclass cls)
{
    char path[PATH_MAX];

    (void) cls;
    base_dir(path, sizeof path, "XDG_DATA_HOME", ".local/share");
    return (*env)->NewStringUTF(env, path);
}
