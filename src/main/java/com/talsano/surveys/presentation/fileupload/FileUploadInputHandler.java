/*
 * Binds a FileUploadQuestionViewModel into a one-argument function. Kind 0 forwards a
 * FilePickerRequest to the model's optional picker listener, and any other kind reports a removed
 * file by its String.
 */
package com.talsano.surveys.presentation.fileupload;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FileUploadInputHandler implements Function1 {
    public final int kind;
    public final FileUploadQuestionViewModel viewModel;

    public FileUploadInputHandler(FileUploadQuestionViewModel fileUploadQuestionViewModel, int i) {
        this.kind = i;
        this.viewModel = fileUploadQuestionViewModel;
    }

    @Override 
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Function1 onShowFilePickerRequested = this.viewModel.getOnShowFilePickerRequested();
                // With no listener set, the request is dropped and Unit is returned, so the
                // listener must be set before a picker can appear.
                return onShowFilePickerRequested == null ? Unit.INSTANCE : onShowFilePickerRequested.invoke((FilePickerRequest) obj);
            default:
                this.viewModel.onFileRemoved((String) obj);
                return Unit.INSTANCE;
        }
    }
}
