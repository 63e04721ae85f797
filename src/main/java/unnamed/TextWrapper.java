package unnamed;

/** Wraps text into lines for the message boxes. */
public final class TextWrapper {

    // The widest line that fits on the 176-pixel screen with its margins
    private static final int MAX_WIDTH = 168;

    public static String[] wrap(String text, int width) {
        StringBuffer[] lines = GameUtil.splitText(text, Math.min(width, MAX_WIDTH));
        String[] out = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            out[i] = lines[i].toString();
        }
        return out;
    }
}
