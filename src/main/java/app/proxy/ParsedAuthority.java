/*
 * Immutable holder for the parts of a parsed address: user, host, port, an ordered list of query
 * key/value pairs and a name, compared and hashed over all five fields.
 */
package app.proxy;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ParsedAuthority {
    public final String user;
    public final String host;
    public final int port;
    public final List<kotlin.Pair<String, String>> query;
    public final String name;

    public ParsedAuthority(String user, String host, int port, List query, String name) {
        this.user = user;
        this.host = host;
        this.port = port;
        // Kept as the list passed in; equality compares the pairs in order, since List.equals is
        // order-sensitive, so the same pairs in another order make the objects unequal.
        this.query = query;
        this.name = name;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParsedAuthority)) {
            return false;
        }
        ParsedAuthority parsedAuthority = (ParsedAuthority)other;
        return Intrinsics.areEqual(this.user, parsedAuthority.user) && Intrinsics.areEqual(this.host, parsedAuthority.host) && this.port == parsedAuthority.port && Intrinsics.areEqual(this.query, parsedAuthority.query) && Intrinsics.areEqual(this.name, parsedAuthority.name);
    }

    @Override
    public final int hashCode() {
        // Computes (((user * 31 + host) * 31 + port) * 31 + query) * 31 + name from each field's
        // own hash, so it agrees with equals.
        int hashCode = this.user.hashCode() * 0x1F;
        int hashCombine = ViewUtils.hashCombine(this.host, hashCode, 0x1F);
        int hashCode3 = Integer.hashCode(this.port);
        int hashCode4 = (hashCode3 + hashCombine) * 0x1F;
        return this.name.hashCode() + (this.query.hashCode() + hashCode4) * 0x1F;
    }

    public final String toString() {
        return "ParsedAuthority(user=" + this.user + ", host=" + this.host + ", port=" + this.port + ", query=" + this.query + ", name=" + this.name + ")";
    }
}
