/*
 * Unit tests of the app.* library through its public calls: Push to Message conversion, RSS feed
 * URLs and topics, the default per-city menu, category message types, the RestResponse builder and
 * InvalidRequestException messages. Each test builds its own values, so the tests share no state.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.config.DefaultMenu;
import app.config.MenuConfig;
import app.dto.Push;
import app.dto.RestResponse;
import app.enums.Category;
import app.enums.City;
import app.enums.ClientType;
import app.enums.MessageType;
import app.enums.Platform;
import app.lib.gcm.server.InvalidRequestException;
import app.lib.gcm.server.Message;
import app.push.MessageUtil;
import app.rss.RssCategory;

import org.junit.Test;

import java.util.Set;

/** The push/DTO library (app.*) through its public calls. */
public class LibraryTest {

    @Test
    public void pushBecomesMessageWithDataAndTimeToLive() {
        // The constructor arguments appear as data keys: title, message, msgcnt (as the string
        // "2"), url and img (null here), plus type from the MessageType name. The first argument,
        // 3600, becomes the time to live.
        Push push = new Push(3600, 2, "Meet-up", "Tonight at 8", "https://munich.example/e/1", null,
                City.MUNICH, Platform.ANDROID, ClientType.CLIENT, MessageType.NEW_EVENT);
        Message message = MessageUtil.toMessage(push);
        assertEquals("Meet-up", message.getData().get("title"));
        assertEquals("Tonight at 8", message.getData().get("message"));
        assertEquals("2", message.getData().get("msgcnt"));
        assertEquals("https://munich.example/e/1", message.getData().get("url"));
        assertNull(message.getData().get("img"));
        assertEquals("NEW_EVENT", message.getData().get("type"));
        assertEquals(Integer.valueOf(3600), message.getTimeToLive());
        // A Push built with no arguments yields 86400 seconds, one day, as its time to live.
        assertEquals(Integer.valueOf(86400), MessageUtil.toMessage(new Push()).getTimeToLive());

        Message simple = MessageUtil.buildSimpleMessage(MessageType.ECHO, "ping");
        assertEquals("ping", simple.getData().get("message"));
        assertEquals("ECHO", simple.getData().get("type"));
        // buildSimpleMessage sets only message and type, so its time to live stays null.
        assertNull(simple.getTimeToLive());
    }

    @Test
    public void rssCategoryGivesFeedUrlAndTopic() {
        // The feed URL uses the City name as written, in upper case, as the subdomain; the topic
        // joins the city, MARKET and the category name with underscores.
        assertEquals("https://BERLIN.expatlounge.example/useful-stuff/marketplace/bikes?format=feed&type=rss",
                RssCategory.BIKES.getUrl(City.BERLIN));
        assertEquals("BERLIN_MARKET_BIKES", RssCategory.BIKES.getPushTopic(City.BERLIN));
    }

    @Test
    public void defaultMenuHasUrlsPerCityAndTitlesByPosition() {
        MenuConfig munich = DefaultMenu.menuMap.get(City.MUNICH);
        // Positions 0 and 7 carry per-city URLs. Titles are looked up by position, where 0 to 8
        // are valid and 9 lies past the end of the list.
        assertEquals("https://munich.city-portal.example/index.php?device=mobile", munich.menuItems.get(0).url);
        assertEquals("https://munich.city-portal.example/knowledge-base", munich.menuItems.get(7).url);
        assertEquals("Home", munich.getMenuTitleAtPosition(0));
        assertEquals("Useful Stuff", munich.getMenuTitleAtPosition(3));
        assertEquals("FAQ", munich.getMenuTitleAtPosition(7));
        assertEquals("Impressum", munich.getMenuTitleAtPosition(8));
        assertThrows(IndexOutOfBoundsException.class, () -> munich.getMenuTitleAtPosition(9));
        // A city without a default menu gets null from the map, not an empty config.
        assertNull(DefaultMenu.menuMap.get(City.BERLIN));
    }

    @Test
    public void categoryListsItsMessageTypes() {
        // getTypes returns sets, so the comparison with Set.of ignores order.
        assertEquals(Set.of(MessageType.UPDATE_CITY_URLS, MessageType.CLIENT_DTO), Category.CONFIG.getTypes());
        assertEquals(Set.of(MessageType.ECHO), Category.NONE.getTypes());
    }

    @Test
    public void restResponseBuilderKeepsStatusAndResponse() {
        RestResponse response = new RestResponse.Builder().status("ok").response(42).build();
        assertEquals("ok", response.getStatus());
        assertEquals(42, response.getResponse());
        RestResponse empty = new RestResponse.Builder().build();
        // An unset builder gives empty strings for both status and response, never null.
        assertEquals("", empty.getStatus());
        assertEquals("", empty.getResponse());
    }

    @Test
    public void invalidRequestExceptionTellsStatusAndDescription() {
        InvalidRequestException described = new InvalidRequestException(400, "MissingRegistration");
        // The message is the status code followed by the description in parentheses when one is
        // given, and the code alone otherwise.
        assertEquals("HTTP Status Code: 400(MissingRegistration)", described.getMessage());
        assertEquals(400, described.getHttpStatusCode());
        assertEquals("MissingRegistration", described.getDescription());
        InvalidRequestException plain = new InvalidRequestException(503);
        assertEquals("HTTP Status Code: 503", plain.getMessage());
        assertNull(plain.getDescription());
    }
}
