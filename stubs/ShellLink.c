/*
 * Stand-in for the Windows shell's link maker, the native library behind ShellLink, which these
 * machines lack. Each method writes one link file, a text that holds the target (second argument)
 * and the working folder (first argument), a line each. Its name is the third argument with
 * ".lnk" appended, a backslash in it standing for a folder separator; it lies in the folder that
 * the Windows shell would use, taken from the project's own ShellStuff.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void writeLink(JNIEnv *env, const char *folderGetter,
		jstring workingDir, jstring target, jstring name)
{
	jclass cls = (*env)->FindClass(env, "ShellStuff");
	if (cls == NULL) return;
	jobject shell = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	if (shell == NULL) return;
	jstring folder = (jstring)(*env)->CallObjectMethod(env, shell,
		(*env)->GetMethodID(env, cls, folderGetter, "()Ljava/lang/String;"));
	if (folder == NULL) return;

	const char *f = (*env)->GetStringUTFChars(env, folder, NULL);
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	const char *t = (*env)->GetStringUTFChars(env, target, NULL);
	const char *w = (*env)->GetStringUTFChars(env, workingDir, NULL);
	char *path = malloc(strlen(f) + strlen(n) + 6);
	sprintf(path, "%s/%s.lnk", f, n);
	for (char *c = path + strlen(f); *c; c++)
		if (*c == '\\') *c = '/';
	FILE *out = fopen(path, "w");
	if (out == NULL) {
		perror(path);
	} else {
		fprintf(out, "%s\n%s\n", t, w);
		fclose(out);
	}
	free(path);
	(*env)->ReleaseStringUTFChars(env, workingDir, w);
	(*env)->ReleaseStringUTFChars(env, target, t);
	(*env)->ReleaseStringUTFChars(env, name, n);
	(*env)->ReleaseStringUTFChars(env, folder, f);
}

JNIEXPORT void JNICALL Java_ShellLink_createDesktopLink(JNIEnv *env, jclass cls,
		jstring workingDir, jstring targetPath, jstring linkName)
{
	writeLink(env, "getDesktopPath", workingDir, targetPath, linkName);
}

JNIEXPORT void JNICALL Java_ShellLink_createProgManLink(JNIEnv *env, jclass cls,
		jstring workingDir, jstring targetPath, jstring linkName)
{
	writeLink(env, "getProgramsPath", workingDir, targetPath, linkName);
}
