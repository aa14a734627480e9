/*
 * Renders a text chat message. createTextMsgRender reuses a recycled row or inflates the mine or
 * other layout, giving new rows a BaseHolder that carries their portrait and failed-marker views,
 * then calls render. render lets the base class fill the common parts, then sets the body with
 * emoticon codes parsed into images and makes web URLs tappable. Layout and view ids are resolved
 * by name through ResManager.
 */
package com.welmerex.rtc.ui.chat.item;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.zenvinex.FHImComponent.stub.ResManager;
import com.welmerex.common.components.emotion.Emoparser;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.DemoContact;
import com.welmerex.rtc.service.DemoContactService;
import com.welmerex.rtc.service.store.dataobj.ContactEntity;
import com.welmerex.rtc.ui.chat.MessageAdapter;
import com.welmerex.rtc.ui.chat.item.holder.BaseHolder;

public class TextRenderView extends BaseMsgRenderView {

    private TextView messageContent;

    public static TextRenderView inflater(Context context, ViewGroup viewGroup,boolean isMine) {
        // isMine chooses between the layouts for sent and received messages; attachToRoot is false
        // so the adapter adds the row itself.
        int resId = isMine ? ResManager.getInstance().getResourcesIdentifier("R.layout.tt_mine_text_message_item") :
            ResManager.getInstance().getResourcesIdentifier("R.layout.tt_other_text_message_item");
        TextRenderView textRenderView = (TextRenderView) LayoutInflater.from(context).inflate(resId, viewGroup, false);
        textRenderView.isMine = isMine;
        textRenderView.setParentView(viewGroup);
        return textRenderView;
    }

    public static View createTextMsgRender(MessageAdapter adapter, IMCommNormalMessage msg,
            int position, View convertView,ViewGroup viewGroup,boolean isMine) {
        Context context  = adapter.getContext().getContext();
        context = FHImChatComponentRelativeLayout.act;
        IMCommNormalMessage textMessage  = msg;
        ContactEntity userEntity = DemoContactService.instance.getContactInfo(textMessage.sender);
        if(userEntity == null){
    		DemoContact tmp = new DemoContact();
    		tmp.imno = textMessage.sender;
    		tmp.iconurl = "";
    		tmp.name = textMessage.senderName;
        }
        
        TextRenderView textRenderView;
        // A recycled convertView is cast directly, so it must have been inflated as a
        // TextRenderView.
        if (convertView == null) {
        	textRenderView = inflater(context, viewGroup , isMine);
        	BaseHolder holder = new BaseHolder();
        	holder.setPortrait(textRenderView.portrait);
        	holder.setMessageFailed(textRenderView.messageFailed);
        	textRenderView.setTag(holder);
        } else {
        	textRenderView = (TextRenderView) convertView;
        }
        TextView textView = textRenderView.messageContent;
        // Returning false leaves the long press unconsumed.
        textView.setOnLongClickListener(new OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) {
		        return false;
		    }
        });
        
        textRenderView.render(textMessage, context);
        return textRenderView;
    }
    
    
    public TextRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageContent = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.message_content"));
    }

    @Override
    public void render(IMCommNormalMessage messageEntity, Context context) {
        super.render(messageEntity, context);
        IMCommNormalMessage textMessage = messageEntity;
        String content = textMessage.content;
        // The text is set first and Linkify runs on it afterwards; in the other order the new text
        // would replace the link spans.
        messageContent.setText(Emoparser.getInstance(getContext()).emoCharsequence(content));
        Linkify.addLinks(messageContent, Linkify.WEB_URLS);
    }
    
    @Override
    public void msgFailure(IMCommNormalMessage messageEntity) {
    	super.msgFailure(messageEntity);
    }
}
