/*
 * Immutable value pairing a client's regid with its device id.
 */
package app.dto

data class Client(private val regid: String, private val deviceId: String)
