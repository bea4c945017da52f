package com.taltelio.typemic.keyboard

/** The end of a dictation: text to type, or a note to show. */
sealed class Outcome {
    data class Typed(val text: String) : Outcome()
    data class Note(val message: String) : Outcome()
}
