/*
 * Holds either a text message with no payload, or no text with a fixed ResultPayload(26).
 */
package partner.connection;

import payloads.ResultPayload;

public final class PartnerConnectionResult {
    public final ResultPayload payload;
    public final String text;

    public PartnerConnectionResult() {
        this.text = null;
        this.payload = new ResultPayload(26);
    }

    public PartnerConnectionResult(String str) {
        this.text = str;
        this.payload = null;
    }
}
