/*
 * Keeps the Note being commented on across recreation through the saved state, and sends the typed
 * text with postComment when sendMessage runs. Only after the server reports success is a local
 * Comment built from the text, the current time and the stored user. That Comment is added to
 * NoteAdapter.postComment, and the screen finishes with RESULT_OK.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.service.tong.ServiceFinished;

import java.util.Date;

/**
 * Writes a comment on one note (extra "data" = Note). The posted comment is queued in the static
 * NoteAdapter.postComment, where the note lists pick it up, and the screen closes with RESULT_OK.
 */
public class PostCommentsActivity extends Base {
	private Note note;
	private EditText etInput;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", note);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			note = (Note) savedInstanceState.getSerializable("data");
		} else {
			note = (Note) getIntent().getSerializableExtra("data");
		}
		setContentView(R.layout.activity_post_comments);
		getSupportActionBar().setTitle(R.string.title_comments);
		etInput = (EditText) findViewById(R.id.chat_input);
	}

	public void sendMessage(View view) {
		final String text = etInput.getText().toString();
		// Empty text sends nothing. Text of spaces only is still sent, because it is not trimmed.
		if (!text.equals("")) {
			service2.postComment(Config.getAppConfig(this).getUserId(), note.getId(), text, null,
					new ServiceFinished<PointrecordResult>(this, true) {
						@Override
						public void onSuccess(PointrecordResult object) {
							super.onSuccess(object);
							// The results may be absent; the points toast appears only when the
							// server returns them.
							if (object.getResults() != null) {
								PointToast.toast(PostCommentsActivity.this, object.getResults().getPoint(), "+");
							}
							// The Comment is built from the text that was sent and the local time,
							// not from the response.
							Comment comment = new Comment();
							comment.setContent(text);
							comment.setTime(new Date());
							comment.setUser(Config.getAppConfig(PostCommentsActivity.this).getUser());
							comment.setNote(note);
							NoteAdapter.postComment.add(comment);
							setResult(RESULT_OK);
							finish();
						}
					});
		}
	}
}
