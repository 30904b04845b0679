/*
 * Wraps a java.io.File with the root of its tree, and hands that same root on to every wrapper
 * made by getParent or listFiles. Queries go straight to the File, while failed navigation throws
 * PfsIOException instead of giving null. Equality and hashing ignore the root.
 */
package com.seltatra.lib.pfs.file;

import com.seltatra.lib.pfs.exception.PfsIOException;
import com.seltatra.lib.pfs.file.exchange.ExchangeFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A file or folder of a private file system; equal when the paths are. */
public class PrivateFile implements ExchangeFile {

    private final File root;
    private final File file;

    public PrivateFile(File root, File file) {
        this.root = root;
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    /** The folder holding this one; the root has none. */
    public PrivateFile getParent() throws PfsIOException {
        // Stops at the root, or at a path with no parent part, such as a bare "a.jpg".
        if (file.equals(root) || file.getParentFile() == null) {
            throw new PfsIOException("no parent above the root: " + file);
        }
        return new PrivateFile(root, file.getParentFile());
    }

    public List<PrivateFile> listFiles() throws PfsIOException {
        File[] children = file.listFiles();
        // File.listFiles gives null for a path that is not a directory or cannot be read; an empty
        // folder still gives an empty list.
        if (children == null) {
            throw new PfsIOException("cannot list " + file);
        }
        List<PrivateFile> files = new ArrayList<>();
        for (File child : children) {
            files.add(new PrivateFile(root, child));
        }
        return files;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PrivateFile && ((PrivateFile) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
