/*
 * Builds a lookup table, indexed by each AuthMechanism constant's ordinal, that maps the eight
 * listed mechanisms to the case numbers 1 to 8. Code can then switch on these numbers instead of
 * on the ordinals themselves.
 */
package app.utils.shell;

import app.utils.connman.AuthMechanism;

/**
 * Switch table mapping each authentication mechanism to its case index.
 */
class AuthMechanismMap {

    /**
     * Sized to the enum when the class loads; any constant not assigned below keeps the default 0.
     */
    static final int[] $SwitchMap$t3$utils$connman$AuthMechanism = new int[AuthMechanism.values().length];

    static {
        // Each assignment has its own try, so a constant missing from the AuthMechanism present at
        // run time skips only that entry and leaves the others set.
        try {
            $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.SHA1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.SHA256.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.LDAP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.KERBEROS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.X509.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.MONGODB_AWS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.OIDC.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$t3$utils$connman$AuthMechanism[AuthMechanism.NONE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
