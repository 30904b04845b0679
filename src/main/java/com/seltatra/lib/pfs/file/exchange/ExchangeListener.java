/*
 * Delivers the chosen files and the keep-source choice together in a single call.
 */
package com.seltatra.lib.pfs.file.exchange;

import java.util.List;

/** Takes the files a picker chose; keepSource says whether their originals stay where they are. */
public interface ExchangeListener {
    void onExchange(boolean keepSource, List<? extends ExchangeFile> files);
}
