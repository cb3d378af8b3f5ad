package com.melrolin.imaging;

/**
 * A block of ARGB pixels stored row by row.
 */
public class PixelBuffer {

    public final int[] pixels;
    public final int width;
    public final int height;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        // Pixel (px, py) is at pixels[py * width + px].
        this.pixels = new int[width * height];
    }

    /**
     * Scales the whole source into the rectangle x, y, w, h of this buffer by area averaging:
     * each target pixel gets the mean of the source pixels it covers, per channel. The rectangle
     * is clipped to this buffer; pixels outside it are left as they are.
     */
    public final void scaleFrom(PixelBuffer src, int x, int y, int w, int h) {
        if (w < 1 || h < 1 || src.width < 1 || src.height < 1)
            return;
        // Starting at -y skips target rows above the buffer; the loop stops at h or at this
        // buffer's bottom edge.
        for (int ty = Math.max(0, -y); ty < h && y + ty < height; ty++) {
            // Source rows covered by target row ty: [sy0, sy1), at least one row.
            int sy0 = (int) ((long) ty * src.height / h);
            // The long math keeps ty * src.height from overflowing. With a source 3 rows high and
            // h 2, row 0 takes [0, 1) and row 1 takes [1, 3). When enlarging, the max keeps at
            // least one row, so n is never 0.
            int sy1 = Math.max(sy0 + 1, (int) ((long) (ty + 1) * src.height / h));
            for (int tx = Math.max(0, -x); tx < w && x + tx < width; tx++) {
                int sx0 = (int) ((long) tx * src.width / w);
                int sx1 = Math.max(sx0 + 1, (int) ((long) (tx + 1) * src.width / w));
                long a = 0, r = 0, g = 0, b = 0;
                for (int sy = sy0; sy < sy1; sy++) {
                    int row = sy * src.width;
                    for (int sx = sx0; sx < sx1; sx++) {
                        int p = src.pixels[row + sx];
                        a += (p >>> 24) & 0xff;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                    }
                }
                int n = (sy1 - sy0) * (sx1 - sx0);
                // Each channel's average is truncated, and n is at least 1. The channels are
                // packed back as A, R, G, B from the top byte down.
                pixels[(y + ty) * width + x + tx] = (int) (a / n) << 24 | (int) (r / n) << 16
                        | (int) (g / n) << 8 | (int) (b / n);
            }
        }
    }
}
