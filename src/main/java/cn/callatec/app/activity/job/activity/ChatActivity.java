/*
 * Shows a one-to-one text chat with the user named by the username extra. The conversation is
 * fetched once, and refresh rebuilds the whole list from its messages. Sending builds a text
 * message addressed to that user, clears the input and calls refresh, so the list is rebuilt only
 * at start and after a send.
 */
package cn.callatec.app.activity.job.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatec.app.activity.R;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户（extra "username"）的单聊：会话中的消息、输入框和发送按钮。
 */
public class ChatActivity extends Activity {
    private String toChatUsername;
    private EMConversation conversation;
    private ListView listView;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_chat);
        toChatUsername = getIntent().getStringExtra("username");
        ((TextView) findViewById(R.id.job_chat_title)).setText(toChatUsername);
        listView = (ListView) findViewById(R.id.job_chat_list);
        input = (EditText) findViewById(R.id.job_chat_input);
        // Kept for the life of the page and read again by every refresh.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        ((Button) findViewById(R.id.job_chat_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString();
                // Whitespace-only input is ignored, but other text is sent untrimmed.
                if (content.trim().length() == 0) {
                    return;
                }
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.addBody(new TextMessageBody(content));
                message.setReceipt(toChatUsername);
                EMChatManager.getInstance().sendMessage(message);
                input.setText("");
                refresh();
            }
        });
        refresh();
    }

    private void refresh() {
        List<String> texts = new ArrayList<String>();
        // Every body is cast to TextMessageBody, so the conversation must hold only text messages.
        // Only the text is shown, not who sent it.
        for (EMMessage message : conversation.getAllMessages()) {
            texts.add(((TextMessageBody) message.getBody()).getMessage());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
    }
}
