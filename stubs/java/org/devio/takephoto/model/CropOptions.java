// Stand-in for the TakePhoto library's CropOptions (no registry here serves it). The stand-in
// TakePhotoImpl does not crop: the sizes are not kept.
package org.devio.takephoto.model;

public class CropOptions {

    public static class Builder {

        public Builder setOutputX(int outputX) {
            return this;
        }

        public Builder setOutputY(int outputY) {
            return this;
        }

        public CropOptions create() {
            return new CropOptions();
        }
    }
}
