/*
 * Base for activities that form one step of a chained input flow. Each step receives the ordered
 * step list, with itself first, plus a serializable model; proceedToNextStep reports the model
 * through onResult and either launches the next class for result or, on the last step, sets the
 * flow result and finishes. Results travel back through onActivityResult, where a finish flag
 * makes every earlier step finish too, unwinding the whole chain.
 */
package app.input.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.ui.base.ResultCallback;
import app.ui.base.ToolbarActivity;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class InputActivityBase<T extends Serializable> extends ToolbarActivity implements ResultCallback<T> {

    public static final String EXT_FINISH = "fnshExt";
    public static final int REQUEST_NEXT_STEP = 1001;
    public static final String EXTRA_STEPS = "bextStp";
    public static final String EXTRA_MODEL = "stmMdl";
    public static final String EXTRA_LAST_STEP = "lstStp";
    public static final String EXTRA_REQUEST_CODE = "rqsCd";
    public static final String INTERNAL_EXTRA_RESULT = "resDt";

    public T model;
    public Intent resultIntent;
    public int requestCode = 0;

    public ArrayList<Class> stepClasses;

    /**
     * Drops the first entry, the current step: [A, B, C] gives [B, C], a single entry gives an
     * empty list, and a null or empty list gives null.
     */
    public ArrayList<Class> getRemainingSteps() {
        ArrayList<Class> classList = null;
        if (this.stepClasses != null && !this.stepClasses.isEmpty()) {
            classList = new ArrayList<Class>();
            for (int index = 1; index < this.stepClasses.size(); ++index) {
                classList.add(this.stepClasses.get(index));
            }
        }
        return classList;
    }

    public void proceedToNextStep() {
        ArrayList<Class> remainingSteps = getRemainingSteps();
        // onResult runs before navigation, so subclasses see the final model whether or not
        // another step follows.
        onResult(this.model);
        if (remainingSteps != null && !remainingSteps.isEmpty()) {
            Intent nextStepIntent = new Intent(this, remainingSteps.get(0));
            // Only the final step gets the last-step flag: from [A, B, C] step A launches B
            // without it, and B launches C with it.
            if (remainingSteps.size() == 1) {
                nextStepIntent.putExtra(EXTRA_LAST_STEP, true);
            }
            nextStepIntent.putExtra(EXTRA_STEPS, remainingSteps);
            nextStepIntent.putExtra(EXTRA_MODEL, model);
            startActivityForResult(decorateIntent(nextStepIntent), REQUEST_NEXT_STEP);
        } else {
            // With a result intent the finish flag tells each earlier step to finish as well;
            // without one, result code 1902 is set with no data, so earlier steps, which only
            // react to non-null data, stay open.
            if (this.resultIntent != null) {
                this.resultIntent.putExtra(EXT_FINISH, true);
                setResult(Activity.RESULT_OK, resultIntent);
            } else {
                setResult(1902);
            }
            finish();
        }
    }

    public final void ensureResultIntent() {
        if (this.resultIntent == null) {
            this.resultIntent = new Intent();
        }
    }

    public Intent decorateIntent(Intent intent) {
        return intent;
    }

    public abstract int getLayoutId();

    public T createDefaultModel() {
        return null;
    }

    public void setResultDate(String resultDate) {
        ensureResultIntent();
        // A blank value adds no extra, but the result intent is still created, which makes
        // proceedToNextStep take the finishing branch.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(resultDate)) {
            this.resultIntent.putExtra(INTERNAL_EXTRA_RESULT, resultDate);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_NEXT_STEP && data != null) {
            boolean clearFlow = data.getBooleanExtra(EXT_FINISH, false);

            // The child's data becomes this step's result whether or not it finishes, so the last
            // step's extras reach the flow's caller.
            setResult(RESULT_OK, data);
            if (clearFlow) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED carries no data, so the previous step's onActivityResult ignores it and
        // that step stays open.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Intent intent = getIntent();
        if (intent != null) {
            try {
                this.stepClasses = (ArrayList<Class>) intent.getSerializableExtra(EXTRA_STEPS);
            } catch (final Exception e) {
                this.stepClasses = null;
            }

            // The finally block supplies createDefaultModel, null unless overridden, when the
            // extra is missing.
            try {
                this.model = (T) intent.getSerializableExtra(EXTRA_MODEL);
            } finally {
                if (model == null) {
                    this.model = createDefaultModel();
                }
            }

            // check for the request code
            this.requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
        } else {
            Log.e("AbstractInputActivity", "Intent is null");
        }
    }

}
