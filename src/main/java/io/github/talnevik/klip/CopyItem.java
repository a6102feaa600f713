/*
 * One clipboard entry: its text, the time it was recorded in whole seconds, and whether it is a
 * favorite. getTimeElapsed turns that time into an English phrase relative to now, and DataUtils
 * reads the public fields directly to match entries by text and timestamp.
 */
package io.github.talnevik.klip;

public class CopyItem {
    // CopyItem is the object stored in the history and favorites lists
    public String copiedText;
    /**
     * Epoch seconds, boxed; it stays null until setTimestamp is called.
     */
    public Long timestamp;
    public boolean favorited;

    public void setCopiedText(String copiedText) {
        this.copiedText = copiedText;
    }

    public String getCopiedText() {
        return copiedText;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Picks the largest unit that fits and truncates. For example, 125 s gives 2 minutes; 7199 s
     * gives 119 minutes, which is not under 60, so it gives 1 hour; 90000 s gives 25 hours, so it
     * gives 1 day. The timestamp must be set, since unboxing null throws.
     */
    public String getTimeElapsed() {

        long timeElapsed = (System.currentTimeMillis() / 1000L) - timestamp;

        String timeElapsedString;

        if (timeElapsed < 60) {
            int time = (int) timeElapsed;

            if (time == 1) {
                timeElapsedString = String.valueOf(time) + " second ago";
            } else {
                timeElapsedString = String.valueOf(time) + " seconds ago";
            }

        } else if ((timeElapsed / 60L) < 60) {
            // Integer division has already truncated, so rounding changes nothing: 119 s becomes 1
            // minute, not 2.
            int time = Math.round((timeElapsed / 60L));

            if (time == 1) {
                timeElapsedString = String.valueOf(time) + " minute ago";
            } else {
                timeElapsedString = String.valueOf(time) + " minutes ago";
            }

        } else if ((timeElapsed / 3600L) < 24) {
            int time = Math.round((timeElapsed / 3600L));

            if (time == 1) {
                timeElapsedString = String.valueOf(time) + " hour ago";
            } else {
                timeElapsedString = String.valueOf(time) + " hours ago";
            }

        } else {
            int time = Math.round((timeElapsed / 86400L));

            if (time == 1) {
                timeElapsedString = String.valueOf(time) + " day ago";
            } else {
                timeElapsedString = String.valueOf(time) + " days ago";
            }
        }

        return timeElapsedString;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean isFavorited() {
        return favorited;
    }
}
