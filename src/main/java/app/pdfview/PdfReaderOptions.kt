/*
 * Immutable bundle of reader settings; the three modes are plain strings, and @JvmField exposes
 * four values as public Java fields.
 */
package app.pdfview

data class PdfReaderOptions(
    val scrollMode: String,
    val nightMode: String,
    val colorMode: String,
    @JvmField val rememberPage: Boolean,
    val showToolbar: Boolean,
    val showPageIndicator: Boolean,
    val fastScroll: Boolean,
    val zoomEnabled: Boolean,
    @JvmField val bookmarks: Boolean,
    @JvmField val allowExport: Boolean,
    @JvmField val startPage: Int,
    val accentColor: Int,
    val title: String
)
