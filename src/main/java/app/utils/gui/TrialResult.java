/*
 * Outcomes of a trial renewal: finished, canceled, product page, closed, re-enabled.
 */
package app.utils.gui;

public enum TrialResult
{
    RENEW_TRIAL_FINISHED, RENEW_TRIAL_CANCELED, PRODUCT_PAGE_OPENED, DIALOG_CLOSED, TRIAL_REENABLED
}
