/*
 * One Function1 covers two actions over a stored long, chosen by classId. Id 0 forwards the value
 * and an AnswerItemState to MatrixQuestionViewModel.b and returns its result. Any other id stores
 * the value, boxed as a Long, under Constants.KEY on the given ViewHolderBinder and returns null.
 */
package surveys;

import com.talsano.surveys.presentation.matrix.MatrixQuestionViewModel;
import com.talsano.surveys.presentation.matrix.micro.MicroSurveyPointMatrixContentView;

import kotlin.jvm.functions.Function1;

import keys.Constants;
import store.ViewHolderBinder;

public final class MatrixAnswerAction implements Function1 {
    public final int classId;
    public final long value;

    public MatrixAnswerAction(long j, int i) {
        this.classId = i;
        this.value = j;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return MatrixQuestionViewModel.b(this.value, (MicroSurveyPointMatrixContentView.AnswerItemState) obj);
            default:
                ViewHolderBinder it = (ViewHolderBinder) obj;
                Long l = this.value;
                Constants constants = Constants.KEY;
                it.set(constants, l);
                return null;
        }
    }
}
