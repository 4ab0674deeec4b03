/*
 * Plain mutable holder pairing a label with start and end positions.
 */
package app.checklist;

public final class LabelRange
{
    public String label;
    public int endPos;
    public int startPos;
}
