package app.database;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Entry points of the database: its root and the connection state under ".info".
 */
public final class DatabaseClient
{
    private static final Info INFO = new Info();

    private DatabaseClient()
    {
    }

    /**
     * The root reference.
     */
    public static DatabaseReference getRoot()
    {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * The locations under ".info".
     */
    public static Info getInfo()
    {
        return INFO;
    }

    public static final class Info
    {
        /**
         * ".info/connected": true while the database is connected.
         */
        public DatabaseReference getConnectedRef()
        {
            return FirebaseDatabase.getInstance().getReference( ".info/connected" );
        }
    }
}
