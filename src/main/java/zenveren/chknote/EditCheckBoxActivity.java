package zenveren.chknote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits one item's name, extra info and type (0, 1 or 2). Data comes back in the result intent,
 * while rowStep reports the chosen step: 0 done, 1 next row, -1 previous row.
 */
public class EditCheckBoxActivity extends AppCompatActivity {

    // Input data
    public static int editIndex = -1;
    public static boolean onLastRow = false;

    // Output data
    public static int rowStep = 0;

    // UI
    public EditText nameInput;
    public EditText extraInfoInput;
    public RadioButton normalTypeRadio;
    public RadioButton parentTypeRadio;
    public RadioButton childTypeRadio;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_checkbox);

        // Reset on each open so an action from an earlier use is not reported again.
        rowStep = 0;

        nameInput = (EditText) findViewById(R.id.editCheckBoxName);
        extraInfoInput = (EditText) findViewById(R.id.editCheckBoxExtra);
        normalTypeRadio = (RadioButton) findViewById(R.id.radioButtonEditCheckboxNorm);
        parentTypeRadio = (RadioButton) findViewById(R.id.radioButtonEditCheckboxTypeNPC);
        childTypeRadio = (RadioButton) findViewById(R.id.radioButtonEditCheckboxTypePNC);

        int defaultType = 0;
        // Set data and type
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nameInput.setText(extras.getString("EDIT_CHECKBOX_ACTIVITY_NAME", ""));
            extraInfoInput.setText(extras.getString("EDIT_CHECKBOX_ACTIVITY_EXTRA_INFO", ""));
            defaultType = extras.getInt("EDIT_CHECKBOX_ACTIVITY_TYPE_NPC", 0);
        }

        // Any type other than 1 or 2 is shown as normal and returned as 0.
        normalTypeRadio.setChecked(!(defaultType == 1 || defaultType == 2));
        parentTypeRadio.setChecked(defaultType == 1);
        childTypeRadio.setChecked(defaultType == 2);

        // Previous is only enabled for editIndex > 0, so item 0 and the unset -1 have no previous
        // row. Next is disabled on the last row.
        findViewById(R.id.buttonEditCheckboxDel).setEnabled(editIndex > 0);
        findViewById(R.id.buttonEditCheckboxAdd).setEnabled(!onLastRow);
    }

    @Override
    public final void onBackPressed() {
        // Set the result
        buildResult();
        // Back builds the result without ensureNameNotEmpty, so a blank name can come back here,
        // with rowStep 0.
        super.onBackPressed();
    }

    // Process UI button clicks
    public void onButtonClicked(View view) {
        int id = view.getId();

        if (id == R.id.buttonEditCheckboxOk) { // set done
            ensureNameNotEmpty();
            buildResult();
            finish();
        } else if (id == R.id.buttonEditCheckboxAdd) { // next.
            ensureNameNotEmpty();
            buildResult();
            rowStep = 1;
            finish();
        } else if (id == R.id.buttonEditCheckboxDel) { // previous.
            ensureNameNotEmpty();
            buildResult();
            rowStep = -1;
            finish();
        } else if (id == R.id.buttonEditCheckboxHelp) { // help. Return with help on edit checkbox
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("HELP_ACTIVITY_ANCHOR_KEY", "editcheckbox");
            startActivity(intent);
        }
    }

    public final void ensureNameNotEmpty() {
        // A blank or whitespace-only name becomes a single space, so the buttons never return an
        // empty name.
        if (nameInput.getText().toString().trim().length() < 1) {
            nameInput.setText(" ");
        }
    }

    public final void buildResult() {
        // Build result
        Intent intent = new Intent();
        intent.putExtra("EDIT_CHECKBOX_ACTIVITY_NAME", nameInput.getText().toString());
        intent.putExtra("EDIT_CHECKBOX_ACTIVITY_EXTRA_INFO", extraInfoInput.getText().toString());
        // Set type from selection
        {
            if (parentTypeRadio.isChecked()) {
                intent.putExtra("EDIT_CHECKBOX_ACTIVITY_TYPE_NPC", 1);
            } else if (childTypeRadio.isChecked()) {
                intent.putExtra("EDIT_CHECKBOX_ACTIVITY_TYPE_NPC", 2);
            } else {
                intent.putExtra("EDIT_CHECKBOX_ACTIVITY_TYPE_NPC", 0);
            }
        }
        // RESULT_OK is returned for done, next and previous alike. Callers tell them apart through
        // rowStep.
        setResult(Activity.RESULT_OK, intent);
    }
}
