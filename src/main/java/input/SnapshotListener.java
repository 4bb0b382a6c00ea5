package input;

/**
 * Implemented by an activity that shows a NumberInputDialog without a target fragment: the dialog
 * hands the entered number and its request code ("numbertextinput.requestcode") back here
 * (NumberTextInputListener is the dialog's name for it).
 */
public interface SnapshotListener extends NumberTextInputListener
{
}
