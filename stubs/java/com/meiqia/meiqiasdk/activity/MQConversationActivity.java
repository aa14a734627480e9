package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meiqia.core.MQManager;

/**
 * Stand-in for the customer-chat SDK's conversation screen (no agent can answer here): it shows
 * the agent and client details it was given, and the messages the user sends, kept on screen.
 */
public class MQConversationActivity extends Activity {

	private TextView log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MQManager m = MQManager.getInstance(this);
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		log = new TextView(this);
		log.setText("Customer chat (no agent is online here)\nagent: " + m.agentId + "\nclient: " + m.clientInfo + "\n");
		final EditText input = new EditText(this);
		Button send = new Button(this);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (input.getText().length() > 0) {
					log.append("me: " + input.getText() + "\n");
					input.setText("");
				}
			}
		});
		box.addView(log);
		box.addView(input);
		box.addView(send);
		setContentView(box);
	}
}
