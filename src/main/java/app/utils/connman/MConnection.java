/*
 * One entry of a MongoVUE connections file, with every attribute kept as a string, and
 * toConnectionInfo turning it into a Connection4. DBType, IsPooled and SshSecurity are carried
 * only for toString; the conversion does not read them.
 */
package app.utils.connman;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

import app.utils.Marker;
import t3.utils.connman.server.ServerAddress2;
import app.utils.ssh.SshCredentialContainer.AUTH_MODE;

class MConnection implements Serializable, Marker {

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String Name = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String Server = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String Port = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String Username = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String Password = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String DBType = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String IsPooled = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String MoReadPreference = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String SshUseTunnel = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String SshHost = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String SshUsername = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String SshPass = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String SshPort = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String SshSecurity = "";

    @XStreamAsAttribute
    @SuppressWarnings("unused")
    public String SshKeyFile = "";

    // for xml
    private MConnection() {}

    @SuppressWarnings("boxing")
    public Connection4 toConnectionInfo() {

        Connection4 info = new Connection4();

        info.setName(Name);

        info.setServerAndPort(Server, Port);

        // If the server and port give exactly one address, the entry is marked standalone and that
        // address becomes its server address.
        if (info.getServerAddresses().size() == 1) {
            info.setClusterType(DeploymentType.STANDALONE);
            info.setServerAddress((ServerAddress2) info.getServers().get(0));
        }
        info.setUsername(Username);
        info.setPasswordFromChars(Password.toCharArray(), true);
        // A non-empty username selects SHA1 authentication; with an empty one no mechanism is set
        // here.
        if (!Username.isEmpty()) info.setAuthMechanism(AuthMechanism.SHA1);

        // Values such as Primary or PrimaryPreferred are mapped by ReadPreferenceMode.fromString,
        // and tag sets are always left empty.
        info.setReplicaSetReadPreference(ReadPreferenceMode.fromString(MoReadPreference));
        info.setTagSets(Collections.emptyList());

        // Boolean.parseBoolean gives true only for "true" in any letter case, so an empty or other
        // value turns the tunnel off.
        info.setUseTunnel(Boolean.parseBoolean(SshUseTunnel));
        info.setSshHost(SshHost);
        // A blank or unreadable port keeps the default SSH port.
        if (!SshPort.trim().isEmpty()) {
            try {
                // A value such as abc throws NumberFormatException here, which is swallowed below.
                info.setSshPortText(SshPort);
            } catch (NumberFormatException e) {
                // keep the default
            }
        }
        info.setSshUsername(SshUsername);
        info.setSshPassword(SshPass.toCharArray(), true);
        // The key file alone chooses the SSH mode: a path means private-key login, an empty value
        // means password login.
        if (!SshKeyFile.isEmpty()) {
            info.setSshAuthMode(AUTH_MODE.PRIVATE_KEY);
            info.setSshKeyFile(SshKeyFile);
        } else {
            info.setSshAuthMode(AUTH_MODE.PASSWORD);
        }

        return info;
    }

    @Override
    public String toString() {

        // Lists all fifteen attributes in declaration order, with a trailing newline so a printed
        // list shows one entry per line.
        return Arrays.asList(
            Name,
            Server,
            Port,
            Username,
            Password,
            DBType,
            IsPooled,
            MoReadPreference,
            SshUseTunnel,
            SshHost,
            SshUsername,
            SshPass,
            SshPort,
            SshSecurity,
            SshKeyFile).toString() + "\n";
    }
}
