/*
 * Shows an about screen built as one styled text: app name and version, license, intro, build
 * details, a contact line with a clickable span, and a listing of the files in the app's private
 * files directory. When MainActivity.developerMode is set, each listed file also gets two
 * FileActionSpan links, and the text lists NotePrefs scroll positions and sorting keys. onCreate
 * lays out the view and calls showAppInfo once. The options menu opens a debug code dialog whose
 * OK goes to DebugCodeListener, and the up arrow finishes the activity.
 */
package zenveren.chknote;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.checklist.NotePrefs;
import app.checklist.NoteFile;
import app.checklist.LabelRange;
import app.checklist.DebugCodeListener;
import app.checklist.FinishActivitySpan;

import insets.InsetsListener;

public class AboutActivity extends AppCompatActivity {

    public static final int defaultValue = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge lets content draw under the system bars, which is why the container below
        // gets an insets listener to keep its content clear of them.
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_about);

        // Apply window insets to main container
        View aboutContainer = findViewById(R.id.activityAbout);
        ViewCompat.setOnApplyWindowInsetsListener(aboutContainer, new InsetsListener(3));

        // Action bar back button
        ActionBar aboutActionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when one exists.
        if (aboutActionBar != null) aboutActionBar.setDisplayHomeAsUpEnabled(true);

        showAppInfo();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Construct the action bar.
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.resetOptions) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Debug code");
            // The message shows a fixed "Forced: 0" line, then 1 or 0 for whether
            // MainActivity.developerMode is on at the moment the dialog opens.
            builder.setMessage("Forced: 0\n" + (MainActivity.developerMode ? "1 ": "0 " ));
            final EditText input = new EditText(AboutActivity.this);
            input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Input is capped at 50 characters; DebugCodeListener holds this EditText, so it reads
            // the typed code when OK is pressed.
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
            input.setText("");
            builder.setView(input);
            builder.setPositiveButton("OK", new DebugCodeListener(this, input));
            builder.setNegativeButton("Cancel", new app.checklist.CancelDialogListener());
            builder.create().show();
            return true;
        } else if (id == android.R.id.home) {
            // The up arrow enabled in onCreate arrives here as android.R.id.home and just closes
            // this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // show essential app build info
    public final void showAppInfo() {
        String versionName = "";
        int versionCode = 0;
        // If the package lookup throws, versionCode is set back to 0 and versionName keeps
        // whatever was assigned, so the heading can read as the app name followed by a bare "v".
        try { // technically these can throw NameNotFoundException
            versionName = getPackageManager().getPackageInfo( getPackageName(), 0).versionName;
            versionCode = getPackageManager().getPackageInfo( getPackageName(), 0).versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
        final TextView appInfoHeading = (TextView) findViewById(R.id.appInfo);
        appInfoHeading.setText( getResources().getString(R.string.app_name) + " v" + versionName);
        final TextView appLicenseHeading = (TextView) findViewById(R.id.licenseInfo);
        appLicenseHeading.setText(getResources().getString(R.string.appLicenseInfo));
        // system information
        final TextView appDetails = (TextView) findViewById(R.id.appDetails);
        // LinkMovementMethod is what lets the ClickableSpans added below react to taps; without it
        // they are drawn but do nothing.
        appDetails.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableStringBuilder sb = new SpannableStringBuilder();
        StyleSpan bs;
        sb.clear();
        // intro
        sb.append(getResources().getString(R.string.app_intro)).append("\n");
        bs = new StyleSpan(android.graphics.Typeface.BOLD);
        // The bold span runs from offset 0 to the end of the intro's newline, so only the intro
        // line is bold and the details appended next are not.
        sb.setSpan(bs, 0, sb.length(), 0);
        sb.append(getResources().getString(R.string.app_intro_details));
        sb.append("\n\n");
        // App details
        bs = new StyleSpan(android.graphics.Typeface.BOLD);
        // Each heading records its start offset before it is appended, so the bold span covers
        // just that heading and its newline.
        int headingStart = sb.length();
        sb.append(getString(R.string.app_details)).append("\n");
        sb.setSpan(bs, headingStart, sb.length(), 0);
        sb.append("VersionCode: ").append(versionCode + "");
        // FLAG_DEBUGGABLE is one bit in ApplicationInfo.flags, so masking it and testing for
        // nonzero gives Yes only for debuggable builds.
        sb.append("\nDebuggable: ").append(((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "Yes": "No"));
        sb.append("\nBuild time: ").append("2025-09-14 1200");
        sb.append("\n\n");
        // contact details
        bs = new StyleSpan(android.graphics.Typeface.BOLD);
        headingStart = sb.length();
        sb.append("Contact");
        sb.setSpan(bs, headingStart, sb.length(), 0);
        sb.append("\nTo report bugs or suggest changes - send a mail to ");
        int clickableStart = sb.length();
        sb.append("contact@mail.example");
        // Only the contact text between clickableStart and the current end is covered, so a tap
        // there runs FinishActivitySpan and the surrounding sentence stays plain.
        ClickableSpan contactClickable = new FinishActivitySpan(this);
        sb.setSpan(contactClickable, clickableStart, sb.length(), 0);
        sb.append(".\nFeedback is welcome.");
        sb.append("\n\n");
        {
            bs = new StyleSpan(android.graphics.Typeface.BOLD);
            headingStart = sb.length();
            sb.append("Internal app files:\n");
            sb.setSpan(bs, headingStart, sb.length(), 0);
            // A fixed pattern with Locale.US keeps modification times in the same digits and field
            // order on every device.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            File appLocalDir = getFilesDir();
            if (appLocalDir != null) {
                // listFiles returns null when the directory can't be listed, which skips the whole
                // listing; Arrays.sort then orders the entries by path name.
                File appFiles[] = appLocalDir.listFiles();
                if (appFiles != null) {
                    Arrays.sort(appFiles);
                    int n = 0;
                    for (File iFile : appFiles) {
                        // The counter caps the list: the first 200 files are shown, and on the
                        // 201st n is already 200, so "..." is appended and the loop stops.
                        if (n++ >= 200) {
                            sb.append("...");
                            break;
                        }
                        // file name
                        headingStart = sb.length();
                        sb.append("" + iFile.getName());
                        // In developer mode the name is covered by a FileActionSpan with mode 0,
                        // and a trailing DEL label by a second span with mode 1, both given the
                        // absolute path.
                        if (MainActivity.developerMode) {
                            String fullPath = iFile.getAbsolutePath();
                            ClickableSpan deleteFileClickable_FileName = new app.checklist.FileActionSpan(this, fullPath, 0);
                            sb.setSpan(deleteFileClickable_FileName, headingStart, sb.length(), 0);
                            sb.append("  ");
                            headingStart = sb.length();
                            sb.append("DEL");
                            deleteFileClickable_FileName = new app.checklist.FileActionSpan(this, fullPath, 1);
                            sb.setSpan(deleteFileClickable_FileName, headingStart, sb.length(), 0);
                        }

                        sb.append("\n");
                        if (iFile.getName().endsWith(".chknote")) {
                            NoteFile theNote = new NoteFile();
                            // The title line is added only when loadFile returns true, so a note
                            // that fails to load still shows its name, size and date.
                            if (theNote.loadFile(iFile.getName(), this, true)) {
                                sb.append("  " + theNote.title + "\n");
                            }
                        }
                        sb.append("  ").append(iFile.length() + " bytes\n");
                        sb.append("  ").append("Modified " + df.format(new Date(iFile.lastModified())) + "\n");
                    }
                }
            }
        }

        // scroll positions
        if (MainActivity.developerMode) {
            sb.append("\nScrolls:\n");
            StringBuilder scrolls = new StringBuilder();
            // Scroll entries are separated by newlines with none after the last; if NotePrefs is
            // not initialized the Scrolls header stays with nothing under it.
            if (NotePrefs.initialized) {
                for (LabelRange range : NotePrefs.scrollPositions) {
                    if (scrolls.length() > 0) {
                        scrolls.append("\n");
                    }
                    scrolls.append(range.label + " : " + range.startPos + " " + range.endPos);
                }
            }
            sb.append(scrolls.toString());

            sb.append("\n\nSorting:");
            // Sorting keys are read without the initialized check used for scroll positions, each
            // on its own line.
            for (String skey : NotePrefs.sortingKeys) {
                sb.append("\n").append(skey);
            }
        }

        // Passing the builder itself keeps its bold and clickable spans in the shown text.
        appDetails.setText(sb);
    }
}
