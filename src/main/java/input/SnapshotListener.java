package input;

/**
 * Implemented by an activity that shows a NumberInputDialog without a target fragment: the dialog
 * hands the entered number and its request code ("numbertextinput.requestcode") back here.
 */
public interface SnapshotListener
{
    void onNumberEntered( int value, int requestCode );
}
