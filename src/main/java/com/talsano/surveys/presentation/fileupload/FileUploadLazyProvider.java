package com.talsano.surveys.presentation.fileupload;

import com.talsano.surveys.presentation.page.viewholder.FileUploadViewHolder;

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
        // Kind 0 reads isUploadHolding, and any other kind forwards an add-file request through
        // FileUploadViewHolder. Both use the same viewModel.
        switch (this.kind) {
            case 0:
                return FileUploadQuestionViewModel.isUploadHolding(this.viewModel);
            default:
                return FileUploadViewHolder.forwardAddFileRequest(this.viewModel);
        }
    }
}
