/*
 * Builds a plugin registry from a JSON asset and forwards activity lifecycle calls to each plugin.
 * loadPlugin reads the "plugin_list" array, sorts the entries by ascending priority, instantiates
 * each "key" as a class name, and stores the instances in an insertion-ordered map. Every on*
 * method then walks that map, so plugins see callbacks in priority order. loadPlugin must run
 * before getPlugin or any on* method, because only loadPlugin creates the map.
 */
package com.solrolin.netgame.unity.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginMgr {
    public static final String TAG = "PluginMgr";
    private static final String PLUGIN_CONFIG = "ltplugin" + File.separator + "plugin_config.json";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PluginMgr instance = null;
    /**
     * Keyed by the class name from the config; LinkedHashMap keeps the order in which plugins were
     * loaded.
     */
    private LinkedHashMap<String, Plugin> pluginRegs;

    /**
     * One parsed entry of plugin_list: the class name, the priority, and the raw "load" string
     * passed to Plugin.load.
     */
    private class PluginJson{
        String key;
        int priority;
        String loadJson;
    }

    public static PluginMgr getInstance(){
        if (instance == null){
            instance = new PluginMgr();
        }
        return instance;
    }

    public Plugin getPlugin(String pluginKey){
        Plugin ret = null;

        // Returns null and logs an error for a key that was not loaded, including one skipped
        // because loadPlugin stopped on an exception.
        if (pluginRegs.containsKey(pluginKey)){
            ret = pluginRegs.get(pluginKey);
        } else {
            Log.e(TAG, "Plugin " + pluginKey + " not load!");
        }
        return ret;
    }
    public void loadPlugin(Context activity){
        // The map is replaced on each call, so reloading drops earlier plugin instances; because
        // it is created before the try, a failed read still leaves an empty registry.
        pluginRegs = new LinkedHashMap<String, Plugin>();
        AssetManager am = activity.getAssets();
        try{
            InputStream is = am.open(PLUGIN_CONFIG);
            if(is != null){
                int len=is.available();
                byte[] content=new byte[len];
                is.read(content);
                is.close();
                String pluginListString = new String(content,"UTF-8");

                JSONObject pluginlist = new JSONObject(pluginListString);

                ArrayList<PluginJson> configs = new ArrayList<PluginJson>();

                if (null!=pluginlist){
                    JSONArray pluginList = pluginlist.optJSONArray("plugin_list");

                    if (pluginList!=null){
                        for(int i=0;i<pluginList.length();i++){
                            JSONObject plugin = pluginList.getJSONObject(i);

                            PluginJson temp = new PluginJson();
                            // getString and getInt throw JSONException for a missing field; this
                            // ends loadPlugin before any plugin is created, since instantiation
                            // starts only after the whole list is parsed.
                            temp.key = plugin.getString("key");
                            temp.priority = plugin.getInt("priority");
                            temp.loadJson = plugin.getString("load");
                            configs.add(temp);
                        }
                    }

                }

                // plugins are loaded in ascending priority order
                Collections.sort(configs, new Comparator<PluginJson>() {
                    @Override
                    public int compare(PluginJson lhs, PluginJson rhs) {
                        // Collections.sort is stable, so equal priorities keep their file order:
                        // priorities 3, 1, 3 become 1, 3, 3, with the two 3s in their original
                        // order. Comparing with < and > rather than subtracting avoids int
                        // overflow for far-apart priorities.
                        if(lhs.priority > rhs.priority){
                            return 1;
                        }
                        if(lhs.priority < rhs.priority){
                            return -1;
                        }

                        return 0;
                    }
                });

                for(int i=0; i<configs.size();i++){
                    // The key must name a class with an accessible no-argument constructor; a
                    // class that does not extend Plugin throws ClassCastException, which none of
                    // the catch clauses handle.
                    Plugin temp = (Plugin)Class.forName(configs.get(i).key).newInstance();
                    temp.load(configs.get(i).priority, configs.get(i).loadJson);
                    // A duplicate key replaces the earlier instance but keeps the position of the
                    // first insertion in the LinkedHashMap.
                    pluginRegs.put(configs.get(i).key, temp);
                }
            }
        }catch (IOException e) {
            // Each failure is only printed: plugins registered before the failing entry stay in
            // the map, and later entries are skipped.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Context activity){

        // Every on* method below follows this pattern: each plugin gets the callback in load
        // order, and an exception thrown by one plugin stops the rest from being called.
        Iterator<Map.Entry<String, Plugin>> iterator = pluginRegs.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Plugin> entry = iterator.next();
            entry.getValue().onCreate(activity);
        }
    }

    public void onStart(Context activity){

        Iterator<Map.Entry<String, Plugin>> iterator = pluginRegs.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Plugin> entry = iterator.next();
            entry.getValue().onStart(activity);
        }
    }

    public void onRestart(Context activity){

        Iterator<Map.Entry<String, Plugin>> iterator = pluginRegs.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Plugin> entry = iterator.next();
            entry.getValue().onRestart(activity);
        }
    }

    public void onNewIntent(Context activity, Intent intent){

        Iterator<Map.Entry<String, Plugin>> iterator = pluginRegs.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Plugin> entry = iterator.next();
            entry.getValue().onNewIntent(activity, intent);
        }
    }

    public void onResume(Context activity){

        Iterator<Map.Entry<String, Plugin>> iterator = pluginRegs.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Plugin> entry = iterator.next();
            entry.getValue().onResume(activity);
        }
    }

    public void onPause(Context activity){

        Iterator<Map.Entry<String, Plugin>> iterator = pluginRegs.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Plugin> entry = iterator.next();
            entry.getValue().onPause(activity);
        }
    }

    public void onStop(Context activity){

        Iterator<Map.Entry<String, Plugin>> iterator = pluginRegs.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Plugin> entry = iterator.next();
            entry.getValue().onStop(activity);
        }
    }

    public void onDestroy(Context activity){

        Iterator<Map.Entry<String, Plugin>> iterator = pluginRegs.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Plugin> entry = iterator.next();
            entry.getValue().onDestroy(activity);
        }
    }

    public void onActivityResult(Context activity, int requestCode, int resultCode, Intent data){

        // requestCode and resultCode reach every plugin unfiltered, so each plugin has to
        // recognise its own results.
        Iterator<Map.Entry<String, Plugin>> iterator = pluginRegs.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Plugin> entry = iterator.next();
            entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

}
