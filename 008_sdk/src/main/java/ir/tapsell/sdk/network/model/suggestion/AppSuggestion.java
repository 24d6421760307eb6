/*
 * Suggestion holding an AppCreative; it reports itself as type 6, and hasRate is true only when a
 * creative with a rate exists.
 */
package ir.tapsell.sdk.network.model.suggestion;

import java.io.Serializable;

public class AppSuggestion extends Suggestion<AppCreative> implements Serializable {

    public boolean hasRate() {
        return getCreative() != null && getCreative().getRate() != null;
    }

    @Override
    int getType() {
        return 6;
    }

}
