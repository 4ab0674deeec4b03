package app.checklist;

/*
    A phrase with an id, so that it can be dragged around in a list.
*/
public final class PhraseItem {
    public static int nextId = 0;

    public String text;
    public boolean timeTemplate;
    public final int id;

    public PhraseItem(final String initialText, final boolean isTime) {
        // Each new item takes the next value of the shared counter.
        id = PhraseItem.nextId++;
        text = initialText;
        timeTemplate = isTime;
    }
}
