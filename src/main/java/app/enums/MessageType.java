/*
 * Ties each message type to exactly one Category; Category.getTypes reads this link in reverse to
 * list a category's types.
 */
package app.enums;

public enum MessageType {
    NEW_EVENT(Category.EVENT),
    UPDATE_CITY_URLS(Category.CONFIG),
    CLIENT_DTO(Category.CONFIG),
    ECHO(Category.NONE),
    NEW_RSS(Category.MARKET_RSS);

    private Category category;

    MessageType(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
