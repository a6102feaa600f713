/*
 * Persists two lists of clipboard entries, favorites and history, as JSON text in two app-private
 * internal files, one per tag constant. Each save serializes a whole list with Gson and replaces
 * the file. Each load reads the whole file back and parses it into a list of CopyItem. The context
 * given to the constructor supplies all file access.
 */
package io.github.talnevik.klip;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class InternalStorageUtils{

    /**
     * Used as file names in the app's internal storage, so the favorites and history lists never
     * share a file.
     */
    public static final String FAVORITES_TAG = "copy_paste_favorites";
    public static final String HISTORY_TAG = "copy_paste_history";
    Context context;

    public InternalStorageUtils(Context context){
        this.context = context;
    }

    public <T> void saveFavorites(ArrayList<T> arrayList) throws IOException {
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        // MODE_PRIVATE replaces any earlier contents, so each save writes the full list rather
        // than appending to it.
        FileOutputStream fos = context.openFileOutput(FAVORITES_TAG, Context.MODE_PRIVATE);
        try {
            fos.write(json.getBytes());
        } finally {
            // Closes the stream even when the write throws; the IOException still reaches the
            // caller.
            fos.close();
        }
    }

    public <T> void saveHistory(ArrayList<T> arrayList) throws IOException {
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        FileOutputStream fos = context.openFileOutput(HISTORY_TAG, Context.MODE_PRIVATE);
        try {
            fos.write(json.getBytes());
        } finally {
            fos.close();
        }
    }

    /**
     * Throws FileNotFoundException when the file has never been saved, so callers must treat that
     * as an empty list; an empty file also reads as an empty list.
     */
    public <T> ArrayList<T> getFavorites() throws IOException{
        Gson gson = new Gson();
        FileInputStream fis = context.openFileInput(FAVORITES_TAG);
        int size = fis.available();
        byte[] buffer = new byte[size];
        fis.read(buffer);
        fis.close();
        // Decodes with the platform default charset, the same one getBytes used when the file was
        // saved.
        String json = new String(buffer);
        ArrayList<T> result;
        if(json.isEmpty()) {
            result = new ArrayList<>();
        }else{
            // Elements are parsed as CopyItem whatever T the caller names, so callers get CopyItem
            // objects regardless of T.
            Type listType = new TypeToken<ArrayList<CopyItem>>(){}.getType();
            result = gson.fromJson(json, listType);
        }
        return result;
    }

    public <T> ArrayList<T> getHistory() throws IOException{
        Gson gson = new Gson();
        FileInputStream fis = context.openFileInput(HISTORY_TAG);
        int size = fis.available();
        byte[] buffer = new byte[size];
        fis.read(buffer);
        fis.close();
        String json = new String(buffer);
        ArrayList<T> result;
        if(json.isEmpty()) {
            result = new ArrayList<>();
        }else{
            Type listType = new TypeToken<ArrayList<CopyItem>>(){}.getType();
            result = gson.fromJson(json, listType);
        }
        return result;
    }
}
