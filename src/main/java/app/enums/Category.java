/*
 * Groups message types into categories. getTypes scans every MessageType and returns a new set of
 * those whose category is this one, so CONFIG gives UPDATE_CITY_URLS and CLIENT_DTO.
 */
package app.enums;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public enum Category {
    EVENT, NONE, CONFIG, MARKET_RSS;

    public Set<MessageType> getTypes() {
        HashSet<MessageType> set = new HashSet<>();
        for (MessageType messageType : MessageType.values()) {
            if (messageType.getCategory() == this) {
                set.add(messageType);
            }
        }
        return set;
    }
}
