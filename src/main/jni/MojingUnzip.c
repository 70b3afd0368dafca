#include <jni.h>
#include <errno.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <minizip/unzip.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_jalvarix_Unzip_MJUncompress_##name
#define J(f, ...) (*env)->f(env, __VA_ARGS__)
#define FLAG ((volatile int *)(long)J(GetLongField, thiz, id))
#define GET(s) J(GetStringUTFChars, s, NULL)
#define FREE(j, s) J(ReleaseStringUTFChars, j, s)

static jfieldID id;
static jmethodID method;

static void feedback(JNIEnv *env, jobject thiz, jint status, jint progress, const char *description)
{
	jstring s = J(NewStringUTF, description);

	J(CallVoidMethod, thiz, method, status, progress, s);
	J(DeleteLocalRef, s);
}

FN(void, init)(JNIEnv *env, jobject thiz)
{
	jclass c = J(GetObjectClass, thiz);

	id = J(GetFieldID, c, "NativeClassID", "J");
	method = J(GetMethodID, c, "CompressingFeedback", "(IILjava/lang/String;)V");
	J(SetLongField, thiz, id, (long)calloc(1, sizeof(int)));
}

FN(void, uninit)(JNIEnv *env, jobject thiz) { free((void *)FLAG); }
FN(void, uncompressCancel)(JNIEnv *env, jobject thiz) { *FLAG = 1; }

FN(jint, uncompressStart)(JNIEnv *env, jobject thiz, jstring jpkg, jstring jname, jstring japk, jstring jobb, jboolean willDel)
{
	const char *pkg = GET(jpkg), *apkName = GET(jname), *apkPath = GET(japk), *obbPath = GET(jobb), *err = "not a zip", *base;
	char name[1024], path[2048], buf[65536];
	unz_file_info info;
	long full = 0, cur = 0;
	int r, apk;
	FILE *out;
	unzFile zf = unzOpen(pkg);

	*FLAG = 0;
	mkdir(apkPath, 0777);
	mkdir(obbPath, 0777);
	if (zf) {
		for (r = unzGoToFirstFile(zf); r == UNZ_OK; r = unzGoToNextFile(zf), full += info.uncompressed_size)
			unzGetCurrentFileInfo(zf, &info, NULL, 0, NULL, 0, NULL, 0);
		for (err = NULL, r = unzGoToFirstFile(zf); r == UNZ_OK && !err; r = unzGoToNextFile(zf)) {
			unzGetCurrentFileInfo(zf, &info, name, sizeof(name), NULL, 0, NULL, 0);
			base = strrchr(name, '/') ? strrchr(name, '/') + 1 : name;
			if (!*base)
				continue;
			r = strlen(name);
			apk = r > 4 && !strcmp(name + r - 4, ".apk");
			snprintf(path, sizeof(path), "%s%s", apk ? apkPath : obbPath, apk ? apkName : base);
			if (unzOpenCurrentFile(zf) != UNZ_OK || !(out = fopen(path, "wb"))) {
				err = "cannot write";
				break;
			}
			while (!*FLAG && (r = unzReadCurrentFile(zf, buf, sizeof(buf))) > 0 && fwrite(buf, 1, r, out) == (size_t)r)
				feedback(env, thiz, cur += r, full, name);
			err = *FLAG ? "cancelled" : r < 0 ? "damaged" : r ? "cannot write" : NULL;
			if ((fclose(out) | unzCloseCurrentFile(zf)) && !err)
				err = "damaged";
		}
		unzClose(zf);
	}
	if (!err && willDel)
		remove(pkg);
	feedback(env, thiz, err ? -1 : 0, 0, err ? err : "done");
	FREE(jpkg, pkg);
	FREE(jname, apkName);
	FREE(japk, apkPath);
	FREE(jobb, obbPath);
	return err ? -1 : 0;
}

FN(jint, mvfile)(JNIEnv *env, jobject thiz, jstring jsrc, jstring jdst)
{
	const char *src = GET(jsrc), *dst = GET(jdst);
	int r = rename(src, dst) ? errno : 0;

	FREE(jsrc, src);
	FREE(jdst, dst);
	return r;
}
