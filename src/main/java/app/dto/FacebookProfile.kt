package app.dto

/**
 * The Facebook account a user signed in with; PrefsUtil keeps it as JSON.
 */
data class FacebookProfile(val id: String, val name: String, val email: String, val gender: String)
