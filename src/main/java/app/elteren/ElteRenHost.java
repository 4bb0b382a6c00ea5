package app.elteren;

/**
 * What the goal calculator's pages ask of the activity that hosts them (ElteRenActivity).
 */
public interface ElteRenHost
{
    void setNextEnabled( boolean enabled );

    void showNextPage();
}
