package app.checklist;

/**
 * One row of the note configuration list: a checkbox's label, extra info and type (0 plain,
 * 1 parent, 2 child), its checked state and NoteFile kind, and whether the row is selected.
 */
public final class CheckItem {
    public String name;
    public String extraInfo;
    public int type;
    public final boolean checked;
    public final int progress;
    public boolean selected;

    public CheckItem(String name, String extraInfo, int type, boolean checked, int progress,
                     boolean selected) {
        this.name = name;
        this.extraInfo = extraInfo;
        this.type = type;
        this.checked = checked;
        this.progress = progress;
        this.selected = selected;
    }
}
