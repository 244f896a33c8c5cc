/*
 * Reports device and process memory figures as display strings. Available memory comes from
 * ActivityManager and total RAM from the first line of /proc/meminfo, both formatted by
 * Formatter.formatFileSize. The app memory class and the Java heap's max, total and free sizes are
 * shown as whole megabytes with a " Mb" suffix. The methods share no state.
 */
package jd.cdyjy.jimcore.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryInfoUtils {
	/**
	 * 调用AMS获取MemoryInfo
	 */
    public static final String getAvailMemory(Context context) { 
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
        // getMemoryInfo fills mi in place, so availMem and lowMemory are read only after this
        // call.
        am.getMemoryInfo(mi); 
        System.out.println("App.onTrimMemory.系统内存状态 lowMemory="+mi.lowMemory);
        return Formatter.formatFileSize(context, mi.availMem);
    }
	
	/**
	 * 这里读取meminfo获取memtotal
	 */
    public static final String getTotalMemory(Context context) {
        String memInfoPath = "/proc/meminfo"; 
        String firstLine;
        String[] fields;
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            firstLine = bufferedReader.readLine();
            fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.i(firstLine, num + "\t");
            }
            // fields[1] is the kB count: "MemTotal: 2048 kB" gives 2048 * 1024 = 2097152 bytes,
            // and the long literal makes the product a long.
            initial_memory = Integer.valueOf(fields[1]).intValue() * 1024l;
            bufferedReader.close();
        }
        catch (IOException e) {}
        // After an IOException initial_memory is still 0, so a formatted zero size is returned.
        return Formatter.formatFileSize(context, initial_memory);
    }
    
    public static final String getMemoryClass(Context context)
    {
    	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass() + " Mb";
    }

    public static final String getMaxMemory() {
        // Integer division truncates: 268435456 bytes / 1024 / 1024 gives "256 Mb".
        return (int) (Runtime.getRuntime().maxMemory() / 1024l / 1024l) + " Mb";
    }

    public static final String getTotalMemory() {
        return (int) (Runtime.getRuntime().totalMemory() / 1024l / 1024l) + " Mb";
    }

    public static final String getFreeMemory() {
        return (int) (Runtime.getRuntime().freeMemory() / 1024l / 1024l) + " Mb";
    }
}
