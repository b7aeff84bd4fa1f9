/*
 * An immutable record of one shell's state: id, an ok flag, host, database, user, prompt text,
 * read preference mode and tag sets, all set once by the constructor. Getters expose everything
 * except the id, which appears only in toString, equals and hashCode. equals compares all eight
 * fields null-safely, while hashCode uses six of them.
 */
package app.utils.shell;

import app.utils.connman.ReadPreferenceMode;

/**
 * The ShellStatus class represents shell status information.<br>
 */
public class ShellStatus
    {
    /**
     * Not exposed by a getter; it distinguishes shells only through equals, hashCode and toString.
     */
    private final int shellId;
    private final boolean statusOk;
    private final String host;
    private final String db;
    private final String user;
    private final String prompt;
    private final ReadPreferenceMode readPrefMode;
    private final String readPrefTagSets;

    public ShellStatus(
            int aShellId, boolean aStatusOk, String aHost, String aDb, String aUser, String aPrompt,
            ReadPreferenceMode aReadPrefMode,
            String aReadPrefTagSets
                      )
        {
        shellId = aShellId;
        statusOk = aStatusOk;
        host = aHost;
        db = aDb;
        user = aUser;
        prompt = aPrompt;
        readPrefMode = aReadPrefMode;
        readPrefTagSets = aReadPrefTagSets;
        }

    public boolean isStatusOk()
        {
        return statusOk;
        }

    public String getDb()
        {
        return db;
        }

    public String getHost()
        {
        return host;
        }

    public String getUser()
        {
        return user;
        }

    public String getPrompt()
        {
        return prompt;
        }

    public ReadPreferenceMode getReadPrefMode()
        {
        return readPrefMode;
        }

    public String getReadPrefTagSets()
        {
        return readPrefTagSets;
        }

    @Override
    public String toString()
        {
        return "ShellStatus{" + "shellId=" + shellId + ", statusOk=" + statusOk + ", host='" + host + '\'' +
                ", db='" + db + '\'' + ", user='" + user + '\'' + ", prompt='" + prompt + '\'' + ", readPrefMode='" +
                readPrefMode + '\'' + ", readPrefTagSets='" + readPrefTagSets + '\'' + '}';
        }

    /**
     * getClass is compared rather than instanceof, so an instance of a subclass never equals a
     * plain ShellStatus.
     */
    @Override
    public boolean equals(Object o)
        {
        if ( this == o )
            return true;
        if ( o == null || getClass() != o.getClass() )
            return false;

        ShellStatus that = (ShellStatus) o;

        if ( shellId != that.shellId )
            return false;
        if ( statusOk != that.statusOk )
            return false;
        if ( host != null ? !host.equals( that.host ) : that.host != null )
            return false;
        if ( db != null ? !db.equals( that.db ) : that.db != null )
            return false;
        if ( user != null ? !user.equals( that.user ) : that.user != null )
            return false;
        if ( readPrefMode != null ? !readPrefMode.equals( that.readPrefMode ) : that.readPrefMode != null )
            return false;
        if ( readPrefTagSets != null ? !readPrefTagSets.equals( that.readPrefTagSets ) : that.readPrefTagSets != null )
            return false;
        return prompt != null ? prompt.equals( that.prompt ) : that.prompt == null;
        }

    /**
     * Read preference mode and tag sets are left out, which stays consistent with equals because
     * equal objects agree on the six fields used. For example, shellId 3, statusOk true and all
     * four strings null give 3*31+1=94, then 94*31^4 = 86810974.
     */
    @Override
    public int hashCode()
        {
        int result = shellId;
        result = 31 * result + ( statusOk ? 1 : 0 );
        result = 31 * result + ( host != null ? host.hashCode() : 0 );
        result = 31 * result + ( db != null ? db.hashCode() : 0 );
        result = 31 * result + ( user != null ? user.hashCode() : 0 );
        result = 31 * result + ( prompt != null ? prompt.hashCode() : 0 );

        return result;
        }
    }
