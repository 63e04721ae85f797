// Stand-in for the Nokia UI API's DirectGraphics (no registry serves the Nokia UI API): only the
// member the game calls.
package com.nokia.mid.ui;

public interface DirectGraphics {

    /** Fills the convex polygon of n points (xs[i] + xOffset, ys[i] + yOffset) in the ARGB colour. */
    void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb);
}
