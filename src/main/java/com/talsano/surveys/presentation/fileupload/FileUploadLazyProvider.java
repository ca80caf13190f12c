package com.talsano.surveys.presentation.fileupload;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FileUploadLazyProvider implements Function0 {
    public final FileUploadQuestionViewModel viewModel;
    public final int kind;

    public FileUploadLazyProvider(FileUploadQuestionViewModel fileUploadQuestionViewModel, int i) {
        this.kind = i;
        this.viewModel = fileUploadQuestionViewModel;
    }

    @Override 
    public final Object invoke() {
        // Kind 0 reads whether the upload holds (the files are locked), and any other kind forwards
        // an add-file request. Both use the same viewModel.
        switch (this.kind) {
            case 0:
                return this.viewModel.getBindingData().getAreFilesLocked();
            default:
                this.viewModel.onAddFileRequested();
                return Unit.INSTANCE;
        }
    }
}
