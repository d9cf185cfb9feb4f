/*
 * Collects messages for Unity and delivers them in batches. pushMessage joins its arguments with
 * '|' and queues the result under the queue's lock. dispatchMessage sends each queued valid
 * message through UnityPlayer.UnitySendMessage in arrival order, then empties the queue.
 */
package com.solrolin.netgame.unity.plugin;

import com.solrolin.netgame.unity.tools.LTLog;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;
import java.util.Queue;

public class PluginMsg {
    public static PluginMsg getInstance() {
        return MessageQueueInstance.sInstance;
    }
    public static void dispatchMessage() {
        getInstance().dispatchMessageInternal();
    }

    /**
     * Guarded by its own monitor in both pushMessage and dispatchMessageInternal.
     */
    private Queue<UnityMessage> msgQueue = new LinkedList<UnityMessage>();

    private class UnityMessage{
        public String unityCallback = null;
        public String unityObj = null;
        public String param = "";

        public UnityMessage(String unityObj, String unityCallback, String param){
            this.unityObj = unityObj;
            this.unityCallback = unityCallback;
            this.param = param;
        }

        public boolean isVaild(){
            if (unityObj != null && unityCallback != null){
                return true;
            }
            return false;
        }

        @Override
        public String toString(){
            String ret = "";
            ret += "obj:" + unityObj + " callback:" + unityCallback + " param:" + param;

            return ret;
        }
    }

    private PluginMsg() {

    }

    public void pushMessage(String unityObj, String unityCallback, String... params){
        // Params "a" and "b" give "a|b", because the final separator is removed; a single param is
        // sent unchanged, and a null or empty params array sends "".
        if (params!=null && params.length != 0){
            StringBuilder temp = new StringBuilder();

            for (String string : params) {
                temp.append(string);
                temp.append('|');
            }
            if (temp.length() > 0 && temp.charAt(temp.length() - 1) == '|') {
                temp.deleteCharAt(temp.length() - 1);
            }
            synchronized(msgQueue){
                UnityMessage msg = new UnityMessage(unityObj, unityCallback, temp.toString());
                msgQueue.offer(msg);
            }

        } else {
            synchronized(msgQueue){
                UnityMessage msg = new UnityMessage(unityObj, unityCallback, "");
                msgQueue.offer(msg);
            }
        }
    }

    private void dispatchMessageInternal(){
        synchronized(msgQueue){
            // Messages missing an object or callback name are dropped unsent; the lock is held
            // during the sends, so a concurrent pushMessage waits until the batch is done.
            for(UnityMessage msg : msgQueue){
                if (msg.isVaild()){
                    LTLog.d("PluginMsg", msg.toString());
                    UnityPlayer.UnitySendMessage(msg.unityObj, msg.unityCallback, msg.param);
                }
            }
            msgQueue.clear();
        }
    }

    /**
     * The JVM creates sInstance once, when getInstance first touches this holder class.
     */
    private static class MessageQueueInstance{
        private static final PluginMsg sInstance = new PluginMsg();
    }
}
