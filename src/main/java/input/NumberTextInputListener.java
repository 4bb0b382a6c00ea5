package input;

/**
 * What NumberInputDialog hands a number to when it has no target fragment: the host activity.
 */
public interface NumberTextInputListener
{
    void onNumberEntered( int value, int requestCode );
}
