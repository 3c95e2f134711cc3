/*
 * Tests the genre label builders: names come out in the order of the given ids, each followed by a
 * comma. Ids with no matching genre are left out, and a null id list or genre list gives an empty
 * string.
 */
package com.valterix.randomoviegenerator.utils

import com.valterix.randomoviegenerator.model.MovieModel.MovieGenre
import com.valterix.randomoviegenerator.model.TvModel.TvGenres

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun `movie genre names follow the ids' order and skip unknown ids and null lists`() {
        val genres = arrayListOf(MovieGenre(1, "A"), MovieGenre(2, "B"))
        // Id 9 has no entry, so only B and A appear, in the order of the ids.
        assertEquals("B,A,", genreNameMaker(arrayListOf(2, 9, 1), genres))
        assertEquals("", genreNameMaker(null, genres))
        assertEquals("", genreNameMaker(arrayListOf(1), null))
    }

    @Test
    fun `TV genre names come from the TV genre list`() {
        val genres = arrayListOf(TvGenres(80, "Crime"), TvGenres(18, "Drama"))
        assertEquals("Drama,Crime,", genreTvMaker(arrayListOf(18, 80), genres))
    }
}
