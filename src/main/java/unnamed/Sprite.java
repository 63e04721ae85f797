package unnamed;

import javax.microedition.lcdui.Image;

/** An image cut into cells of one size, played in sequences of (cell, duration in ticks) pairs. */
public final class Sprite {

    Image image;
    int width;
    int height;
    byte[][] sequences;

    /** A sprite of width x height cells with one sequence that shows its first frames in turn. */
    public static Sprite create(Image image, int frames, short width, short height) {
        Sprite sprite = new Sprite();
        sprite.image = image;
        sprite.width = width;
        sprite.height = height;
        sprite.sequences = new byte[1][frames * 2];
        for (int i = 0; i < frames; i++) {
            sprite.sequences[0][i * 2] = (byte) i;
        }
        return sprite;
    }

    /** Field 0 is the cell of the sequence's index-th frame, field 1 its duration in ticks. */
    public int frameAt(int sequence, int index, int field) {
        return sequences[sequence][index * 2 + field];
    }

    public int frameCount(int sequence) {
        return sequences[sequence].length / 2;
    }
}
