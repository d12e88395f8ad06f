/*
 * A bound service whose binder's start call launches one background loop that wakes every 500 ms
 * and scans the shared ConverterState.tasks list. Each pass counts running and done entries and,
 * while fewer than two run and the service is not paused, launches the first pending entry on a
 * ConversionWorker. It also keeps a foreground notification showing progress and sends sticky
 * broadcasts that tell the app to animate, stop animating or refresh its list. A partial wake lock
 * is held while work is active. The static stopRequested flag, set by stop and onDestroy, ends the
 * loop, and the running field keeps a second start call from launching another one. start and
 * updateNotification use appContext, which onCreate sets.
 */
package com.dralatro.formatfactort.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.mainList;

import java.lang.ref.WeakReference;

import unnamed.ConversionEntry;
import unnamed.ConversionWorker;
import unnamed.ConverterService;
import unnamed.ConverterState;

public class serviceconverter extends Service{
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		// START_STICKY asks the system to recreate the service if it is killed; the intent itself
		// is only logged.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v("TAG", "onBind-> serviceconverter");
		return binder;
	}
		
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Ends the polling loop, which releases the wake lock as it exits.
		stopRequested=true;
		running=false;
	}
	
	/**
	 * Held while conversions are active; acquireWakeLock replaces it and releaseWakeLock sets it
	 * back to null.
	 */
	PowerManager.WakeLock wakeLock;         
        private final IBinder binder = new ConverterBinder(this);
	private String statusText="";
	/**
	 * Set in onCreate, and used for the notification layout's package name and as the builder
	 * context in updateNotification, so both need onCreate to have run.
	 */
	static Context appContext;
	
	/**
	 * Binder handed to clients; holds the service only weakly.
	 */
	
	static final class ConverterBinder extends ConverterService.ConverterServiceStub{
		
		/**
		 * A raw WeakReference, so each binder method casts the result of get to serviceconverter.
		 */
		WeakReference serviceRef;
		
		ConverterBinder(serviceconverter service){
			serviceRef = new WeakReference<serviceconverter>(service);
		}

		@Override
		public void cancel() {
		}

		@Override
		public boolean isBusy() {
			// Reports whether any task has its running flag set, read directly from the list
			// rather than from the loop's converting field.
			return isConverting();
		}

		@Override
		public void stop() {
			serviceconverter service = (serviceconverter) serviceRef.get();
			// Only sets the static flag; the loop sees it on its next pass, within about 500 ms,
			// and then exits and releases the wake lock.
			stopRequested=true;
			service.stopForeground(true);
		}

		@Override
		public void start() {
			final serviceconverter service = (serviceconverter) serviceRef.get();
			
			// start the conversion monitoring thread once
			if(!service.running) {
				// Set before the thread starts, so a later start call while the loop lives skips
				// all of this block.
				service.running = true;
			
				Intent notificationIntent = new Intent(service, mainList.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(service, 0,notificationIntent, 0);
				
				RemoteViews notificationView = new RemoteViews(appContext.getPackageName(), R.layout.customnotification);				
				notificationView.setTextViewText(R.id.txt_title, service.getString(R.string.app_name));
				notificationView.setTextViewText(R.id.txt_subtitle, service.getString(R.string.service_running));
				
				Notification notif = new Notification.Builder(service)
					.setContentTitle(service.getString(R.string.app_name))
					.setContentText(service.getString(R.string.service_running))
					.setContent(notificationView)
					.setSmallIcon(R.drawable.convert_anim01)
					.build();
				notif.contentIntent = pendingIntent;
				// NOTIFY_ID is the same id updateNotification posts under, so its updates replace
				// this foreground notification.
				service.startForeground(NOTIFY_ID, notif );
				
				// Cleared so that a loop ended by an earlier stop can run again.
				stopRequested=false;
				// With this reset, the first pass counts any already finished tasks as new and
				// refreshes the notification.
				service.lastDoneCount = 0;
				// A conversion that kept running through a stop holds the wake lock again.
				if(isConverting()){
					service.acquireWakeLock();
				}
				
				new Thread(new Runnable() {
					Handler handler = new Handler();

					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
						
						while(!stopRequested){
							try {
								Thread.sleep(500);
								
								// activeCount and converting are rebuilt from scratch on each
								// pass, and fpsText keeps only the progress of the last running
								// entry in list order.
								service.activeCount=0;
								int doneCount=0;
								String fpsText="";
								
								for(int i=0;i<ConverterState.tasks.size();i++){
									ConversionEntry entry = (ConversionEntry) ConverterState.tasks.get(i);
									if(entry.running){
										service.activeCount++;
										fpsText=entry.fpsText+"Fps - "+entry.currentTimeText+"/"+entry.durationText;
									}
									if(entry.done){
										doneCount++;
									}
								}
								
								if(service.activeCount==0){
									service.converting=false;
								}else{
									service.converting=true;
								}
								
								if(!stopRequested) {
									boolean done=false;
									boolean restartForeground=false;
									
									// An empty list also sets done, so every pass with no tasks
									// refreshes the notification, sends stopconverting and
									// releases the wake lock.
									if(ConverterState.tasks.size()==0){
										done=true;
									}
									
									// start the next pending task while fewer than two are running
									if(service.activeCount<2 && !service.paused){
										for(int i=0;i<ConverterState.tasks.size();i++){
											ConversionEntry entry = (ConversionEntry) ConverterState.tasks.get(i);
											// At most one entry is launched per pass, so when two
											// slots are free the second task starts about 500 ms
											// later.
											if(!entry.running && !entry.done && !entry.failed){
												new ConversionWorker(entry).start();
												restartForeground=true;
												service.converting=true;
												done=true;
												service.launchCount++;
												
												// Every fifth launch sends the apprater broadcast
												// and resets the count; launchCount lives on the
												// service, so it carries over between loops.
												if(service.launchCount>=5){
													Intent intentBroadcast = new Intent("com.dralatro.formatfactort.apprater");
													intentBroadcast.putExtra("id", 0);
													service.sendStickyBroadcast(intentBroadcast);
													service.launchCount=0;
												}
												
											break;
											}
										}
									}
									
									if(service.activeCount>0){
										String convString="";
										if(ConverterState.tasks.size()>0){
											// For example, with three tasks of which one is done,
											// the line reads the conversion_done text followed by
											// "1 / 3".
											convString=service.getString(R.string.conversion_done)+" "+String.valueOf(doneCount)+" / "+String.valueOf(ConverterState.tasks.size());
										}else{
											convString=service.getString(R.string.service_running);
										}
										
										service.updateNotification(convString,fpsText,restartForeground);
									}
									
									// Runs on a launch, on an empty list, or when more tasks have
									// finished than last seen; storing lastDoneCount keeps it from
									// repeating for the same count.
									if(done || doneCount>service.lastDoneCount){
										service.lastDoneCount=doneCount;
										String convString="";
										if(ConverterState.tasks.size()>0){
											convString=service.getString(R.string.conversion_done)+" "+String.valueOf(doneCount)+" / "+String.valueOf(ConverterState.tasks.size());
										}else{
											convString=service.getString(R.string.service_running);
										}
										boolean startAnim=false;
										
										// Posted after the update above, so on these passes the
										// title shows the app name instead of the fps text.
										service.updateNotification(convString,service.getString(R.string.app_name),restartForeground);
										
										if(service.activeCount>0){
											startAnim=true;
										}
										
										if(restartForeground){
											startAnim=true;
										}
										
										if(startAnim){
											Intent intentBroadcast = new Intent("com.dralatro.formatfactort.converting");
											intentBroadcast.putExtra("id", 0);
											service.sendStickyBroadcast(intentBroadcast);
											
											// get a wakelock to keep conversion working even if the device goes to sleep
											service.acquireWakeLock();
										}else{
											Intent intentBroadcast = new Intent("com.dralatro.formatfactort.stopconverting");
											intentBroadcast.putExtra("id", 0);
											service.sendStickyBroadcast(intentBroadcast);
											
											// then release the wakelock
											service.releaseWakeLock();
										}
									}
									
									// While anything runs the list is told to refresh on every
									// pass. Otherwise one refresh is sent for the first entry with
									// completed set, and that flag is cleared so each completion
									// is announced only once.
									if(service.activeCount>0){
										Intent intentBroadcast = new Intent("com.dralatro.formatfactort.updatelist");
										intentBroadcast.putExtra("id", 0);
										service.sendStickyBroadcast(intentBroadcast);
									}else{
										for(int i=0;i<ConverterState.tasks.size();i++){											
											ConversionEntry entry = (ConversionEntry) ConverterState.tasks.get(i);
											
											if(entry.completed){
												entry.completed=false;
												
												Intent intentBroadcast = new Intent("com.dralatro.formatfactort.updatelist");
												intentBroadcast.putExtra("id", 0);
												service.sendStickyBroadcast(intentBroadcast);
												
												break;
											}
										}
									}
								}
							}catch (InterruptedException e) {
								// An interrupted sleep is only logged, and the loop goes on until
								// stopRequested is set.
								e.printStackTrace();
							}
						}

						// The ended loop no longer keeps the device awake.
						service.releaseWakeLock();
						// Reset so the next start call can start a fresh thread.
						service.running=false;
					}
				}).start();
			}
		}
		
		@Override
		public void setPaused(boolean paused) {
			serviceconverter service = (serviceconverter) serviceRef.get();
			// Pausing only blocks new launches; tasks that are already running continue.
			service.paused=paused;
		}
	}
	
	/**
	 * Any exception during the scan is logged, and the scan then returns false.
	 */
	public static boolean isConverting(){
		try{
			for(int i=0;i<ConverterState.tasks.size();i++){
				if(((ConversionEntry) ConverterState.tasks.get(i)).running){
					return true;
				}
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	return false;
	}	

	
	private static final int NOTIFY_ID = 654254627;
    Notification notification;
    
    boolean converting=false;
    int launchCount=0;
	int activeCount=0;
	int lastDoneCount=0;
	boolean running=false;
    private static boolean initialized=false;
	/**
	 * Static, so it is shared by every instance and binder; stop, onDestroy and start write it,
	 * and the loop reads it.
	 */
	public static boolean stopRequested=false;
	boolean paused=false;
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		appContext=this;
	}
	
	/**
	 * Any held lock is released before a new one is taken, so calling this on repeated passes
	 * still leaves a single lock in the field.
	 */
	public void acquireWakeLock(){
		try{		
			Log.d("LocalService", "AVS - Acquire WakeLock");
		
			if(wakeLock!=null){
				wakeLock.release();
				wakeLock=null;
			}
			
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen may turn off.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "conversionTask");
			wakeLock.acquire();
		}catch(Exception e){
			e.printStackTrace();
		}
	}		
	
	public void releaseWakeLock(){
		try{
			if(wakeLock!=null){
				Log.d("LocalService", "AVS - Release WakeLock");
				wakeLock.release();
				wakeLock = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reposts the notification under NOTIFY_ID, replacing the foreground one. In the custom
	 * layout, text fills the subtitle and subText fills the title. The animated icon is used while
	 * anything runs or when executeAnim is set, and the plain icon is used otherwise.
	 */
	public final void updateNotification(String text, String subText, boolean executeAnim){
		try{
			Intent notificationIntent = new Intent(this, mainList.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			
			int icon=0;
			if(activeCount==0){
				icon = R.drawable.notificon;
			}else{
				icon=R.drawable.anim_back;
			}
			
			if(executeAnim){
				icon=R.drawable.anim_back;
			}
			
			RemoteViews notificationView = new RemoteViews(appContext.getPackageName(), R.layout.customnotification);
			notificationView.setTextViewText(R.id.txt_title, subText);
			notificationView.setTextViewText(R.id.txt_subtitle,text);
			
			notification = new Notification.Builder(appContext)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setContent(notificationView)
				.setSmallIcon(icon)
				.build();
			
			notification.contentIntent = pendingIntent;
			
			 NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			 nm.notify(NOTIFY_ID, notification);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
