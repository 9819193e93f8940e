package ch.datatrans.payment.api.tokenization;

/**
 * Options for the tokenization.
 */
public final class MiteFenOptions {
    // The language to display
    public String language;
    // Whether the testing environment is used
    public boolean testing;
    // Prevents the display of critical error dialogs
    public boolean suppressCriticalErrorDialog;
    // Whether certificate pinning is used
    public boolean useCertificatePinning;

    /**
     * No defaults are assigned, so language stays null and every flag false until set; the public
     * fields and these accessors read and write the same state.
     */
    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String str) {
        this.language = str;
    }

    public final boolean isTesting() {
        return testing;
    }

    public final void setTesting(boolean z) {
        this.testing = z;
    }

    public final boolean getSuppressCriticalErrorDialog() {
        return suppressCriticalErrorDialog;
    }

    public final void setSuppressCriticalErrorDialog(boolean z) {
        this.suppressCriticalErrorDialog = z;
    }

    public final boolean getUseCertificatePinning() {
        return useCertificatePinning;
    }

    public final void setUseCertificatePinning(boolean z) {
        this.useCertificatePinning = z;
    }
}
