/*
 * Verifier that drops a trailing " sec" before the inherited check, so that "30 sec" is judged
 * exactly as "30" would be.
 */
package t3.eldanex.gui.currentops;

import t3.utils.verify.NonNegativeIntVerifier;

class SecondsStrippingFilter extends NonNegativeIntVerifier {

    SecondsStrippingFilter(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    final CurrentOpsTab owner;

    @Override
    public boolean isAcceptable(String s) {
        return super.isAcceptable(s.endsWith(" sec") ? s.substring(0, s.length() - 4) : s);
    }
}
