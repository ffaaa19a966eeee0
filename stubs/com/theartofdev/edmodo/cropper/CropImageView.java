// Stand-in for the image cropper's view class, which no registry here serves: only the guidelines
// option that Measurement passes to CropImage's builder.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    /**
     * Only ON exists in this stub, unlike the library's Guidelines enum, which also has OFF and
     * ON_TOUCH.
     */
    public enum Guidelines { ON }
}
