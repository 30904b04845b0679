/*
 * An IOException type for private file system failures, carrying only a message.
 */
package com.seltatra.lib.pfs.exception;

import java.io.IOException;

public class PfsIOException extends IOException {

    public PfsIOException(String message) {
        super(message);
    }
}
