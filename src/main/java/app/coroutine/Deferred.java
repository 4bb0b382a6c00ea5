/*
 * Marks a Job as a Deferred; it adds no members.
 */
package app.coroutine;

public interface Deferred extends Job
{
}
