/*
 * Clears the app's cache directory at most about once per calendar day, and records the time of
 * each clear in private shared preferences. checkCache reads the stored timestamp and uses
 * daysBetween to compare it with now. When no timestamp exists, or a day has passed, it calls
 * trimCache, which wipes the directory through deleteRecursive, and then saveCheckTime to record
 * the new time.
 */
package app.cachecheck;

import android.content.Context;
import android.content.SharedPreferences;

import com.normedex.lib.utils.Log;

import java.io.File;
import java.util.Calendar;

public class CacheChecker {
    private Context context;

    public CacheChecker(Context context){
        this.context = context;
    }

    /**
     * Counts whole elapsed days, truncated, but a gap under one day still counts as 1 when the
     * day-of-year differs. For example, 23:00 to 01:00 the next day gives 7,200,000 ms /
     * 86,400,000 = 0, which then becomes 1.
     */
    private int daysBetween(Calendar calendar1, Calendar calendar2) {
        long time1 = calendar1.getTimeInMillis();
        long time2 = calendar2.getTimeInMillis();
        long oneDayMillis = 1000*60*60*24;
        long diff = (time2 - time1) / oneDayMillis;
        if(diff == 0 && calendar2.get(Calendar.DAY_OF_YEAR) !=  calendar1.get(Calendar.DAY_OF_YEAR)){
            diff = diff + 1;
        }
        return (int) diff;
    }
    /**
     * Works depth-first, so children are removed before their directory, and the first failed
     * delete stops the walk and returns false.
     */
    private boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    private void saveCheckTime(){
        SharedPreferences pref = context.getSharedPreferences("image_cache_time", Context.MODE_PRIVATE);			
        SharedPreferences.Editor pEditor = pref.edit();
        pEditor.putString("save_time", System.currentTimeMillis()+"");
        pEditor.commit();
    }
    
    private void trimCache(Context context) {
        Log.b("CacheChecker", "CacheChecker trimCache !!!");
       try {
           File dir = context.getCacheDir();
           if (dir != null && dir.isDirectory()) {
               // The cache directory itself is deleted too, not only its contents.
               deleteRecursive(dir);
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void checkCache() {
        SharedPreferences pref = context.getSharedPreferences("image_cache_time", Context.MODE_PRIVATE);
        String save_time = pref.getString("save_time", "0");   
        // The default "0" means no earlier clear was recorded, which sends control to the else
        // branch and clears at once.
        if (save_time!=null&&!save_time.equals("0")) {
            try {
                long lastSaveTime = Long.parseLong(save_time);
                Calendar lastSaveTimeCal = Calendar.getInstance();
                Calendar nowCal = Calendar.getInstance();
                lastSaveTimeCal.setTimeInMillis(lastSaveTime);
                nowCal.setTimeInMillis(System.currentTimeMillis());
                int daysSinceSave = daysBetween(lastSaveTimeCal, nowCal);
                if (daysSinceSave >= 1) {
                    trimCache(context);
                    saveCheckTime();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            trimCache(context);
            saveCheckTime();
        }
        
    }
}
