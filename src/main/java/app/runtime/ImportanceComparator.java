package app.runtime;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import app.units.UnitType;

import java.util.Comparator;

/**
 * Orders CupSize objects by ascending importance sort value, computed with this unit type
 * and sort key. Any other argument type fails the cast.
 */
public final class ImportanceComparator implements Comparator {

    public final UnitType unitType;
    public final String sortKey;

    public ImportanceComparator(UnitType unitType, String sortKey) {
        this.unitType = unitType;
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // A null argument passes the cast and is then treated as equal to anything.
        CupSize entry1 = (CupSize) o1;
        CupSize entry2 = (CupSize) o2;

        // return 0 if any are null

        if (entry1 == null || entry2 == null) {

            // return 0: leave order unchanged
            return 0;
        }

        // compare importance levels

        return CupSize.getImportanceSort(entry1, unitType, sortKey).compareTo(CupSize.getImportanceSort(entry2, unitType, sortKey));
    }
}
