/*
 * Suggestion holding a ContentCreative; it reports itself as type 5, and hasRate checks that both
 * the creative and its rate exist.
 */
package ir.tapsell.sdk.network.model.suggestion;

import java.io.Serializable;

public class ContentSuggestion extends Suggestion<ContentCreative> implements Serializable {

    public boolean hasRate() {
        return getCreative() != null && getCreative().getRate() != null;
    }

    @Override
    int getType() {
        return 5;
    }
}
