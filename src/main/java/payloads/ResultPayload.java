package payloads;

/**
 * Error marker of a partner result: a PartnerConnectionResult that carries a payload did not
 * succeed. The code tells which kind of failure it was.
 */
public final class ResultPayload
{
    public final int code;

    public ResultPayload( int code )
    {
        this.code = code;
    }
}
