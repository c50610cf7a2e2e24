// Stand-in for the TakePhoto library's TImage (no registry here serves it): one picture, as a file
// on the device.
package org.devio.takephoto.model;

public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    /** Absolute path of the picture file. */
    public String getOriginalPath() {
        return originalPath;
    }
}
