/*
 * Holds one SSH tunnel configuration: host and port, auth mode, username, password, key file path
 * and passphrase. Unless disableStoreLookup has been called, the getters for username, password,
 * key path and passphrase first ask LocalCredentialStore under lookupKey and fall back to the
 * fields. The getStored methods always return the raw fields. equals, hashCode, getCacheKey and
 * the copy constructor all read through those getters, so they see the values from the store.
 * XStream aliases and a converter are registered for serialization.
 */
package app.utils.ssh;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.util.UUID;

import app.utils.connman.LocalCredentialStore;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.crypto.EncryptionManager;
import t3.utils.ai.passwords.ConnectionRegistry;
import t3.utils.ai.passwords.EncryptedString;

/**
 * Class to store SSH credentials
 */
public class SshSettings implements SshCredentialContainer {
    /**
     * Generated for each object, including copies. getCacheKey falls back to it when the key file
     * has no modification time, which keeps such keys distinct per object.
     */
    public final String instanceId = UUID.randomUUID().toString();
    protected boolean forwarding = false;
    protected boolean enabled = false;
    private boolean storeLookupDisabled = false;
    /**
     * Starts with an empty host on port 22.
     */
    protected ServerAddress2 hostPort = new ServerAddress2("", 22);
    protected AUTH_MODE authMode = AUTH_MODE.PASSWORD;
    protected String username = "";
    protected EncryptedString password = new EncryptedString();
    /**
     * Key for the local credential store; the copy constructor does not copy it, nor the lookup
     * flag.
     */
    private String lookupKey;
    protected String certificatePath = "";
    protected boolean passphraseRequired = false;
    protected EncryptedString passphrase = new EncryptedString();

    public SshSettings() {
    }

    /**
     * A null source leaves every default in place. Values are read through the getters, so the
     * copy stores the credential-store values in its own fields. hostPort is shared, not copied,
     * so setHost or setPort on either object changes both.
     */
    public SshSettings(SshSettings other) {
        if (other == null) {
            this.enabled = false;
        } else {
            this.forwarding = other.forwarding;
            this.enabled = other.enabled;
            this.hostPort = other.hostPort;
            this.authMode = other.authMode;
            this.setUsername(other.getUsername());
            this.setPassword(new EncryptedString(other.getPassword()));
            this.setCertificatePath(other.getCertificatePath());
            this.setPassphrase(new EncryptedString(other.getPassphrase()));
            this.passphraseRequired = other.passphraseRequired;
        }

    }

    /**
     * forwarding keeps its default of false here.
     */
    SshSettings(boolean enabled, ServerAddress2 hostPort,
                AUTH_MODE authMode, String username, EncryptedString password, String certificatePath,
                boolean passphraseRequired, EncryptedString passphrase) {
        this.enabled = enabled;
        this.hostPort = hostPort;
        this.authMode = authMode;
        this.setUsername(username);
        this.setPassword(password);
        this.setCertificatePath(certificatePath);
        this.passphraseRequired = passphraseRequired;
        this.setPassphrase(passphrase);
    }

    public void setLookupKey(String key) {
        lookupKey = key;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    /**
     * Looks only at the effective password and passphrase, whatever the auth mode.
     */
    public boolean hasCredentials() {
        return getPassword().hasPassword() || getPassphrase().hasPassword();
    }

    public void setHostPort(ServerAddress2 hostPort) {
        this.hostPort = hostPort;
    }

    public ServerAddress2 getHostPort() {
        return hostPort;
    }

    public void setForwarding(boolean forwarding) {
        this.forwarding = forwarding;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHost(String host) {
        hostPort.setHost(host);
    }

    public void setPort(int port) {
        hostPort.setPort(port);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(EncryptedString password) {
        this.password = password;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificatePath = certificatePath;
    }

    public void setPassphrase(EncryptedString passphrase) {
        this.passphrase = passphrase;
    }

    public void setPasswordChars(char[] password) {
        // Null and zero-length input both give an empty EncryptedString.
        if (password == null || password.length == 0) {
            setPassword(new EncryptedString());
        } else {
            setPassword(new EncryptedString(password));
        }
    }

    public void setPassphraseRequired(boolean passphraseRequired) {
        this.passphraseRequired = passphraseRequired;
    }

    public void setAuthMode(AUTH_MODE authMode) {
        this.authMode = authMode;
    }

    @Override
    public String getHost() {
        return hostPort.getHost();
    }

    @Override
    public int getPort() {
        return hostPort.getPort();
    }

    @Override
    public AUTH_MODE getAuthMode() {
        return authMode;
    }

    // Values from the local credential store take precedence unless the lookup is disabled.
    @Override
    public String getUsername() {
        if(storeLookupDisabled) {
            return username;
        } else {
            String lookupUsername = LocalCredentialStore.INSTANCE.getSSHUsername(getLookupKey());
            // A null or empty store value falls back to the field.
            return lookupUsername == null || lookupUsername.isEmpty() ? username : lookupUsername;
        }
    }

    public String getStoredUsername() {
        return username;
    }

    @Override
    public EncryptedString getPassword() {
        if (storeLookupDisabled) {
            return password;
        } else {
            EncryptedString lookupPassword = LocalCredentialStore.INSTANCE.getSSHPassword(getLookupKey());
            // Falls back when the store has nothing or an EncryptedString without a password.
            return lookupPassword != null && lookupPassword.hasPassword() ? lookupPassword : password;
        }
    }

    public EncryptedString getStoredPassword() {
        return password;
    }

    @Override
    public boolean isPassphraseRequired() {
        return this.passphraseRequired;
    }

    @Override
    public EncryptedString getPassphrase() {
        if (storeLookupDisabled) {
            return passphrase;
        } else {
            EncryptedString lookupPassphrase = LocalCredentialStore.INSTANCE.getSSHPrivateKeyPassphrase(getLookupKey());
            return lookupPassphrase != null && lookupPassphrase.hasPassword() ? lookupPassphrase : passphrase;
        }
    }

    public EncryptedString getStoredPassphrase() {
        return passphrase;
    }

    @Override
    public String getCertificatePath() {
        if (storeLookupDisabled) {
            return certificatePath;
        } else {
            String lookedUpPath = LocalCredentialStore.INSTANCE.getSSHPrivateKeyCertificatePath(getLookupKey());
            // Only null falls back: an empty path from the store replaces the field.
            return lookedUpPath == null ? certificatePath : lookedUpPath;
        }
    }

    public String getStoredCertificatePath() {
        return certificatePath;
    }

    /**
     * In key mode the key is built from the key path, the passphrase when one is required, and the
     * file's modification time. File.lastModified gives 0 for a missing file, so the instanceId is
     * used instead. For example, path "/k/id" with mtime 5000 gives host-port, then the username,
     * then "/k/id5000". Replacing the key file changes the mtime and so the key. In password mode
     * only the password string follows the username.
     */
    @Override
    public String getCacheKey() {
        String credString;
        if (AUTH_MODE.PRIVATE_KEY == getAuthMode()) {
            credString = getCertificatePath();
            if (passphraseRequired) {
                credString += getPassphrase().toString();
            }

            long modifiedAt = 0;

            try {
                modifiedAt = (new File(getCertificatePath())).lastModified();
            } catch (Exception ignored) {
            }

            if (modifiedAt > 0) {
                credString += Long.toString(modifiedAt);
            } else {
                credString += instanceId;
            }
        } else {
            credString = getPassword().toString();
        }

        return hostPort.getHostPort() + getUsername() + credString;
    }

    /**
     * Call this on an XStream instance before it reads or writes these settings, so that the
     * sshTunnel and password element names and the custom converter apply.
     */
    public static void registerAliases(XStream xstream) {
        xstream.registerConverter(new SshSettingsConverter());
        xstream.alias("password", EncryptedString.class);
        xstream.aliasType("sshTunnel", SshSettings.class);
    }

    /**
     * One-way: nothing shown turns the lookup back on.
     */
    public void disableStoreLookup() {
        storeLookupDisabled = true;
    }

    /**
     * Needs the exact same class. enabled, passphraseRequired, hostPort and authMode are compared
     * as fields; username, password, key path and passphrase are compared through the getters.
     * forwarding, lookupKey and instanceId are ignored. In each labelled block, break means the
     * values matched and falling through means a mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            SshSettings that = (SshSettings) o;
            if (this.enabled != that.enabled) {
                return false;
            } else if (this.passphraseRequired != that.passphraseRequired) {
                return false;
            } else {
                hostPortCheck:
                {
                    if (this.hostPort != null) {
                        if (this.hostPort.equals(that.hostPort)) {
                            break hostPortCheck;
                        }
                    } else if (that.hostPort == null) {
                        break hostPortCheck;
                    }

                    return false;
                }

                if (this.authMode != that.authMode) {
                    return false;
                } else {
                    usernameCheck:
                    {
                        if (this.getUsername() != null) {
                            if (this.getUsername().equals(that.getUsername())) {
                                break usernameCheck;
                            }
                        } else if (that.getUsername() == null) {
                            break usernameCheck;
                        }

                        return false;
                    }

                    if (this.getPassword() != null) {
                        if (!this.getPassword().equals(that.getPassword())) {
                            return false;
                        }
                    } else if (that.getPassword() != null) {
                        return false;
                    }

                    certificatePathCheck:
                    {
                        if (this.getCertificatePath() != null) {
                            if (this.getCertificatePath().equals(that.getCertificatePath())) {
                                break certificatePathCheck;
                            }
                        } else if (that.getCertificatePath() == null) {
                            break certificatePathCheck;
                        }

                        return false;
                    }

                    if (this.getPassphrase() != null) {
                        return this.getPassphrase().equals(that.getPassphrase());
                    } else {
                        return that.getPassphrase() == null;
                    }
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same values that equals compares, using the usual multiply-by-31 chain, so
        // objects that are equal produce equal hashes.
        int result = this.enabled ? 1 : 0;
        result = 31 * result + (this.hostPort != null ? this.hostPort.hashCode() : 0);
        result = 31 * result + (this.authMode != null ? this.authMode.hashCode() : 0);
        result = 31 * result + (this.getUsername() != null ? this.getUsername().hashCode() : 0);
        result = 31 * result + (this.getPassword() != null ? this.getPassword().hashCode() : 0);
        result = 31 * result + (this.getCertificatePath() != null ? this.getCertificatePath().hashCode() : 0);
        result = 31 * result + (this.passphraseRequired ? 1 : 0);
        result = 31 * result + (this.getPassphrase() != null ? this.getPassphrase().hashCode() : 0);
        return result;
    }

    /**
     * Reads the effective values, which may come from the store, re-encrypts them from fromM to
     * toM and writes them into the fields.
     */
    public void convertPasswords(EncryptionManager fromM, EncryptionManager toM) {
        setPassword(ConnectionRegistry.transcode(getPassword(), fromM, toM));
        setPassphrase(ConnectionRegistry.transcode(getPassphrase(), fromM, toM));
    }

    /**
     * Both fields become empty EncryptedString objects; values from the store still win in the
     * getters.
     */
    public void clearPasswords() {
        setPassword(new EncryptedString());
        setPassphrase(new EncryptedString());
    }

    // Accessors under the names of SshCredentialView, which the credential classes use.

    public ServerAddress2 getServerDescription() {
        return getHostPort();
    }

    public void setServerDescription(ServerAddress2 address) {
        setHostPort(address);
    }

    public EncryptedString getSshPassword() {
        return getPassword();
    }

    public void setSshPassword(EncryptedString password) {
        setPassword(password);
    }

    public String getPrivateKeyPath() {
        return getCertificatePath();
    }

    public void setPrivateKeyPath(String path) {
        setCertificatePath(path);
    }

    public boolean isUsePrivateKeyPassword() {
        return isPassphraseRequired();
    }

    public void setUsePrivateKeyPassword(boolean use) {
        setPassphraseRequired(use);
    }

    public EncryptedString getPrivateKeyPassword() {
        return getPassphrase();
    }

    public void setPrivateKeyPassword(EncryptedString password) {
        setPassphrase(password);
    }
}
