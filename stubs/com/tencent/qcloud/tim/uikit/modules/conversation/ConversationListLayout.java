// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.ImServer;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

/**
 * One row per conversation of ImServer, in its order: the title over the latest message, pinned ones
 * shaded. Written in Java so that the listeners' callers may take the view as View or View?.
 */
public class ConversationListLayout extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(android.view.View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(android.view.View view, int position, ConversationInfo conversationInfo);
    }

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showConversations();
        }
    };

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        showConversations();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Each change clears and rebuilds every row from ImServer, whereas TUIKit's
     * ConversationListLayout is a RecyclerView whose adapter binds the items.
     */
    private void showConversations() {
        removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        List<ConversationInfo> conversations = ImServer.INSTANCE.getConversations();
        for (int i = 0; i < conversations.size(); i++) {
            final int position = i;
            final ConversationInfo info = conversations.get(i);
            MessageInfo last = info.getLastMessage();
            TextView row = new TextView(getContext());
            // A row here holds only the title and the latest text, without the avatar, time and
            // unread count that TUIKit's items show.
            row.setText(info.getTitle() + "\n" + (last == null ? "" : last.getExtra()));
            row.setPadding(pad, pad, pad, pad);
            if (info.isTop()) row.setBackgroundColor(0xFFE3E8EF);
            row.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onItemClick(v, position, info);
            });
            row.setOnLongClickListener(v -> {
                if (itemLongClickListener != null) itemLongClickListener.OnItemLongClick(v, position, info);
                return true;
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImServer.INSTANCE.getChanges().registerObserver(observer);
        showConversations();
    }

    @Override
    protected void onDetachedFromWindow() {
        ImServer.INSTANCE.getChanges().unregisterObserver(observer);
        super.onDetachedFromWindow();
    }
}
