// Stand-in for the TakePhoto library's CropOptions (no registry here serves it). The stand-in
// TakePhotoImpl does not crop: the sizes are only kept.
package org.devio.takephoto.model;

public class CropOptions {
    private final int outputX;
    private final int outputY;

    private CropOptions(int outputX, int outputY) {
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private int outputX;
        private int outputY;

        public Builder setOutputX(int outputX) {
            this.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            this.outputY = outputY;
            return this;
        }

        public CropOptions create() {
            return new CropOptions(outputX, outputY);
        }
    }
}
