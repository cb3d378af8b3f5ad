package com.melrolin.virtualdock.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Job 8: scale mode 7 averages the handheld's pixels into the fitted display size.
 */
public class ImagePanel2ScaleTest {

    @Test
    public void mode7AveragesSourcePixels() {
        ImagePanel2 panel = new ImagePanel2();
        panel.onSize(4, 2);
        // each half of the 4 x 2 source becomes one pixel: its four pixels averaged per channel
        int r = 0xff0000, b = 0x0000ff;
        panel.setPixels(new int[] { r, b, b, b, r, r, b, b });
        panel.setScaleMode(7);
        panel.setSize(2, 1);
        BufferedImage out = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        Graphics g = out.getGraphics();
        panel.paint(g);
        assertEquals(0xbf003f, out.getRGB(0, 0) & 0xffffff);
        assertEquals(b, out.getRGB(1, 0) & 0xffffff);
        panel.setScaleMode(1);
        g.dispose();
    }
}
