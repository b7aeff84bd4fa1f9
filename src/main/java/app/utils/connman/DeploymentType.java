/*
 * Lists the deployment kinds a connection can have, each with a display description; STANDALONE is
 * the default, and each is* method tests whether this value is one particular constant.
 */
package app.utils.connman;

public enum DeploymentType
{
    STANDALONE("Standalone")
    ,
    REPLICA_SET("Replica Set")
    ,
    SHARDED_CLUSTER("Sharded Cluster")
    ,
    DNS_SEEDLIST("DNS Seedlist (mongo+srv connections)");

    public static DeploymentType DEFAULT = STANDALONE;

    private String description;

    DeploymentType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isStandalone()
    {
        // Each enum constant exists only once, so comparing with == is enough.
        return STANDALONE == this;
    }

    public boolean isReplicaSet()
    {
        return REPLICA_SET == this;
    }

    public boolean isShardedCluster()
    {
        return SHARDED_CLUSTER == this;
    }

    public boolean isDNSSeedlist()
    {
        return DNS_SEEDLIST == this;
    }
}
