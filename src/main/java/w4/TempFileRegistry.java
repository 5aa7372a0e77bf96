package w4;

import java.util.ArrayList;
import java.util.List;

// Paths of the temporary files made while editing.
public class TempFileRegistry {
    public static List<String> tempFiles = new ArrayList<>();
}
