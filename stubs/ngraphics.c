/*
 * Stand-in for the native renderer "ngraphics" that COpenGL2DActivity loads. The real renderer is
 * not rebuilt: this one keeps each texture (a .tex placeholder's one solid colour after its 28-byte
 * header, or its palette and runs where it carries a word, or the pixels given to loadTexARGB), paints each frame's draw records into a picture of the logical screen (nearest
 * pixel, alpha blended, scaled, rotation and mirror ignored) and writes the last frame as a PNG
 * when ngraphics.Screenshot.save asks. Nothing more.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int used;
    int w, h;          /* texture size */
    uint32_t colour;   /* solid colour, R in the low byte, when pixels is NULL */
    uint32_t *pixels;  /* w*h ints as loadTexARGB gives them, R in the low byte */
} Texture;

static Texture *textures = NULL;
static int texture_count = 0;
static int screen_w = 800, screen_h = 480;
static int surface_w = 800, surface_h = 480;
static uint32_t *frame = NULL;

static int new_texture(int w, int h, uint32_t colour, uint32_t *pixels) {
    textures = realloc(textures, sizeof(Texture) * (texture_count + 1));
    Texture *t = &textures[texture_count++];
    t->used = 1;
    t->w = w;
    t->h = h;
    t->colour = colour;
    t->pixels = pixels;
    return texture_count; /* ids start at 1: 0 stays "no texture" */
}

static Texture *texture(int id) {
    if (id < 1 || id > texture_count || !textures[id - 1].used) return NULL;
    return &textures[id - 1];
}

static int read_int(const uint8_t *p) {
    return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t)p[3] << 24);
}

JNIEXPORT void JNICALL Java_com_milerix_android_framework_COpenGL2DActivity_nativeInitGL(JNIEnv *env, jobject self, jint w, jint h) {
    screen_w = w;
    screen_h = h;
    free(frame);
    frame = calloc((size_t)w * h, sizeof(uint32_t));
}

JNIEXPORT void JNICALL Java_com_milerix_android_framework_COpenGL2DActivity_nativeResize(JNIEnv *env, jobject self, jint w, jint h) {
    surface_w = w;
    surface_h = h;
}

JNIEXPORT jint JNICALL Java_com_milerix_android_framework_COpenGL2DActivity_loadTex(JNIEnv *env, jobject self, jbyteArray dat) {
    jsize len = (*env)->GetArrayLength(env, dat);
    uint8_t head[32] = {0};
    (*env)->GetByteArrayRegion(env, dat, 0, len < 32 ? len : 32, (jbyte *)head);
    int w = read_int(head + 12), h = read_int(head + 16);
    int tw = read_int(head + 20), th = read_int(head + 24);
    uint32_t colour = len >= 32 ? (uint32_t)read_int(head + 28) : 0;
    uint32_t *pixels = NULL;
    if (len > 33 && w > 0 && h > 0 && w <= tw && h <= th) {
        /* a placeholder with a word: a palette (a count, then RGBA colours) and runs of
         * (16-bit count, palette index) over the w*h pixels, row by row */
        uint8_t *data = malloc(len);
        (*env)->GetByteArrayRegion(env, dat, 0, len, (jbyte *)data);
        int n = data[32], p = 33 + 4 * n, i = 0;
        pixels = calloc((size_t)tw * th, sizeof(uint32_t));
        while (p + 3 <= len && i < w * h) {
            int count = data[p] | (data[p + 1] << 8), index = data[p + 2];
            uint32_t c = 0;
            if (index < n) memcpy(&c, data + 33 + 4 * index, 4);
            for (p += 3; count-- > 0 && i < w * h; i++) pixels[(i / w) * tw + i % w] = c;
        }
        free(data);
    }
    return new_texture(tw, th, colour, pixels);
}

JNIEXPORT jint JNICALL Java_com_milerix_android_framework_COpenGL2DActivity_loadBmp(JNIEnv *env, jobject self, jbyteArray dat) {
    return new_texture(0, 0, 0, NULL);
}

JNIEXPORT jint JNICALL Java_com_milerix_android_framework_COpenGL2DActivity_loadTexARGB(JNIEnv *env, jobject self, jintArray dat, jint w, jint h) {
    uint32_t *pixels = malloc(sizeof(uint32_t) * w * h);
    (*env)->GetIntArrayRegion(env, dat, 0, w * h, (jint *)pixels);
    return new_texture(w, h, 0, pixels);
}

JNIEXPORT void JNICALL Java_com_milerix_android_framework_COpenGL2DActivity_deleteTex(JNIEnv *env, jobject self, jint id) {
    Texture *t = texture(id);
    if (t) {
        free(t->pixels);
        t->pixels = NULL;
        t->used = 0;
    }
}

static void blend(uint32_t *dst, uint32_t src, int alpha) {
    int a = (int)(src >> 24) * alpha / 255;
    uint32_t out = 0xff000000u;
    for (int shift = 0; shift < 24; shift += 8) {
        int s = (src >> shift) & 0xff, d = (*dst >> shift) & 0xff;
        out |= (uint32_t)((s * a + d * (255 - a)) / 255) << shift;
    }
    *dst = out;
}

/* A record: length, kind (0 simple, 1 extended), texture, texture size, position, size, source
 * offset; an extended one adds rotation, mirror, alpha and a 16.16 scale. */
static void draw_record(const jint *r) {
    Texture *t = texture(r[2]);
    if (!t || !frame) return;
    int x = r[5], y = r[6], w = r[7], h = r[8], ox = r[9], oy = r[10];
    int alpha = 255, scale = 65536;
    if (r[1] == 1) {
        alpha = r[13] < 0 ? 0 : (r[13] > 255 ? 255 : r[13]);
        scale = r[14] > 0 ? r[14] : 65536;
    }
    int dw = (int)((int64_t)w * scale >> 16), dh = (int)((int64_t)h * scale >> 16);
    for (int j = 0; j < dh; j++) {
        int py = y + j;
        if (py < 0 || py >= screen_h) continue;
        int sy = oy + (int)((int64_t)j * h / dh);
        for (int i = 0; i < dw; i++) {
            int px = x + i;
            if (px < 0 || px >= screen_w) continue;
            int sx = ox + (int)((int64_t)i * w / dw);
            uint32_t src;
            if (t->pixels) {
                if (sx < 0 || sy < 0 || sx >= t->w || sy >= t->h) continue;
                src = t->pixels[sy * t->w + sx];
            } else {
                src = t->colour;
            }
            blend(&frame[py * screen_w + px], src, alpha);
        }
    }
}

JNIEXPORT void JNICALL Java_com_milerix_android_framework_COpenGL2DActivity_nativeDraw(JNIEnv *env, jobject self, jintArray lst) {
    if (!frame) return;
    jsize len = (*env)->GetArrayLength(env, lst);
    jint *dat = (*env)->GetIntArrayElements(env, lst, NULL);
    for (int i = 0; i < screen_w * screen_h; i++) frame[i] = 0xff000000u;
    for (int i = 0; i + 11 <= len && dat[i] >= 11; i += dat[i]) draw_record(dat + i);
    (*env)->ReleaseIntArrayElements(env, lst, dat, JNI_ABORT);
}

/* PNG writing: stored (uncompressed) deflate blocks, so no zlib is needed. */
static uint32_t crc_table[256];

static uint32_t crc(uint32_t c, const uint8_t *p, size_t n) {
    if (!crc_table[1])
        for (uint32_t i = 0; i < 256; i++) {
            uint32_t v = i;
            for (int k = 0; k < 8; k++) v = v & 1 ? 0xedb88320u ^ (v >> 1) : v >> 1;
            crc_table[i] = v;
        }
    c ^= 0xffffffffu;
    while (n--) c = crc_table[(c ^ *p++) & 0xff] ^ (c >> 8);
    return c ^ 0xffffffffu;
}

static void put32(uint8_t *p, uint32_t v) {
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static void chunk(FILE *f, const char *type, const uint8_t *data, uint32_t n) {
    uint8_t b[4];
    put32(b, n);
    fwrite(b, 1, 4, f);
    uint32_t c = crc(0, (const uint8_t *)type, 4);
    c = crc(c, data, n);
    fwrite(type, 1, 4, f);
    fwrite(data, 1, n, f);
    put32(b, c);
    fwrite(b, 1, 4, f);
}

JNIEXPORT jboolean JNICALL Java_ngraphics_Screenshot_save(JNIEnv *env, jclass cls, jstring jpath) {
    if (!frame) return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!f) return JNI_FALSE;
    size_t row = (size_t)screen_w * 3 + 1, raw_len = row * screen_h;
    uint8_t *raw = malloc(raw_len);
    for (int y = 0; y < screen_h; y++) {
        uint8_t *p = raw + y * row;
        *p++ = 0;
        for (int x = 0; x < screen_w; x++) {
            uint32_t v = frame[y * screen_w + x];
            *p++ = v; *p++ = v >> 8; *p++ = v >> 16;
        }
    }
    size_t blocks = (raw_len + 65534) / 65535;
    uint8_t *z = malloc(raw_len + blocks * 5 + 6), *q = z;
    *q++ = 0x78; *q++ = 0x01;
    uint32_t a = 1, b = 0;
    for (size_t off = 0; off < raw_len; off += 65535) {
        size_t n = raw_len - off < 65535 ? raw_len - off : 65535;
        *q++ = off + n == raw_len;
        *q++ = n; *q++ = n >> 8; *q++ = ~n; *q++ = ~n >> 8;
        memcpy(q, raw + off, n);
        q += n;
    }
    for (size_t i = 0; i < raw_len; i++) {
        a = (a + raw[i]) % 65521;
        b = (b + a) % 65521;
    }
    put32(q, (b << 16) | a);
    q += 4;
    static const uint8_t sig[8] = {137, 80, 78, 71, 13, 10, 26, 10};
    fwrite(sig, 1, 8, f);
    uint8_t ihdr[13] = {0};
    put32(ihdr, screen_w);
    put32(ihdr + 4, screen_h);
    ihdr[8] = 8;
    ihdr[9] = 2;
    chunk(f, "IHDR", ihdr, 13);
    chunk(f, "IDAT", z, q - z);
    chunk(f, "IEND", NULL, 0);
    fclose(f);
    free(raw);
    free(z);
    return JNI_TRUE;
}
