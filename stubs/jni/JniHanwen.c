/*
 * JniHanwen stand-in: a plain replacement of the app's native library (the page renderer of KnlRender and
 * PageObject, the device id and login check of KnlToken). Not a typesetter: it draws each character of a page as
 * a dark bar and answers selections from the character boxes. The blobs are this stand-in's own format, written
 * by the replacement server (stubs/server/replacement/PageBlobs.java); all numbers little-endian:
 *   description  u32 pageno, u32 n, n x u16 text (the page's slice of the book text, UTF-16 units),
 *                n x {u16 x, u16 y, u16 w, u16 h} box of each unit in page units; a line = a run of units with equal y
 *   frame        u32 width, u32 height (page units)
 *   mapping      u32 g, g x i32 glyph id, u32 s, s x i32 shared-stream id
 *   glyph/shstm  i32 id, 4 bytes tag "glyf"/"shst"
 * Page units map onto the bitmap inside the margins given to KnlRenderPage; PageObject coordinates are bitmap
 * pixels and text offsets are offsets in the page's text. Crop mode (mode bit 0x4000, DrawMoudle.CROP) cuts the
 * page's white margins: the page is scaled by the most that keeps the box around its characters inside that
 * area, from the box's top left corner; the crop block is the whole frame under the same mapping, so zones and
 * selections keep to the drawn characters in both modes.
 * KnlToken: hex = lowercase hex MD5 of UTF-8 bytes. GetPassMD5(p) = hex(p); GetUserCheck(l, m) = hex(l + ":" + m);
 * GetDeviceID(imei, type) = "%02x" of type + hex(imei).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <pthread.h>

typedef struct { int x0, y0, x1, y1; } Box;
typedef struct {
	int w, h, n, nl, fw, fh, ml, mt, cw, ch, ss, se, chg;
	unsigned bk;
	jchar *tx;
	Box *b;
	int *lb; /* first unit of each line, lb[nl] = n */
	Box crop;
} Page;

/* glyph (0) and shared-stream (1) blobs */
typedef struct Ent { struct Ent *nx; int t, id, len; unsigned char d[]; } Ent;
static Ent *cache;
static jobject source;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static int rd(const unsigned char *p, int o) { return p[o] | p[o + 1] << 8 | p[o + 2] << 16 | (unsigned)p[o + 3] << 24; }
static int rd16(const unsigned char *p, int o) { return p[o] | p[o + 1] << 8; }

static void cache_put(int t, int id, const jbyte *d, int len)
{
	Ent **pp = &cache, *e = malloc(sizeof(Ent) + len);
	e->t = t; e->id = id; e->len = len;
	memcpy(e->d, d, len);
	pthread_mutex_lock(&mu);
	while (*pp && !((*pp)->t == t && (*pp)->id == id))
		pp = &(*pp)->nx;
	if (*pp) { Ent *o = *pp; *pp = o->nx; free(o); }
	e->nx = cache; cache = e;
	pthread_mutex_unlock(&mu);
}

static int cache_has(int t, int id)
{
	Ent *e;
	pthread_mutex_lock(&mu);
	for (e = cache; e && !(e->t == t && e->id == id); e = e->nx);
	pthread_mutex_unlock(&mu);
	return e != NULL;
}

static unsigned char *bytes(JNIEnv *env, jbyteArray a, int *len)
{
	unsigned char *p;
	*len = a ? (*env)->GetArrayLength(env, a) : 0;
	p = malloc(*len + 1);
	if (*len) (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *)p);
	return p;
}

/* the ids of list k (0 glyph, 1 shared stream) of a mapping blob */
static jintArray map_list(JNIEnv *env, jbyteArray mapping, int k)
{
	int len, o = 0, c = 0, i;
	unsigned char *m = bytes(env, mapping, &len);
	jintArray r;
	for (i = 0; i <= k && o + 4 <= len; i++) {
		c = rd(m, o);
		if (c < 0 || c > (len - o - 4) / 4) c = (len - o - 4) / 4;
		o += 4 + (i < k ? c * 4 : 0);
	}
	if (i <= k) c = 0;
	r = (*env)->NewIntArray(env, c);
	for (i = 0; i < c; i++) {
		jint v = rd(m, o + i * 4);
		(*env)->SetIntArrayRegion(env, r, i, 1, &v);
	}
	free(m);
	return r;
}

JNIEXPORT void JNICALL Java_cn_mibetia_androidpad_KnlRender_KnlRenderInit(JNIEnv *env, jclass c, jobject knlData, jint minPixels, jint maxPixels)
{
	if (source) (*env)->DeleteGlobalRef(env, source);
	source = knlData ? (*env)->NewGlobalRef(env, knlData) : NULL;
}

JNIEXPORT void JNICALL Java_cn_mibetia_androidpad_KnlRender_KnlRenderClear(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&mu);
	while (cache) { Ent *e = cache; cache = e->nx; free(e); }
	pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_cn_mibetia_androidpad_KnlRender_KnlCacheInject(JNIEnv *env, jclass c, jint type, jint id, jbyteArray data)
{
	int len;
	unsigned char *d = bytes(env, data, &len);
	if (data) cache_put(type, id, (jbyte *)d, len);
	free(d);
}

JNIEXPORT jintArray JNICALL Java_cn_mibetia_androidpad_KnlRender_GetPageMapGlyphList(JNIEnv *env, jclass c, jbyteArray mapping)
{
	return map_list(env, mapping, 0);
}

JNIEXPORT jintArray JNICALL Java_cn_mibetia_androidpad_KnlRender_GetPageMapShstmList(JNIEnv *env, jclass c, jbyteArray mapping)
{
	return map_list(env, mapping, 1);
}

/* asks the data source for each blob of the mapping that is not cached yet */
static void fetch(JNIEnv *env, jclass c, jbyteArray mapping)
{
	int t, i;
	jmethodID get;
	if (!source) return;
	get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, source), "GetData", "(II)[B");
	for (t = 0; t < 2; t++) {
		jintArray ids = map_list(env, mapping, t);
		int n = (*env)->GetArrayLength(env, ids);
		for (i = 0; i < n; i++) {
			jint id;
			jbyteArray d;
			(*env)->GetIntArrayRegion(env, ids, i, 1, &id);
			if (cache_has(t, id)) continue;
			d = (*env)->CallObjectMethod(env, source, get, t, id);
			if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); d = NULL; }
			if (d) Java_cn_mibetia_androidpad_KnlRender_KnlCacheInject(env, c, t, id, d);
		}
	}
}

static int ink(jchar ch) { return ch > ' ' && ch != 0x3000; }

/* draws page area s (bitmap pixels of the page) into an ow x oh bitmap of the given config */
static jobject draw(JNIEnv *env, Page *p, Box s, int ow, int oh, jobject config, unsigned bk)
{
	jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
	jobject bm;
	jintArray arr;
	int *px, i, x, y, sw = s.x1 - s.x0, sh = s.y1 - s.y0;
	if (ow <= 0 || oh <= 0 || sw <= 0 || sh <= 0) return NULL;
	px = malloc((size_t)ow * oh * sizeof(int));
	for (i = 0; i < ow * oh; i++) px[i] = (int)(bk | 0xff000000u);
	for (i = 0; i < p->n; i++) {
		Box b = p->b[i];
		int dx = (b.x1 - b.x0) / 8, x0, x1, y0, y1;
		if (!ink(p->tx[i])) continue;
		x0 = (int)((long long)(b.x0 + dx - s.x0) * ow / sw); x1 = (int)((long long)(b.x1 - dx - s.x0) * ow / sw);
		y0 = (int)((long long)(b.y0 - s.y0) * oh / sh); y1 = (int)((long long)(b.y1 - s.y0) * oh / sh);
		if (x1 <= x0) x1 = x0 + 1;
		if (y1 <= y0) y1 = y0 + 1;
		for (y = y0 < 0 ? 0 : y0; y < y1 && y < oh; y++)
			for (x = x0 < 0 ? 0 : x0; x < x1 && x < ow; x++)
				px[y * ow + x] = (int)0xff404040;
	}
	bm = (*env)->CallStaticObjectMethod(env, bc, (*env)->GetStaticMethodID(env, bc, "createBitmap",
			"(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), ow, oh, config);
	if (bm) {
		arr = (*env)->NewIntArray(env, ow * oh);
		(*env)->SetIntArrayRegion(env, arr, 0, ow * oh, px);
		(*env)->CallVoidMethod(env, bm, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"), arr, 0, ow, 0, 0, ow, oh);
		(*env)->DeleteLocalRef(env, arr);
	}
	free(px);
	return bm;
}

JNIEXPORT jobject JNICALL Java_cn_mibetia_androidpad_KnlRender_KnlRenderPage(JNIEnv *env, jclass c, jbyteArray desc, jbyteArray frame,
		jbyteArray mapping, jint w, jint h, jint ml, jint mr, jint mt, jint mb, jint mode, jint bkcolor)
{
	int dl, fl, i, vis = 0, sx = 0, sy = 0;
	long long kx, ky, dx, dy, fn = 1, fd = 1; /* page units scale by kx / dx, ky / dy; crop mode by fn / fd more */
	unsigned char *d = bytes(env, desc, &dl), *f = bytes(env, frame, &fl);
	Page *p = calloc(1, sizeof(Page));
	jclass pc;
	fetch(env, c, mapping);
	p->w = w; p->h = h; p->bk = (unsigned)bkcolor; p->ss = p->se = -1;
	p->fw = fl >= 8 ? rd(f, 0) : w; p->fh = fl >= 8 ? rd(f, 4) : h;
	if (p->fw <= 0) p->fw = 1;
	if (p->fh <= 0) p->fh = 1;
	p->ml = ml; p->mt = mt; p->cw = w - ml - mr; p->ch = h - mt - mb;
	if (p->cw < 1) { p->ml = 0; p->cw = w > 0 ? w : 1; }
	if (p->ch < 1) { p->mt = 0; p->ch = h > 0 ? h : 1; }
	p->n = dl >= 8 ? rd(d, 4) : 0;
	if (p->n < 0 || p->n > (dl - 8) / 10) p->n = dl >= 8 ? (dl - 8) / 10 : 0;
	if (mode & 0x4000) {
		int x0 = p->fw, y0 = p->fh, x1 = 0, y1 = 0;
		for (i = 0; i < p->n; i++) {
			int o = 8 + p->n * 2 + i * 8, x = rd16(d, o), y = rd16(d, o + 2);
			if (!ink(rd16(d, 8 + i * 2))) continue;
			if (x < x0) x0 = x;
			if (y < y0) y0 = y;
			if (x + rd16(d, o + 4) > x1) x1 = x + rd16(d, o + 4);
			if (y + rd16(d, o + 6) > y1) y1 = y + rd16(d, o + 6);
		}
		if (x1 > x0 && y1 > y0) {
			sx = x0; sy = y0;
			if ((long long)p->fw * (y1 - y0) <= (long long)p->fh * (x1 - x0)) { fn = p->fw; fd = x1 - x0; }
			else { fn = p->fh; fd = y1 - y0; }
		}
	}
	kx = p->cw * fn; dx = p->fw * fd; ky = p->ch * fn; dy = p->fh * fd;
	p->crop = (Box){ p->ml - (int)(sx * kx / dx), p->mt - (int)(sy * ky / dy),
		p->ml + (int)((p->fw - sx) * kx / dx), p->mt + (int)((p->fh - sy) * ky / dy) };
	p->tx = malloc((p->n + 1) * sizeof(jchar));
	p->b = malloc((p->n + 1) * sizeof(Box));
	p->lb = malloc((p->n + 1) * sizeof(int));
	for (i = 0; i < p->n; i++) {
		int o = 8 + p->n * 2 + i * 8, x = rd16(d, o), y = rd16(d, o + 2);
		p->tx[i] = rd16(d, 8 + i * 2);
		p->b[i].x0 = p->ml + (int)((x - sx) * kx / dx);
		p->b[i].x1 = p->ml + (int)((x + rd16(d, o + 4) - sx) * kx / dx);
		p->b[i].y0 = p->mt + (int)((y - sy) * ky / dy);
		p->b[i].y1 = p->mt + (int)((y + rd16(d, o + 6) - sy) * ky / dy);
		if (i == 0 || y != rd16(d, o - 6)) p->lb[p->nl++] = i;
		vis |= ink(p->tx[i]);
	}
	p->lb[p->nl] = p->n;
	free(d); free(f);
	pc = (*env)->FindClass(env, "cn/mibetia/androidpad/PageObject");
	return (*env)->NewObject(env, pc, (*env)->GetMethodID(env, pc, "<init>", "(JZZIIIIIIIIIIIII)V"), (jlong)(intptr_t)p,
			(jboolean)!vis, JNI_FALSE, p->n, 0, 0, w, h, 0, 0, w, h, p->crop.x0, p->crop.y0, p->crop.x1, p->crop.y1);
}

static Page *page(JNIEnv *env, jobject po)
{
	if (!po) return NULL;
	return (Page *)(intptr_t)(*env)->GetLongField(env, po, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, po), "m_PageObj", "J"));
}

JNIEXPORT jobject JNICALL Java_cn_mibetia_androidpad_KnlRender_KnlRenderBlock(JNIEnv *env, jclass c, jobject config, jbyteArray frame,
		jbyteArray mapping, jobject po, jobject block, jint w, jint h, jint mode, jint bkcolor)
{
	Page *p = page(env, po);
	jclass bc;
	Box s;
	if (!p || !block) return NULL;
	bc = (*env)->FindClass(env, "cn/mibetia/androidpad/PageBlock");
	s.x0 = (*env)->GetIntField(env, block, (*env)->GetFieldID(env, bc, "x0", "I"));
	s.y0 = (*env)->GetIntField(env, block, (*env)->GetFieldID(env, bc, "y0", "I"));
	s.x1 = (*env)->GetIntField(env, block, (*env)->GetFieldID(env, bc, "x1", "I"));
	s.y1 = (*env)->GetIntField(env, block, (*env)->GetFieldID(env, bc, "y1", "I"));
	return draw(env, p, s, w, h, config, (unsigned)bkcolor);
}

JNIEXPORT jobject JNICALL Java_cn_mibetia_androidpad_PageObject_GetPageBmp(JNIEnv *env, jobject po, jobject config)
{
	Page *p = page(env, po);
	return p ? draw(env, p, (Box){ 0, 0, p->w, p->h }, p->w, p->h, config, p->bk) : NULL;
}

JNIEXPORT void JNICALL Java_cn_mibetia_androidpad_PageObject_DestroyObj(JNIEnv *env, jobject po)
{
	Page *p = page(env, po);
	if (!p) return;
	free(p->tx); free(p->b); free(p->lb); free(p);
}

/* blocks as a PageBlock[]: line blocks (mode 0, base = bottom) or plain blocks of type t */
static jobjectArray blocks(JNIEnv *env, Box *r, int k, int t)
{
	jclass lc = (*env)->FindClass(env, t ? "cn/mibetia/androidpad/PageBlock" : "cn/mibetia/androidpad/PageBlockLine");
	jmethodID ct = (*env)->GetMethodID(env, lc, "<init>", t ? "(IIIII)V" : "(IIIIII)V");
	jobjectArray a = (*env)->NewObjectArray(env, k, (*env)->FindClass(env, "cn/mibetia/androidpad/PageBlock"), NULL);
	int i;
	for (i = 0; i < k; i++) {
		jobject o = t ? (*env)->NewObject(env, lc, ct, t, r[i].x0, r[i].y0, r[i].x1, r[i].y1)
			: (*env)->NewObject(env, lc, ct, r[i].x0, r[i].y0, r[i].x1, r[i].y1, 0, r[i].y1);
		(*env)->SetObjectArrayElement(env, a, i, o);
		(*env)->DeleteLocalRef(env, o);
	}
	return a;
}

/* one block per line for units [s, e) */
static jobjectArray range(JNIEnv *env, Page *p, int s, int e)
{
	Box *r = malloc((p->nl + 1) * sizeof(Box));
	int l, k = 0;
	jobjectArray a;
	for (l = 0; l < p->nl; l++) {
		int a0 = p->lb[l] > s ? p->lb[l] : s, a1 = p->lb[l + 1] < e ? p->lb[l + 1] : e, i;
		if (a0 >= a1) continue;
		r[k] = (Box){ p->b[a0].x0, p->b[a0].y0, p->b[a1 - 1].x1, p->b[a0].y1 };
		for (i = p->lb[l]; i < p->lb[l + 1]; i++)
			if (p->b[i].y1 > r[k].y1) r[k].y1 = p->b[i].y1;
		if (r[k].x1 > r[k].x0) k++;
	}
	a = blocks(env, r, k, 0);
	free(r);
	return a;
}

static jobjectArray selection(JNIEnv *env, Page *p)
{
	return p->ss < 0 ? blocks(env, NULL, 0, 0) : range(env, p, p->ss, p->se);
}

/* caret (unit boundary) nearest to a point: on the nearest line, before the first unit whose centre is right of x */
static int caret(Page *p, int x, int y)
{
	int l, best = 0, bd = -1, i;
	for (l = 0; l < p->nl; l++) {
		Box b = p->b[p->lb[l]];
		int dd = y < b.y0 ? b.y0 - y : y >= b.y1 ? y - b.y1 + 1 : 0;
		if (bd < 0 || dd < bd) { bd = dd; best = l; }
	}
	for (i = p->lb[best]; i < p->lb[best + 1] && (p->b[i].x0 + p->b[i].x1) / 2 < x; i++);
	return i;
}

JNIEXPORT jobjectArray JNICALL Java_cn_mibetia_androidpad_PageObject_GlyphSelect(JNIEnv *env, jobject po, jint px, jint py, jint plog, jfloat pdis)
{
	Page *p = page(env, po);
	int i, best = -1, bd = 0;
	for (i = 0; i < p->n; i++) {
		Box b = p->b[i];
		int dx = px < b.x0 ? b.x0 - px : px > b.x1 ? px - b.x1 : 0, dy = py < b.y0 ? b.y0 - py : py > b.y1 ? py - b.y1 : 0;
		if (ink(p->tx[i]) && (best < 0 || dx + dy < bd)) { best = i; bd = dx + dy; }
	}
	if (best >= 0 && bd <= plog + pdis * p->w) {
		p->chg |= p->ss != best || p->se != best + 1;
		p->ss = best; p->se = best + 1;
	} else {
		p->chg |= p->ss >= 0;
		p->ss = p->se = -1;
	}
	return selection(env, p);
}

JNIEXPORT jobjectArray JNICALL Java_cn_mibetia_androidpad_PageObject_LineSelect(JNIEnv *env, jobject po, jint px0, jint py0, jint px1, jint py1, jboolean disjoint)
{
	Page *p = page(env, po);
	int a, b, s, e;
	if (p->n == 0) return selection(env, p);
	a = caret(p, px0, py0); b = caret(p, px1, py1); s = a < b ? a : b; e = a < b ? b : a;
	if (s == e) { if (e < p->n) e++; else s--; }
	p->chg |= p->ss != s || p->se != e;
	p->ss = s; p->se = e;
	return selection(env, p);
}

JNIEXPORT jboolean JNICALL Java_cn_mibetia_androidpad_PageObject_SelectChanged(JNIEnv *env, jobject po)
{
	Page *p = page(env, po);
	jboolean r = p->chg != 0;
	p->chg = 0;
	return r;
}

JNIEXPORT jboolean JNICALL Java_cn_mibetia_androidpad_PageObject_GetTextScope(JNIEnv *env, jobject po, jintArray pos)
{
	Page *p = page(env, po);
	jint v[2];
	if (p->ss < 0) return JNI_FALSE;
	v[0] = p->ss; v[1] = p->se - p->ss;
	(*env)->SetIntArrayRegion(env, pos, 0, 2, v);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cn_mibetia_androidpad_PageObject_GetSelectPoint(JNIEnv *env, jobject po, jintArray pos)
{
	Page *p = page(env, po);
	jint v[4];
	if (p->ss < 0) return JNI_FALSE;
	v[0] = p->b[p->ss].x0; v[1] = p->b[p->ss].y0; v[2] = p->b[p->se - 1].x1; v[3] = p->b[p->se - 1].y1;
	(*env)->SetIntArrayRegion(env, pos, 0, 4, v);
	return JNI_TRUE;
}

JNIEXPORT jobjectArray JNICALL Java_cn_mibetia_androidpad_PageObject_BlockCheck(JNIEnv *env, jobject po, jint px, jint py)
{
	Page *p = page(env, po);
	int i;
	for (i = 0; i < p->n; i++)
		if (px >= p->b[i].x0 && px < p->b[i].x1 && py >= p->b[i].y0 && py < p->b[i].y1)
			return blocks(env, &p->b[i], 1, 2);
	return blocks(env, NULL, 0, 2);
}

/* Highlight(start, len): line blocks of units [start, start+len); the part past the page end goes to m_RemainNum */
JNIEXPORT jobjectArray JNICALL Java_cn_mibetia_androidpad_PageObject_Highlight(JNIEnv *env, jobject po, jint start, jint len)
{
	Page *p = page(env, po);
	long long e = (long long)start + len;
	(*env)->SetIntField(env, po, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, po), "m_RemainNum", "I"), e > p->n ? (jint)(e - p->n) : 0);
	return range(env, p, start < 0 ? 0 : start, e > p->n ? p->n : (int)e);
}

/* page units -> bitmap pixels, and back */
JNIEXPORT jintArray JNICALL Java_cn_mibetia_androidpad_PageObject_Transfer(JNIEnv *env, jobject po, jfloat px, jfloat py)
{
	Page *p = page(env, po);
	jint v[2] = { p->ml + (jint)(px * p->cw / p->fw), p->mt + (jint)(py * p->ch / p->fh) };
	jintArray r = (*env)->NewIntArray(env, 2);
	(*env)->SetIntArrayRegion(env, r, 0, 2, v);
	return r;
}

JNIEXPORT jfloatArray JNICALL Java_cn_mibetia_androidpad_PageObject_Inverse(JNIEnv *env, jobject po, jint px, jint py)
{
	Page *p = page(env, po);
	jfloat v[2] = { (jfloat)(px - p->ml) * p->fw / p->cw, (jfloat)(py - p->mt) * p->fh / p->ch };
	jfloatArray r = (*env)->NewFloatArray(env, 2);
	(*env)->SetFloatArrayRegion(env, r, 0, 2, v);
	return r;
}

/* magnifier: one width x height screen of the source enlarged by scale from (x0, y0), source columns up to x1 */
JNIEXPORT jintArray JNICALL Java_cn_mibetia_androidpad_ImgHelper_toFangdajing(JNIEnv *env, jclass c, jintArray src, jint width, jint height,
		jint x0, jint y0, jint x1, jfloat scale)
{
	jint *s = (*env)->GetIntArrayElements(env, src, NULL), *d = malloc((size_t)width * height * sizeof(jint));
	jintArray r = (*env)->NewIntArray(env, width * height);
	int x, y;
	if (scale <= 0) scale = 1;
	for (y = 0; y < height; y++)
		for (x = 0; x < width; x++) {
			int sx = x0 + (int)(x / scale), sy = y0 + (int)(y / scale);
			if (sx > x1) sx = x1;
			sx = sx < 0 ? 0 : sx >= width ? width - 1 : sx;
			sy = sy < 0 ? 0 : sy >= height ? height - 1 : sy;
			d[y * width + x] = s[sy * width + sx];
		}
	(*env)->ReleaseIntArrayElements(env, src, s, JNI_ABORT);
	(*env)->SetIntArrayRegion(env, r, 0, width * height, d);
	free(d);
	return r;
}

/* MD5 (RFC 1321) */
static const unsigned K[64] = {
	0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
	0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
	0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
	0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
	0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
	0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
	0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
	0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391 };
static const int S[4][4] = { { 7, 12, 17, 22 }, { 5, 9, 14, 20 }, { 4, 11, 16, 23 }, { 6, 10, 15, 21 } };

static void md5hex(const unsigned char *m, size_t n, char *out)
{
	unsigned h[4] = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 }, w[16];
	size_t tot = (n + 8) / 64 * 64 + 64, o;
	unsigned char *b = calloc(tot, 1);
	int i;
	memcpy(b, m, n);
	b[n] = 0x80;
	for (i = 0; i < 8; i++) b[tot - 8 + i] = (unsigned char)((unsigned long long)n * 8 >> 8 * i);
	for (o = 0; o < tot; o += 64) {
		unsigned a = h[0], bb = h[1], c = h[2], d = h[3], f, t;
		for (i = 0; i < 16; i++) w[i] = (unsigned)rd(b, (int)o + i * 4);
		for (i = 0; i < 64; i++) {
			int g;
			if (i < 16) { f = (bb & c) | (~bb & d); g = i; }
			else if (i < 32) { f = (d & bb) | (~d & c); g = (5 * i + 1) % 16; }
			else if (i < 48) { f = bb ^ c ^ d; g = (3 * i + 5) % 16; }
			else { f = c ^ (bb | ~d); g = 7 * i % 16; }
			t = a + f + K[i] + w[g];
			a = d; d = c; c = bb;
			bb += t << S[i / 16][i % 4] | t >> (32 - S[i / 16][i % 4]);
		}
		h[0] += a; h[1] += bb; h[2] += c; h[3] += d;
	}
	for (i = 0; i < 16; i++) sprintf(out + i * 2, "%02x", h[i / 4] >> 8 * (i % 4) & 0xff);
	free(b);
}

/* UTF-8 bytes of s (null gives none) appended to buf at *len */
static unsigned char *utf8(JNIEnv *env, jstring s, unsigned char *buf, int *len)
{
	jclass sc = (*env)->FindClass(env, "java/lang/String");
	jbyteArray a;
	int n;
	if (!s) return buf;
	a = (*env)->CallObjectMethod(env, s, (*env)->GetMethodID(env, sc, "getBytes", "(Ljava/lang/String;)[B"), (*env)->NewStringUTF(env, "UTF-8"));
	n = (*env)->GetArrayLength(env, a);
	buf = realloc(buf, *len + n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)buf + *len);
	*len += n;
	return buf;
}

static jstring hex(JNIEnv *env, const char *prefix, unsigned char *buf, int len)
{
	char out[64];
	strcpy(out, prefix);
	md5hex(buf, len, out + strlen(prefix));
	free(buf);
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_cn_mibetia_androidpad_KnlToken_GetPassMD5(JNIEnv *env, jclass c, jstring pass)
{
	int len = 0;
	unsigned char *b = utf8(env, pass, malloc(1), &len);
	return hex(env, "", b, len);
}

JNIEXPORT jstring JNICALL Java_cn_mibetia_androidpad_KnlToken_GetUserCheck(JNIEnv *env, jclass c, jstring loginname, jstring passmd5)
{
	int len = 0;
	unsigned char *b = utf8(env, loginname, malloc(1), &len);
	b[len++] = ':';
	b = utf8(env, passmd5, b, &len);
	return hex(env, "", b, len);
}

JNIEXPORT jstring JNICALL Java_cn_mibetia_androidpad_KnlToken_GetDeviceID(JNIEnv *env, jclass c, jstring imei, jint type)
{
	int len = 0;
	char pre[16];
	unsigned char *b = utf8(env, imei, malloc(1), &len);
	sprintf(pre, "%02x", (unsigned)type & 0xff);
	return hex(env, pre, b, len);
}
