package mapper;

import com.google.firebase.database.DataSnapshot;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;

import java.util.HashMap;

/**
 * Reads a cps node (the user's cup sizes) into a map of id to CupSize.
 */
public final class SnapshotMapper
{
    public static final SnapshotMapper INSTANCE = new SnapshotMapper();

    private SnapshotMapper()
    {
    }

    public HashMap<String, CupSize> toMap( DataSnapshot snapshot )
    {
        HashMap<String, CupSize> map = new HashMap<>();
        for ( DataSnapshot child : snapshot.getChildren() ) {
            CupSize cupSize = child.getValue( CupSize.class );
            if ( cupSize != null ) {
                map.put( child.getKey(), cupSize.withId( child.getKey() ) );
            }
        }
        return map;
    }
}
