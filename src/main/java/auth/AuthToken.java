/*
 * A value object holding one token string. Two instances are equal exactly when their tokens
 * compare equal through Objects.equal, and hashCode and toString are derived from that token
 * alone.
 */
package auth;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class AuthToken {
    public String token;

    public final boolean equals(Object obj) {
        if (!(obj instanceof AuthToken)) {
            return false;
        }
        return Objects.equal(this.token, ((AuthToken) obj).token);
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.token});
    }

    public final String toString() {
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
