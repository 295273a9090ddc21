package com.unicorn.downex.core;

import java.util.ArrayList;

/**
 * Replacement for the downex download library (no jar is served): the messages the Downloader
 * answers with and sends to its watchers.
 */
public class DownloadMessage {

    /** Answer of start and resume: whether the download was taken on. */
    public static class BooleanMessage extends DownloadMessage {
        public final boolean value;

        BooleanMessage(boolean value) {
            this.value = value;
        }
    }

    /** Answer of pause: the key of the paused download, or null when there was none. */
    public static class StringMessage extends DownloadMessage {
        public final String value;

        StringMessage(String value) {
            this.value = value;
        }
    }

    /**
     * The state of one download. status is one of the Downloader.STATUS_* codes; retryAfter (ms)
     * is set with STATUS_RETRY_NETWORK and STATUS_RETRY_SERVER.
     */
    public static class ProgressMessage extends DownloadMessage {
        public String key;
        public int status;
        public long totalBytes;
        public long currentBytes;
        public long retryAfter;
    }

    /** What a watcher's Handler gets as Message.obj at each monitor tick. */
    public static class ProgressMessageList extends ArrayList<ProgressMessage> {
        private static final long serialVersionUID = 1L;
    }
}
