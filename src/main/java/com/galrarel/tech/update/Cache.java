/*
 * Maps each path name to a stored download id that can be set and read.
 */
package com.galrarel.tech.update;

interface Cache {
    void setDownloadId(String pathName, long downloadId);

    long getDownloadId(String pathName);
}
