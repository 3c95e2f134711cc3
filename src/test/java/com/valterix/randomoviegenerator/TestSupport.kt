package com.valterix.randomoviegenerator

import android.os.Looper

import com.valterix.randomoviegenerator.utils.IMAGE_BASE_URL
import com.valterix.randomoviegenerator.view.BASE_URL

import org.robolectric.Shadows.shadowOf

import stubs.tmdb.TmdbServer

/**
 * Starts the TMDB stand-in on loopback and points the app's base-URL settings at it.
 */
fun startTmdb(): TmdbServer {
    val server = TmdbServer().start()
    BASE_URL = server.baseUrl
    IMAGE_BASE_URL = server.imageBaseUrl
    return server
}

/**
 * Runs the main looper until [done] holds, giving the app's request threads time to answer.
 */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}
