/*
 * Receives the outcome of a picker: either a list of chosen file paths or a cancellation.
 */
package com.bi.mobile.plugins.imageVideoPicker;

import java.util.List;

public interface ImagePickerCallback {
    void takeSuccess(List<String> filePathList);

    void takeCancel();
}
