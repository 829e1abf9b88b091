// Stand-in for the barcode scanner library's me.dm7.barcodescanner.zbar.ZBarScannerView: the camera is a device, so
// this view shows no preview; a decoded code is handed in through onCodeDecoded and reaches the result handler.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ZBarScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;
    private boolean mPreviewing;

    public ZBarScannerView(Context context) {
        this(context, null);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setBackgroundColor(Color.BLACK);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        mPreviewing = true;
    }

    public void stopCamera() {
        mPreviewing = false;
    }

    /** Scanning goes on after a result, reporting to the given handler. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        mPreviewing = true;
    }

    /**
     * Where the camera's decoder would report a code. Only while the camera previews; the preview
     * then stops until resumeCameraPreview, so each scan gives one result.
     */
    public boolean onCodeDecoded(String contents) {
        if (!mPreviewing || mResultHandler == null) {
            return false;
        }
        mPreviewing = false;
        Result result = new Result();
        result.setContents(contents);
        ResultHandler handler = mResultHandler;
        handler.handleResult(result);
        return true;
    }
}
