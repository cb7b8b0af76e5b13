package app.dto

import app.enums.City
import app.enums.ClientType
import app.enums.MessageType
import app.enums.Platform

/**
 * Every field has a default, so a Push can be built empty and filled in, or set fully through the
 * ten-argument constructor.
 */
class Push {
    var TTL: Int = 86400                              //Push message time to live in seconds. Default is 86400 seconds = 24 hours
    var msgcnt:Int = 1
    var title: String? = null                         //Push message title
    var body: String? = null                          //Push message body
    var url: String? = null                           //Url for details of the push message
    var image: String? = null                         //Url for image
    var city: City = City.MUNICH
    var platform: Platform = Platform.ALL             //Push message to a specific platform
    var clientType: ClientType = ClientType.CLIENT    //Push message to a specific client
    var messageType: MessageType = MessageType.NEW_EVENT  //Push message to a specific type

    /**
     * The ttl argument goes to TTL and is in seconds.
     */
    constructor(
        ttl: Int, msgcnt: Int, title: String?, body: String?, url: String?,image: String?,
        city: City, platform: Platform, clientType: ClientType, messageType: MessageType
    ) {
        this.TTL = ttl
        this.msgcnt = msgcnt
        this.title = title
        this.body = body
        this.url = url
        this.image = image
        this.city = city
        this.platform = platform
        this.clientType = clientType
        this.messageType = messageType
    }
    /**
     * Keeps every declared default, e.g. TTL 86400, msgcnt 1, city MUNICH, platform ALL.
     */
    constructor() {}
}
