/*
 * Stand-in for the app's native ffmpeg library (libslidemaker.so). createvideo receives an
 * ffmpeg command line whose first item is the program name; it runs the system's ffmpeg with the
 * remaining items as arguments (no shell, so paths may hold spaces) and returns its exit status.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

static void free_args(char **argv, int count)
{
    for (int i = 0; i < count; i++)
        free(argv[i]);
    free(argv);
}

JNIEXPORT jint JNICALL
Java_dorsafen_slideshow_maker_SlideshowMakerActivity_createvideo(JNIEnv *env, jclass cls,
                                                                 jobjectArray args)
{
    (void) cls;
    jsize n = args == NULL ? 0 : (*env)->GetArrayLength(env, args);
    if (n < 1)
        return -1;

    /* argv: "ffmpeg", then items 1..n-1, then NULL. */
    char **argv = calloc((size_t) n + 1, sizeof(char *));
    if (argv == NULL)
        return -1;
    argv[0] = strdup("ffmpeg");
    int filled = 1;
    for (jsize i = 1; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        const char *utf = s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
        argv[filled] = strdup(utf == NULL ? "" : utf);
        if (utf != NULL)
            (*env)->ReleaseStringUTFChars(env, s, utf);
        if (s != NULL)
            (*env)->DeleteLocalRef(env, s);
        filled++;
        if (argv[filled - 1] == NULL) {
            free_args(argv, filled);
            return -1;
        }
    }
    if (argv[0] == NULL) {
        free_args(argv, filled);
        return -1;
    }

    /* Opened before fork: ffmpeg must not read the JVM's standard input. */
    int devnull = open("/dev/null", O_RDONLY);

    pid_t pid = fork();
    if (pid == 0) {
        /* Child: only async-signal-safe calls until exec. */
        if (devnull >= 0) {
            dup2(devnull, STDIN_FILENO);
            if (devnull != STDIN_FILENO)
                close(devnull);
        }
        execvp("ffmpeg", argv);
        _exit(127);
    }
    if (devnull >= 0)
        close(devnull);
    free_args(argv, filled);
    if (pid < 0)
        return -1;

    int status;
    while (waitpid(pid, &status, 0) < 0) {
        if (errno != EINTR)
            return -1;
    }
    if (WIFEXITED(status))
        return WEXITSTATUS(status);
    if (WIFSIGNALED(status))
        return 128 + WTERMSIG(status);
    return -1;
}
