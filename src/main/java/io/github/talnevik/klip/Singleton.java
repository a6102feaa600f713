package io.github.talnevik.klip;

/**
 * One flag for the whole process: the adapters set it when they put a saved item on the
 * clipboard, and the clipboard service reads and clears it.
 */
public class Singleton {

    private static final Singleton instance = new Singleton();

    private boolean isFromCopyPasteHistory;

    public static Singleton getInstance() {
        return instance;
    }

    public boolean getIsFromCopyPasteHistory() {
        return isFromCopyPasteHistory;
    }

    public void setIsFromCopyPasteHistory(boolean isFromCopyPasteHistory) {
        this.isFromCopyPasteHistory = isFromCopyPasteHistory;
    }
}
