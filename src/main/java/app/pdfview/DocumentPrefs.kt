package app.pdfview

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.ComponentActivity
import java.util.regex.Pattern

class DocumentPrefs(activity: ComponentActivity, name: String?) {
    // Per-document preferences file; the name is sanitized and capped in length
    @JvmField val prefs: SharedPreferences? = if (name != null) {
        // Each character other than letters, digits, '_', '.' and '-' becomes '_' before the
        // 80-char cap; e.g. "a b.pdf" gives "pdfviewer_a_b.pdf".
        activity.getSharedPreferences(
            "pdfviewer_" +
                Pattern.compile("[^A-Za-z0-9_.-]").matcher(name).replaceAll("_").take(80),
            Context.MODE_PRIVATE
        )
    } else null
}
