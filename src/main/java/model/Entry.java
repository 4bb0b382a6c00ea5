package model;

/**
 * One row of the levels list: type picks the row kind (an Integer: 1 level, 3 remaining levels,
 * 4 achievement, 5 level header, 6 social), value is that row's number.
 */
public final class Entry
{
    public final Object type;
    public final Object value;

    public Entry( Object type, Object value )
    {
        this.type = type;
        this.value = value;
    }
}
