/*
 * Pairs a header value with its parameter list and gives them value semantics: equals, hashCode
 * and toString all use just those two fields. The constructor scans the parameters for the first
 * one named "q" and, when its text passes DoubleSyntax.isValid, parses it as a double; a
 * NumberFormatException is caught and dropped.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Parsed HTTP header components format: value; param1=val1; param2 
 */
public final class HeaderValue {

    // region Fields
    public final String value;
    public final List params;
    // endregion

    // region Methods
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeaderValue)) {
            return false;
        }
        HeaderValue headerValue = (HeaderValue) obj;
        if (!Objects.equals(this.value, headerValue.value)) {
            return false;
        }
        if (!Objects.equals(this.params, headerValue.params)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as value * 31 + params; both fields must be non-null here, while
        // equals accepts nulls through Objects.equals.
        return this.params.hashCode() + (this.value.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "HeaderValue(value=" + this.value + ", params=" + this.params + ")";
    }

    // endregion

    // region Constructors
    public HeaderValue(String value, List params) {
        Object next;
        this.value = value;
        this.params = params;
        // The loop ends either with next null when no parameter is named "q", or holding the first
        // match, so later "q" parameters are not looked at.
        Iterator it = params.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            HeaderParameter p = (HeaderParameter) next;
            if (TextMatcher.textEquals(p.name, "q", true)) {
                break;
            }
        }
        // Parses the "q" parameter if present; the result is not kept.
        HeaderParameter quality = (HeaderParameter) next;
        if (quality != null) {
            // A "q" parameter with no value skips the parse.
            String qualityValue = quality.value;
            if (qualityValue != null) {
                try {
                    if (DoubleSyntax.isValid(qualityValue)) {
                        Double.parseDouble(qualityValue);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    // endregion
}
