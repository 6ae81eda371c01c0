/*
 * Callback that receives the URL of a file that was found.
 */
package com.renvitia.newlyricitem;

public interface FileListener {
    void onFileFound(String url);
}
