package com.dorvevik.tonicapp.shared.api

/** The state a [Resource] is in. */
enum class Status {
    SUCCESS, ERROR, LOADING
}
