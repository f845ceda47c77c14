// Stand-in for Bukkit's StringUtil: prefix matching for tab completion.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    /** Adds to {@code out} each of {@code from} that starts with {@code token}, case ignored. */
    public static <T extends Collection<String>> T copyPartialMatches(String token, Iterable<String> from, T out) {
        for (String s : from) if (s.regionMatches(true, 0, token, 0, token.length())) out.add(s);
        return out;
    }
}
