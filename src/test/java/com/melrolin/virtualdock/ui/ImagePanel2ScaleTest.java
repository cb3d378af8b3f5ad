package com.melrolin.virtualdock.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Scale mode 7 averages the handheld's pixels into the fitted display size.
 */
public class ImagePanel2ScaleTest {

    @Test
    public void mode7AveragesSourcePixels() {
        ImagePanel2 panel = new ImagePanel2();
        panel.onSize(4, 2);
        // each half of the 4 x 2 source becomes one pixel: its four pixels averaged per channel
        int r = 0xff0000, b = 0x0000ff;
        // Rows: r b b b / r r b b. The left half holds r, b, r, r: red 3 × 255 / 4 = 191 (0xbf),
        // blue 255 / 4 = 63 (0x3f). The averages round down.
        panel.setPixels(new int[] { r, b, b, b, r, r, b, b });
        panel.setScaleMode(7);
        panel.setSize(2, 1);
        BufferedImage out = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        Graphics g = out.getGraphics();
        panel.paint(g);
        // The mask drops the alpha byte.
        assertEquals(0xbf003f, out.getRGB(0, 0) & 0xffffff);
        assertEquals(b, out.getRGB(1, 0) & 0xffffff);
        // a square screen fitted to 2 x 2: the 2 x 1 buffer of the last paint is not reused
        panel.onSize(2, 2);
        panel.setPixels(new int[] { r, r, b, b });
        panel.setSize(2, 2);
        out = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        panel.paint(out.getGraphics());
        // Same size as the source: each pixel is copied as it is.
        assertEquals(r, out.getRGB(1, 0) & 0xffffff);
        assertEquals(b, out.getRGB(0, 1) & 0xffffff);
        panel.setScaleMode(1);
        g.dispose();
    }
}
