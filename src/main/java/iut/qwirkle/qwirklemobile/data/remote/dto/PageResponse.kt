/*
 * Generic page of results: content plus page number, size, totals and first/last flags.
 */
package iut.qwirkle.qwirklemobile.data.remote.dto

data class PageResponse<T>(
    val content: List<T>,
    val totalPages: Int,
    val totalElements: Long,
    val number: Int,
    val size: Int,
    val first: Boolean,
    val last: Boolean
)
