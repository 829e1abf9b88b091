// Stand-in for the barcode scanner library's me.dm7.barcodescanner.zbar.Result: the text of a scanned code.
package me.dm7.barcodescanner.zbar;

public class Result {

    private String mContents;

    public void setContents(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}
