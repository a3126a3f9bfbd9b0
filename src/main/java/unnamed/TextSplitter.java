package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class TextSplitter {
    private TextSplitter() {
    }

    /**
     * The parts of text between the delimiters, empty parts kept: "1..2." gives [1, , 2, ].
     */
    public static List<String> split(String text, String delimiter) {
        return Arrays.asList(text.split(Pattern.quote(delimiter), -1));
    }
}
