package com.taltelio.typemic.keyboard

/** What the backend made of an utterance. */
sealed class Transcription {
    data class Text(val text: String, val usage: Usage?) : Transcription()
    /** The weekly allowance is used up (HTTP 429). */
    data class Walled(val usage: Usage?) : Transcription()
    /** The backend no longer knows the device token (HTTP 401). */
    object DeadToken : Transcription()
    /** HTTP 403. */
    object SignInRequired : Transcription()
    data class Failed(val reason: String) : Transcription()
}
