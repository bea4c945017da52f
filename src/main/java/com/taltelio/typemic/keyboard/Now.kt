package com.taltelio.typemic.keyboard

/** The current time in epoch seconds, the unit of `fetched_secs` and `unlock_at`. */
fun now(): Long = System.currentTimeMillis() / 1000
