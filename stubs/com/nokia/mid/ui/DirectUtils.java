// Stand-in for the Nokia UI API's DirectUtils (no registry serves the Nokia UI API): hands out a
// DirectGraphics that draws on the MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            // A convex polygon is drawn as a fan of triangles from its first point. MIDP has no
            // alpha, so the colour's alpha byte is dropped.
            public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
                g.setColor(argb & 0xFFFFFF);
                for (int i = 1; i + 1 < n; i++) {
                    g.fillTriangle(xs[0] + xOffset, ys[0] + yOffset, xs[i] + xOffset, ys[i] + yOffset,
                            xs[i + 1] + xOffset, ys[i + 1] + yOffset);
                }
            }
        };
    }
}
