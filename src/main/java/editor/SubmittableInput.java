package editor;

/**
 * An input that takes its value on Enter or the Done action (EditorActionListener, other kinds).
 */
public interface SubmittableInput
{
    void submit();
}
