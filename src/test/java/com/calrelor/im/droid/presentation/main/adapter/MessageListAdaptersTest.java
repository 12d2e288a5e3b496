/*
 * Checks which content holder each of four list adapters draws for each message kind.
 * MultiCollectionAdapter and PinAdapter read messages back from the JSON that saved collections
 * and pins hold, while MergeListAdapter and SearchInSessionListAdapter take IMMessages directly.
 * The same seven messages go to every adapter. Each row is created and bound by hand, and the
 * holder is told by which known view appears inside its content container. The expected lists pair
 * with messages() by position.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Collect;
import com.calrelor.im.droid.data.pojo.Pin;
import com.calrelor.im.droid.presentation.extensions.MsgConvertHelper;
import com.calrelor.im.droid.presentation.main.MessageListTestSupport;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which content holder each message kind gets in the four list adapters. */
@RunWith(RobolectricTestRunner.class)
public class MessageListAdaptersTest extends MessageListTestSupport {


    private static IMMessage custom(String json) {
        // The JSON goes through CustomAttachParser to become the attachment of a P2P message to
        // bob.
        return MessageBuilder.createCustomMessage("bob", SessionTypeEnum.P2P, new CustomAttachParser().parse(json));
    }

    /** A text, an image, shares 1, 2 and 3, a merged record and an unknown custom kind. */
    private static List<IMMessage> messages() {
        // The three shares all use type 1014 and differ only in their fields: a URL alone, a URL
        // with a title, and a file with a name, a size and an empty auth list.
        return Arrays.asList(
                MessageBuilder.createTextMessage("bob", SessionTypeEnum.P2P, "hi"),
                MessageBuilder.createImageMessage("bob", SessionTypeEnum.P2P,
                        new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png")),
                custom("{\"type\":1014,\"id\":1,\"url\":\"https://docs.example/a\"}"),
                custom("{\"type\":1014,\"id\":2,\"url\":\"https://docs.example/b\",\"title\":\"B\"}"),
                custom("{\"type\":1014,\"id\":3,\"fileName\":\"a.pdf\",\"fileSize\":1,\"authList\":[]}"),
                custom("{\"type\":1051,\"id\":1,\"recordFromName\":\"Chat\",\"msgSimpleList\":[],\"reqMsgs\":[]}"),
                custom("{\"type\":1013,\"id\":1}"));
    }

    /** The holder drawn in the row's content container, told by its layout. */
    private static String holderIn(RecyclerView.Adapter adapter, RecyclerView list, int position) {
        // The row is built for the view type of its own position, as the list would build it, and
        // then bound to that position.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        ViewGroup content = row.itemView.findViewById(R.id.fl_content_container);
        // An empty container means the adapter drew no holder for this kind.
        if (content.getChildCount() == 0) {
            return "none";
        }
        // Each id pairs with the name at the same index; the first id found wins, so the order
        // decides when a layout holds more than one.
        int[] ids = {R.id.nim_message_item_text_body, R.id.message_item_thumb_thumbnail, R.id.authorization,
                R.id.url, R.id.nim_message_item_calendar, R.id.content};
        String[] holders = {"text", "image", "file", "share", "link", "merge"};
        for (int i = 0; i < ids.length; i++) {
            if (content.findViewById(ids[i]) != null) {
                return holders[i];
            }
        }
        // Covers a holder that was drawn but contains none of these views.
        return "unknown";
    }

    private static List<String> holders(RecyclerView.Adapter adapter, RecyclerView list) {
        list.setAdapter(adapter);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            found.add(holderIn(adapter, list, i));
        }
        return found;
    }

    @Test
    public void savedMessagesGetTheHolderOfTheirKind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<Collect> collects = new ArrayList<>();
        List<Pin> pins = new ArrayList<>();
        for (IMMessage message : messages()) {
            // What the chat's Collect and Pin send, as the lists read it back.
            String desc = JSON.toJSONString(MsgConvertHelper.ConvertNimMsg(message));
            Collect collect = new Collect();
            collect.setBookmarkDesc(desc);
            collects.add(collect);
            Pin pin = new Pin();
            pin.setPinDesc(desc);
            // Pins also get a time, set to "0", since only the holder is checked.
            pin.setMsgTime("0");
            pins.add(pin);
        }
        // Unknown custom kinds draw nothing; shares 1 are links, 3 files, others plain shares.
        List<String> expected = Arrays.asList("text", "image", "link", "share", "file", "merge", "none");

        MultiCollectionAdapter collectAdapter = new MultiCollectionAdapter(list, activity);
        collectAdapter.setData(collects);
        // The same list view is reused; holders() later sets the pin adapter on it in place of
        // this one.
        assertEquals(expected, holders(collectAdapter, list));
        PinAdapter pinAdapter = new PinAdapter(list, activity);
        pinAdapter.setData(pins);
        // Pins give the same holders as collections.
        assertEquals(expected, holders(pinAdapter, list));
    }

    @Test
    public void chatMessagesGetTheHolderOfTheirKind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));

        // The merge list takes the messages themselves, with no JSON round trip, and draws the
        // same holders.
        MergeListAdapter mergeAdapter = new MergeListAdapter(list, activity);
        mergeAdapter.setData(messages());
        assertEquals(Arrays.asList("text", "image", "link", "share", "file", "merge", "none"),
                holders(mergeAdapter, list));
        // Search results draw only text and shares.
        SearchInSessionListAdapter searchAdapter = new SearchInSessionListAdapter(list, activity);
        searchAdapter.setData(messages());
        // The image and the merged record draw nothing here either.
        assertEquals(Arrays.asList("text", "none", "link", "share", "file", "none", "none"),
                holders(searchAdapter, list));
    }
}
