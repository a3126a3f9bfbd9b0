package unnamed;

import java.util.Objects;

public final class Checks {
    private Checks() {
    }

    /**
     * Equality that takes null on either side.
     */
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
