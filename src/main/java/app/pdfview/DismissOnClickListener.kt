/*
 * Click handler that moves the viewer to one fixed page, then dismisses whatever dialog the shared
 * reference holds, if any.
 */
package app.pdfview

import android.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref

class DismissOnClickListener(
    val viewer: PdfViewController,
    val pageIndex: Int,
    val dialogRef: Ref.ObjectRef<AlertDialog>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        viewer.goToPage(pageIndex)
        dialogRef.element?.dismiss()
    }
}
