package app.results;

/**
 * Told the result of a finished piece of work.
 */
public interface ResultCallback<T>
{
    void onResult( T result );
}
