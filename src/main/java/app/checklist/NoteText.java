package app.checklist;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class NoteText
{
    public static final int NONE;

    static {
        NONE = 0;
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        new SimpleDateFormat("HH:mm:ss", Locale.US);
    }

    // Line breaks are stored as __NL__ so the text fits on one line of the file.
    public static String encodeNewlines(String text)
    {
        // Null returns null. Text that already contains "__NL__" reads back as a line break.
        if (text == null)
            return null;
        return text.replace("\n", "__NL__");
    }

}
