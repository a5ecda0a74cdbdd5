package app.board;

/**
 * Receives taps from DialogPanel. option is 0 to 2, or -1 for the close button.
 */
public interface DialogListener {

    void onOptionSelected(int option);

    void onCancel();

    void onConfirm();
}
