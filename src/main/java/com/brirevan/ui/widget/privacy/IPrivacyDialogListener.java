package com.brirevan.ui.widget.privacy;

/**
 * Answers of the privacy dialog, and the H5 domain its privacy text is opened on.
 */
public interface IPrivacyDialogListener {

    /**
     * The user allowed.
     */
    void allow();

    /**
     * The user refused.
     */
    void refuse();

    /**
     * @return the H5 domain that the privacy address is built on
     */
    String getH5Domain();
}
