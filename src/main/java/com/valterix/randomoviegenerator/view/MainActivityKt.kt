@file:JvmName("MainActivityKt")

package com.valterix.randomoviegenerator.view

/**
 * Mutable app-wide values. MainActivity overwrites language and region from preferences in
 * onCreate.
 */
var DEFAULT_LANGUAGE = "en"
var DEFAULT_REGION = "us"
var DEFAULT_PAGE = 1

/**
 * The TMDB API base that the clients build their base URLs from; it must end in "/".
 */
var BASE_URL = "https://api.themoviedb.org/3/"
