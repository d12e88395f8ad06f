/*
 * Process-wide static state shared by the converter parts: the task list and its adapter, service
 * references, progress and pause flags, a timeout, and fixed paths for temporary files, output and
 * the ffmpeg binary.
 */
package unnamed;

import android.os.Environment;
import android.os.Vibrator;

import java.util.ArrayList;

public final class ConverterState {
	public static String lastOutput = "";
	public static boolean converting = false;
	public static int progress = 0;
	
	public static ConverterListAdapter adapter;

	public static ArrayList tasks = new ArrayList();
	
	public static ConverterService service = null; 
	public static ConverterService boundService = null;
	
	public static long lastUpdateTime = 0L;
	public static Vibrator vibrator;
	public static long timeoutMillis = 15000L;
	
	public static boolean paused = false;
	
	public static String currentFile = "";
	
	/**
	 * The list adapter reads task thumbnails here as taskId plus .jpg; the trailing slash lets
	 * names be appended directly.
	 */
	public static final String tmpDir = Environment.getExternalStorageDirectory().getPath() + "/AVS/FormatFactory/tmp/";
	public static String outputDir = Environment.getExternalStorageDirectory().getPath() + "/AVS/FormatFactory/";
	
	public static String emptyDuration = "00:00:00.0"; 
	
	 public static String ffmpegPath = "/data/data/com.dralatro.formatfactort/files/ffmpeg";
}
