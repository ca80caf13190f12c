/*
 * One Function1 covers three actions over a stored boolean, chosen by classId. Id 0 passes it with
 * an AnswerItemState to MatrixQuestionViewModel.a, id 1 with a SurveyAnswer to
 * TalsanoAnswerFactory.b, and any other id with a SurveyAnswer to TalsanoAnswerFactory.a. The
 * argument must match its branch's cast.
 */
package surveys;

import com.talsano.surveys.answers.TalsanoAnswerFactory;
import com.talsano.surveys.infrastructure.network.SurveyAnswer;
import com.talsano.surveys.presentation.matrix.MatrixQuestionViewModel;
import com.talsano.surveys.presentation.matrix.micro.MicroSurveyPointMatrixContentView;

import kotlin.jvm.functions.Function1;

public final class TalsanoAnswerAction implements Function1 {
    public final int classId;
    public final boolean value;

    public TalsanoAnswerAction(boolean z, int i) {
        this.classId = i;
        this.value = z;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return MatrixQuestionViewModel.a(this.value, (MicroSurveyPointMatrixContentView.AnswerItemState) obj);
            case 1:
                return TalsanoAnswerFactory.b(this.value, (SurveyAnswer) obj);
            default:
                return TalsanoAnswerFactory.a(this.value, (SurveyAnswer) obj);
        }
    }
}
