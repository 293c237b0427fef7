package com.obreto.conversion.diy.util.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.doris.media.picker.model.MediaModel;
import com.obreto.conversion.diy.App;
import com.obreto.conversion.diy.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Writes frames as an animated GIF (looping forever) in the Pictures folder. Each frame is fitted,
 * keeping its ratio, into a width x height canvas filled with the background colour, the overlay is
 * drawn on top, and the result is stored with its own 256-colour palette and LZW compression.
 */
public class GifExporter {

    /**
     * @return the GIF's path, or null when a frame cannot be read or the file cannot be written
     */
    public static String createGif(List<MediaModel> frames, Bitmap overlay, int delayMs,
                                   int backgroundColor, int width, int height) {
        File file = new File(App.getContext().getImgPath(), FileUtils.generateDefaultFileName() + ".gif");
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            writeHeader(out, width, height);
            Bitmap frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frameBitmap);
            int[] pixels = new int[width * height];
            for (MediaModel frame : frames) {
                Bitmap bitmap = decode(frame.getPath(), width, height);
                if (bitmap == null) {
                    throw new IOException("cannot read " + frame.getPath());
                }
                canvas.drawColor(backgroundColor);
                float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                float w = bitmap.getWidth() * scale;
                float h = bitmap.getHeight() * scale;
                canvas.drawBitmap(bitmap, null,
                        new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null);
                if (overlay != null) {
                    canvas.drawBitmap(overlay, null, new Rect(0, 0, width, height), null);
                }
                frameBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                writeFrame(out, pixels, width, height, delayMs);
            }
            out.write(0x3B);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    /** Decodes the picture at no less than the canvas size, sampled down when it is much larger. */
    private static Bitmap decode(String path, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        // no global colour table, background index 0, no aspect ratio
        out.write(new byte[]{0, 0, 0});
        // NETSCAPE2.0 application extension: loop forever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    private static void writeFrame(OutputStream out, int[] pixels, int width, int height, int delayMs)
            throws IOException {
        // Palette: the 256 most used colours at 5 bits per channel, each the mean of its pixels.
        int[] count = new int[1 << 15];
        long[] sumR = new long[1 << 15];
        long[] sumG = new long[1 << 15];
        long[] sumB = new long[1 << 15];
        for (int p : pixels) {
            int key = key(p);
            count[key]++;
            sumR[key] += (p >> 16) & 0xFF;
            sumG[key] += (p >> 8) & 0xFF;
            sumB[key] += p & 0xFF;
        }
        Integer[] keys = new Integer[1 << 15];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = i;
        }
        Arrays.sort(keys, (a, b) -> Integer.compare(count[b], count[a]));
        int[] palette = new int[256];
        int size = 0;
        while (size < 256 && count[keys[size]] > 0) {
            int k = keys[size];
            palette[size] = (int) (sumR[k] / count[k]) << 16 | (int) (sumG[k] / count[k]) << 8 | (int) (sumB[k] / count[k]);
            size++;
        }
        // Every colour bucket in use goes to its nearest palette entry.
        int[] map = new int[1 << 15];
        for (int k = 0; k < map.length; k++) {
            if (count[k] == 0) {
                continue;
            }
            int r = (k >> 10) << 3 | 4;
            int g = ((k >> 5) & 0x1F) << 3 | 4;
            int b = (k & 0x1F) << 3 | 4;
            int best = 0;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < size; i++) {
                int dr = ((palette[i] >> 16) & 0xFF) - r;
                int dg = ((palette[i] >> 8) & 0xFF) - g;
                int db = (palette[i] & 0xFF) - b;
                int distance = dr * dr + dg * dg + db * db;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
            map[k] = best;
        }
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            indices[i] = (byte) map[key(pixels[i])];
        }

        // Graphic control extension: the frame's delay in hundredths of a second.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(out, Math.round(delayMs / 10f));
        out.write(new byte[]{0, 0});
        // Image descriptor with a local colour table of 256 entries.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x87);
        for (int c : palette) {
            out.write((c >> 16) & 0xFF);
            out.write((c >> 8) & 0xFF);
            out.write(c & 0xFF);
        }
        writeLzw(out, indices);
    }

    private static int key(int p) {
        return ((p >> 19) & 0x1F) << 10 | ((p >> 11) & 0x1F) << 5 | ((p >> 3) & 0x1F);
    }

    /** LZW with a minimum code size of 8, variable codes up to 12 bits, in 255-byte sub-blocks. */
    private static void writeLzw(OutputStream out, byte[] indices) throws IOException {
        final int clear = 256;
        final int end = 257;
        out.write(8);
        BitWriter bits = new BitWriter(out);
        // child[prefix * 256 + byte] = code of that string, 0 = not yet in the table
        int[] child = new int[4096 * 256];
        int[] used = new int[4096];
        int usedCount = 0;
        int codeSize = 9;
        int next = 258;
        bits.write(clear, codeSize);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xFF;
            int key = prefix * 256 + c;
            if (child[key] != 0) {
                prefix = child[key];
                continue;
            }
            bits.write(prefix, codeSize);
            if (next < 4096) {
                child[key] = next++;
                used[usedCount++] = key;
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                bits.write(clear, codeSize);
                for (int j = 0; j < usedCount; j++) {
                    child[used[j]] = 0;
                }
                usedCount = 0;
                next = 258;
                codeSize = 9;
            }
            prefix = c;
        }
        bits.write(prefix, codeSize);
        // The decoder adds one more entry on reading that code, and may widen before the end code.
        if (next == (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        bits.write(end, codeSize);
        bits.finish();
        out.write(0);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /** Packs codes least significant bit first into data sub-blocks of up to 255 bytes. */
    private static class BitWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockSize;
        private int buffer;
        private int bufferBits;

        BitWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            buffer |= code << bufferBits;
            bufferBits += size;
            while (bufferBits >= 8) {
                put(buffer & 0xFF);
                buffer >>>= 8;
                bufferBits -= 8;
            }
        }

        void finish() throws IOException {
            if (bufferBits > 0) {
                put(buffer & 0xFF);
            }
            if (blockSize > 0) {
                out.write(blockSize);
                out.write(block, 0, blockSize);
            }
        }

        private void put(int b) throws IOException {
            block[blockSize++] = (byte) b;
            if (blockSize == 255) {
                out.write(255);
                out.write(block, 0, 255);
                blockSize = 0;
            }
        }
    }
}
