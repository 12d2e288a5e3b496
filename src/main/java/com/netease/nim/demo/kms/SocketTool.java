/*
 * Builds JSON mutation messages for a directory tree, covering delete, insert and move, and sends
 * each one as a text frame over the shared WebSocket handler. Each public method fills a data
 * object and passes it to sendMsg, which adds a trace object carrying the action type and prefixes
 * the "/tree/mutate" path joined by '#'. For example, deleting ids "1" and "2" sends
 * "/tree/mutate#" followed by JSON with a delete array of those ids and trace.more.actionType set
 * to TREE_DELETE_NODE.
 */
package com.netease.nim.demo.kms;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.data.net.WebSocketHandler;

import java.util.ArrayList;

public class SocketTool {
    private static final String SOCKET_ACTION_TREE_ADD_NODE = "TREE_ADD_NODE";
    private static final String SOCKET_ACTION_TREE_DELETE_NODE = "TREE_DELETE_NODE";
    private static final String SOCKET_ACTION_TREE_DRAG_NODE = "TREE_DRAG_NODE";

    private static final String TREE_MUTATE = "/tree/mutate";


    /**
     * 目录树删除请求
     * "delete":["1","2","3"]
     */
    public static void deleteNodeIds(ArrayList<String> deleteNodeIds) {
        //deleteNodeIds 被删除的节点id集合
        JSONObject dataJson = new JSONObject();
        // The id list goes into the message as a JSON array of strings, and an empty list sends an
        // empty array.
        dataJson.put("delete", deleteNodeIds);
        sendMsg(TREE_MUTATE, dataJson, SOCKET_ACTION_TREE_DELETE_NODE);
    }

    /**
     * 添加新的媒体节点
     *
     * @param treeNodeList 要新添加的媒体节点
     */
    public static void addNodes(ArrayList<IMDMediaNodeInfo> treeNodeList) {
        //treeNodeList 新建媒体节点的集合
        JSONObject dataJson = new JSONObject();//外部容器
        JSONArray array = new JSONArray();//内部容器,插入数组的数据

        for (IMDMediaNodeInfo bean : treeNodeList) {
            JSONObject item = new JSONObject();
            item.put("parentId", bean.getParentId());
            item.put("sortId", bean.getSortId());

            JSONObject itemChild = new JSONObject();
            itemChild.put("title", bean.getTitle());

            JSONObject attribute = new JSONObject();
            // The key is the current time in milliseconds plus a random fraction in [0, 1), turned
            // into text, so nodes added in the same loop usually get different keys.
            attribute.put("key", String.valueOf(System.currentTimeMillis() + Math.random()));
            attribute.put("title", bean.getTitle());
            attribute.put("fileName", bean.getFileName());
            attribute.put("type", bean.getType());
            attribute.put("fileId", bean.getFileId());
            attribute.put("thumbnailPath", bean.getThumbnailPath());
            attribute.put("extension", bean.getExtension());
            attribute.put("knowledgeBaseFileId", bean.getKnowledgeBaseFileId());
            // Sent as the string "false", not as a JSON boolean.
            attribute.put("edit", "false");
            itemChild.put("attribute", attribute);

            item.put("content", itemChild);

            array.add(item);
        }
        dataJson.put("insert", array);

        sendMsg(TREE_MUTATE, dataJson, SOCKET_ACTION_TREE_ADD_NODE);
    }

    /**
     * 对节点排序
     *
     * @param movedTreeNodeList 被移动的节点集合
     */
    public static void sortNodes(ArrayList<IMDMediaNodeInfo> movedTreeNodeList) {
        //movedTreeNodeList 被移动的节点
        JSONObject dataJson = new JSONObject();//外部容器
        // Moves are keyed by node id, so two entries with the same id leave only the last one's
        // parentId and sortId.
        JSONObject move = new JSONObject();//内部容器,移动的数据

        for (int i = 0; i < movedTreeNodeList.size(); i++) {
            IMDMediaNodeInfo bean = movedTreeNodeList.get(i);
            JSONObject item = new JSONObject();
            item.put("parentId", bean.getParentId());
            item.put("sortId", bean.getSortId());
            move.put(bean.getNodeId(), item);
        }
        dataJson.put("move", move);

        sendMsg(TREE_MUTATE, dataJson, SOCKET_ACTION_TREE_DRAG_NODE);
    }

    /**
     * 发送请求消息体到服务器
     */
    private static void sendMsg(String url, JSONObject dataJson, String actionType) {
        JSONObject bodyJson = new JSONObject();
        JSONObject moreJson = new JSONObject();

        moreJson.put("actionType", actionType);
        bodyJson.put("more", moreJson);

        // The trace object is added into the caller's dataJson, so that object is changed by
        // sending.
        dataJson.put("trace", bodyJson);

        // The receiver gets the path, a '#' and the compact JSON text, all in one string.
        String body = url + "#" + dataJson.toJSONString();

        WebSocketHandler.getInstance().send(body);
    }
}
