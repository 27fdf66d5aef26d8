package app.privacy;

/**
 * Answers of the consent dialog: one of the two is called after the dialog is dismissed.
 */
public interface PrivacyDialogListener {

    /**
     * The user accepted. onRefuse is the other possible answer.
     */
    void onAgree();

    void onRefuse();
}
