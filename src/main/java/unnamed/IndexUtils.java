package unnamed;

public final class IndexUtils {
    private IndexUtils() {
    }

    /**
     * Clamps start into 0..size; size itself means past the end.
     */
    public static int clampIndex(int start, int size) {
        return Math.max(0, Math.min(start, size));
    }
}
