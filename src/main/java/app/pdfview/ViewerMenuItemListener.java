/*
 * Menu click listener for the viewer controller's popup. Ids 1 to 3 open go-to-page, toggle night
 * mode and open bookmarks. Ids 4 to 6 pass the loaded document file to the share, save or print
 * callback. Other ids do nothing.
 */
package app.pdfview;

import android.view.MenuItem;
import android.widget.PopupMenu;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ViewerMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final ViewerController controls;

    public ViewerMenuItemListener(ViewerController controls) {
        this.controls = controls;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ViewerController controls = this.controls;
        PdfViewController pdfView = controls.pdfView;
        switch (item.getItemId()) {
            case 1:
                pdfView.showGoToPage();
                break;
            case 2:
                // The night toggle matches NightModeAction kind 0: flip the mode, then repaint
                // colours and buttons so they follow it.
                pdfView.setNight(!pdfView.night);
                controls.refreshColors();
                controls.refreshButtons();
                break;
            case 3:
                pdfView.showBookmarks();
                break;
            case 4: {
                // Share, save and print each need both a loaded file and their callback. If either
                // is missing, the item does nothing.
                File documentFile = pdfView.getDocumentFile();
                if (documentFile != null) {
                    Function1<File, Unit> onShare = pdfView.getOnShare();
                    if (onShare != null) {
                        onShare.invoke(documentFile);
                    }
                }
                break;
            }
            case 5: {
                File documentFile = pdfView.getDocumentFile();
                if (documentFile != null) {
                    Function1<File, Unit> onSave = pdfView.getOnSave();
                    if (onSave != null) {
                        onSave.invoke(documentFile);
                    }
                }
                break;
            }
            case 6: {
                File documentFile = pdfView.getDocumentFile();
                if (documentFile != null) {
                    Function1<File, Unit> onPrint = pdfView.getOnPrint();
                    if (onPrint != null) {
                        onPrint.invoke(documentFile);
                    }
                }
                break;
            }
            default:
                break;
        }
        // Every id returns true, including unknown ones, so the click is always reported as
        // handled.
        return true;
    }
}
