/*
 * Edits the preview subject text in a full-width, wrap-height window with no title bar. The
 * starting text comes from the "preview_subject" extra, and the finish button returns the edited
 * text under the same key with RESULT_OK. The close button ends the activity without setting a
 * result. The activity's TextWatcher turns the finish button on only while the text is non-empty.
 */
package com.ku6.duanku.ui.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.ku6.duanku.R;
import com.ku6.duanku.util.LogUtil;

public class SubjectActivity extends Activity implements OnClickListener, TextWatcher {
    private final String TAG = SubjectActivity.class.getSimpleName();
    private EditText subject;
    private ImageView finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_subject);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Close and delete are wired here; the finish button and text field are looked up in
        // onResume.
        View view = this.findViewById(R.id.subject_close);
        view.setOnClickListener(this);
        this.findViewById(R.id.subject_delete).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set up on the first resume only: a later one keeps the user's text and the one watcher.
        if (subject != null) return;
        finish = (ImageView) this.findViewById(R.id.subject_finish);
        subject = (EditText) this.findViewById(R.id.subject_content);
        subject.setOnClickListener(this);
        subject.addTextChangedListener(this);
        String str = this.getIntent().getStringExtra("preview_subject");
        LogUtil.i(TAG, "str--->" + str);
        // Setting non-empty text fires onTextChanged, which is what enables the finish button and
        // attaches its click listener; the explicit call below handles an empty or missing extra.
        subject.setText(str);
        if (TextUtils.isEmpty(str)) {
            btnFinishState(false);
        } else {
            subject.setSelection(str.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subject_close:
                this.finish();
                break;
            case R.id.subject_finish:
                Intent intent = new Intent();
                intent.putExtra("preview_subject", subject.getText().toString());
                this.setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
            case R.id.subject_delete:
                // Clearing the text goes through the watcher, which disables the finish button.
                subject.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            btnFinishState(true);
        } else {
            btnFinishState(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Only the active branch attaches the click listener; when inactive the listener may stay
     * attached, and setEnabled(false) is what blocks clicks.
     */
    private void btnFinishState(boolean active) {
        if (active == true) {
            finish.setBackgroundResource(R.drawable.subject_finish);
            finish.setOnClickListener(this);
            finish.setEnabled(true);
        } else {
            finish.setBackgroundResource(R.drawable.subject_finish_noactive);
            finish.setEnabled(false);
        }
    }
}
