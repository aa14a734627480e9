package com.welmerex.exmobi.geetest;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the captcha SDK's dialog (its page and verification cloud are not available
 * here). In place of the cloud's puzzle it asks a small sum; once it is ready (the listener is
 * set) it shows itself. A right answer gives gtResult(true, {geetest_challenge, geetest_validate,
 * geetest_seccode}) for the page's server; a wrong one asks a new sum. Without gt or challenge it
 * reports gtError.
 */
public class GtDialog extends Dialog {

	public interface GtListener {
		void gtResult(boolean success, String result);

		void gtError();

		void gtCallClose();

		void gtCallReady(Boolean status);
	}

	public static class Builder {
		private final Context context;
		private final String gt;
		private final String challenge;
		private boolean https;
		private String language;

		public Builder(Context context, String gt, String challenge, Boolean success) {
			this.context = context;
			this.gt = gt;
			this.challenge = challenge;
		}

		public Builder setBaseURL(boolean https) {
			this.https = https;
			return this;
		}

		public Builder setLanguage(String language) {
			this.language = language;
			return this;
		}

		public GtDialog build() {
			return new GtDialog(this);
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Builder b;
	private final TextView question;
	private final EditText answer;
	private int expected;
	private GtListener listener;

	private GtDialog(Builder builder) {
		super(builder.context);
		b = builder;
		setTitle("Verification");
		LinearLayout box = new LinearLayout(b.context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setPadding(32, 32, 32, 32);
		question = new TextView(b.context);
		answer = new EditText(b.context);
		answer.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button ok = new Button(b.context);
		ok.setText("Verify");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit(answer.getText().toString());
			}
		});
		box.addView(question);
		box.addView(answer);
		box.addView(ok);
		setContentView(box);
		newQuestion();
	}

	private void newQuestion() {
		int a = 1 + random.nextInt(9), c = 1 + random.nextInt(9);
		expected = a + c;
		question.setText(a + " + " + c + " = ?");
		answer.setText("");
	}

	public void setGtListener(GtListener l) {
		listener = l;
		if (b.gt == null || b.gt.length() == 0 || b.challenge == null || b.challenge.length() == 0) {
			l.gtError();
			return;
		}
		l.gtCallReady(true);
		show();
	}

	/** Checks an answer to the shown sum. */
	public void submit(String text) {
		if (!String.valueOf(expected).equals(text.trim())) {
			newQuestion();
			return;
		}
		String validate = UUID.randomUUID().toString().replace("-", "");
		try {
			JSONObject r = new JSONObject().put("geetest_challenge", b.challenge)
					.put("geetest_validate", validate).put("geetest_seccode", validate + "|" + b.gt);
			dismiss();
			listener.gtResult(true, r.toString());
		} catch (Exception e) {
			listener.gtError();
		}
	}

	/** The sum shown, as "a + b = ?". */
	public String getQuestion() {
		return question.getText().toString();
	}
}
