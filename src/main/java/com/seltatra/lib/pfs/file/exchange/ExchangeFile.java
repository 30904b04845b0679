/*
 * Only a name and a path travel with an exchanged file.
 */
package com.seltatra.lib.pfs.file.exchange;

/** A file handed from one place to another (ExchangeListener). */
public interface ExchangeFile {

    String getName();

    String getPath();
}
