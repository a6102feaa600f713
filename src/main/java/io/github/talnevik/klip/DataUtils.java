package io.github.talnevik.klip;

import java.util.ArrayList;

public class DataUtils {
    // Compare 'copiedText' field of selected item against all other items in ArrayList.
    // Duplicates will have the same time stamps, so finding the item that has both the
    // same text and same timestamp will be the same item
    // In this case, return int index of item in copyList
    // If item is not found, return -1
    public int getCorrespondingItemIndex(ArrayList<CopyItem> copyList, CopyItem copyItem) {

        // A null copiedText in a searched item throws. Two copies of the same text in the same
        // second match alike, and the first found wins.
        for (CopyItem item : copyList) {

            if (item.copiedText.equals(copyItem.copiedText) &&
                    item.timestamp.equals(copyItem.timestamp)) {

                return copyList.indexOf(item);
            }
        }

        return -1;
    }
}
