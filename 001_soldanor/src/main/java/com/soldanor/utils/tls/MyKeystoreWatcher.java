/*
 * Watches one keystore file and calls the subclass's onChanged when its contents appear to change,
 * on a daemon thread that start launches. Changes are seen through a WatchService on the file's
 * directory, filtered to events naming that file. When keystorePollSeconds is positive, periodic
 * checks of modification time and CRC32 also catch missed events. If the platform watcher can't be
 * created or fails later, a blind watcher that never yields events replaces it, so only the
 * periodic check remains. Both paths compare against the time and CRC of the last successful load.
 */
package com.soldanor.utils.tls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public abstract class MyKeystoreWatcher {
	
	private final String task;
	private final GenericLogger suitableDebugLogger;
	
	/**
	 * Runs on the watcher thread. Returning false after an event-driven reload makes the thread
	 * try the reload once more on the next pass.
	 */
	public abstract boolean onChanged();
	
	public MyKeystoreWatcher(String task, GenericLogger suitableDebugLogger) {
		this.task= task;
		this.suitableDebugLogger= suitableDebugLogger;
	}
	
	/**
	 * Records the current file time and CRC as the loaded state, then returns at once; each call
	 * starts its own watcher thread.
	 */
	public void start(final SSLServerSocketHelper.KeyStoreInfo info, final int keystorePollSeconds) {
		File keyStoreFile= info.getFile();
		File keyStoreDir= keyStoreFile.getParentFile();
		
		// the directory of the given keystore file must exist
		
		assert(keyStoreDir.isDirectory());	
		// Normalized so it can be compared with event paths that are resolved against the
		// directory.
		final Path path= keyStoreFile.toPath().normalize();
		
		final Path dir= keyStoreDir.toPath().normalize();
	
		// CRCs are computed only when periodic polling is on; otherwise getCurrCRC always reports
		// 0.
		final boolean useCRC= (keystorePollSeconds > 0);
		WatchService myWatcher;
		
		try {
			myWatcher= dir.getFileSystem().newWatchService();
		} catch (UnsupportedOperationException x) {
			onWatchFailed("Unexpected environment", info.getPath(), keystorePollSeconds, x);
			myWatcher= null;
		} catch (IOException x) {
			onWatchFailed("Unexpected problem", info.getPath(), keystorePollSeconds, x);
			myWatcher= null;
		}
		
		if (myWatcher != null) {
			try {
				// The directory is registered because a WatchService watches directories; only
				// create and modify events are requested.
				dir.register(myWatcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
			} catch (IOException x) {
				onWatchFailed("Unexpected problem", info.getPath(), keystorePollSeconds, x);
				closeQuietly(myWatcher);
				myWatcher= null;
			}
		}
		
		final WatchService watcher;
		// Any setup failure leads to the blind watcher, whose waits only time out or block.
		if (myWatcher != null)
			watcher= myWatcher;
		else
			watcher= getBlindWatcher();
		
		class FileAttrManager {
			public long getCurrModifiedTime() {
				return path.toFile().lastModified();
			}
			
			/**
			 * Reads the whole file into a CRC32. It gives -1 when the file can't be read and 0
			 * when polling is off, which the checks below rely on.
			 */
			public long getCurrCRC() {
				if (useCRC) {
					try {
						try (FileInputStream fis= new FileInputStream(path.toFile())) {
							CRC32 crcMaker= new CRC32();
							byte[] buffer= new byte[1024];
							int i;
							while ((i= fis.read(buffer)) != -1) {
								crcMaker.update(buffer, 0, i);
							}
							return crcMaker.getValue();
						}
					}
					catch (Throwable x) {
						suitableDebugLogger.debug("Failed to read keystore " + info.getPath(), x);
						return -1L;
					}
				}
				else {
					return 0L;
				}
			}
			
			public String printShortDescr(long modifiedTime) {
				// Formatted in the JVM's default time zone and used only in log text.
				String time= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(modifiedTime));
				return " - file time is " + time;
			}
			
			public String printLongDescr(long modifiedTime, long crc) {
				if (useCRC)
					return printShortDescr(modifiedTime) + " - CRC is " + crc;
				else
					return printShortDescr(modifiedTime);
			}
		}
		
		final FileAttrManager fileAttrManager= new FileAttrManager();
		// Taken before the thread starts, so a change made in the meantime still differs from this
		// baseline.
		final long startTime= fileAttrManager.getCurrModifiedTime();
		final long startCRC= fileAttrManager.getCurrCRC();
		
		suitableDebugLogger.debug("Loaded keystore " + info.getPath() + fileAttrManager.printLongDescr(startTime, startCRC));
				
		Thread keystoreWatch= new Thread("Checker for changes of keystore " + info.getPath() + " for " + task) {
			public void run() {
				// share its own watcher only with the specialized caller (there is no shared access, no lock is needed) 
				WatchService localWatcher= watcher;
				
				long lastFileTime= startTime;
				Long lastFileCRC= startCRC;
				long lastCheck= System.currentTimeMillis();
				boolean retry= false;
				
				while (true) {
					try {
						// Every pass first sleeps 10 s, so a change is noticed no sooner than
						// that. Interruption here ends the thread.
						Thread.sleep(10000); // avoid busy-wait
					}
					catch (InterruptedException x) {
						closeQuietly(localWatcher);
						return;
					}
					
					try {
						WatchKey key;
						
						// A retry pass uses a non-blocking poll and then falls through to the
						// attribute comparison.
						if (retry) {
							key= localWatcher.poll();
						}
						else {
							suitableDebugLogger.debug("Waiting for events on " + dir.toFile().getAbsolutePath());
							try {
								if (keystorePollSeconds > 0) {
									// For example, with 60 s polling and lastCheck at T, the next
									// check is due at T+60000. After the 10 s sleep, poll waits
									// about 50000 ms; once that is past due, poll() returns
									// immediately.
									long nextCheck= lastCheck + keystorePollSeconds * 1000L;
									long left= nextCheck - System.currentTimeMillis();
									
									if (left > 0) {
										key= localWatcher.poll(left, TimeUnit.MILLISECONDS);
									}
									else {
										key= localWatcher.poll();
									}
								}
								else {
									// Without polling, take blocks until an event arrives; on the
									// blind watcher it blocks until interrupted.
									key= localWatcher.take();
								}
							}
							catch (InterruptedException x) {
								onWatchFailed("Unexpected interruption", info.getPath(), keystorePollSeconds, null);
							
								// After an interruption, the thread ends.
								closeQuietly(localWatcher);
								return;
							}
						}
						
						boolean found= false;
						if (key != null) {
							for (WatchEvent<?> event : key.pollEvents()) {
								suitableDebugLogger.debug("Found event " + event.kind() + " (" + event.count() + ") on " + event.context());
								
								// Events of other kinds, or for other files in the same directory,
								// are skipped.
								if (! (event.context() instanceof Path))
									continue;
								
								Path relPath= (Path) event.context();
								Path absPath= dir.resolve(relPath).normalize();
								
								if (!path.equals(absPath))
									continue;
								
								suitableDebugLogger.debug("Event considered");
								
								found= true;
							}
							
							// reset is needed to receive further events. An invalid key switches
							// the thread to the blind watcher, leaving only polling.
							boolean valid = key.reset();
							if (!valid) {
								onWatchFailed("Unexpected change", info.getPath(), keystorePollSeconds, null);
								closeQuietly(localWatcher);
	                			
								localWatcher = getBlindWatcher();
	                			continue;
							}
							
							if (found)
								suitableDebugLogger.info("Detected changes in keystore at " + info.getPath());
						}
						else if (!retry) {
							// A timed-out poll sets retry, so the next pass after the sleep
							// compares time and CRC to catch changes no event reported.
							suitableDebugLogger.debug("No event found; checking for undetected changes in keystore at " + info.getPath());
							
							retry= true;
							continue;
						}
						
						if (found) {
							retry= false;
							
							long modifiedTime= fileAttrManager.getCurrModifiedTime();
							// An event with the same timestamp as the last load is treated as a
							// duplicate and not reloaded.
							if (modifiedTime == lastFileTime) {
								suitableDebugLogger.debug("Redundant change notification for keystore " + info.getPath() + fileAttrManager.printShortDescr(modifiedTime));
							}
							else if (modifiedTime == 0L) {
								suitableDebugLogger.debug("Keystore already loaded from " + info.getPath() + " is currently missing.");
							}
							else {
								long modifiedCRC= fileAttrManager.getCurrCRC();
								
								suitableDebugLogger.debug("Reloading keystore " + info.getPath() + fileAttrManager.printLongDescr(modifiedTime, modifiedCRC));
								
								boolean success= onChanged();
								
								if (success) {
									lastFileTime= modifiedTime;
									lastFileCRC= modifiedCRC;
								}
								else {
									suitableDebugLogger.warn("Keystore file read failed; will retry once.");
									// On the next pass, unless a new event comes, the attribute
									// path finds the time still differing from lastFileTime and
									// calls onChanged again.
									retry= true;
								}
							}
							
							// Restarts the polling interval, so the next timed check is a full
							// period after this handled event.
							lastCheck= System.currentTimeMillis();
						}
						else {
							if (retry) {
								retry= false;
								
								long modifiedTime= fileAttrManager.getCurrModifiedTime();
								long modifiedCRC= fileAttrManager.getCurrCRC();
								
								// With polling off, both CRCs are 0, so only the timestamp
								// decides.
								if (modifiedTime == lastFileTime && modifiedCRC == lastFileCRC)	{
									suitableDebugLogger.debug("Keystore file " + info.getPath() + " unchanged" + fileAttrManager.printShortDescr(modifiedTime));
								}
								else if (modifiedTime == 0L || modifiedCRC == -1) {
									suitableDebugLogger.info("Keystore already loaded from " + info.getPath() + " is currently missing.");
								}
								else {
									suitableDebugLogger.debug("Reloading keystore " + info.getPath() + fileAttrManager.printLongDescr(modifiedTime, modifiedCRC));
									
									boolean success= onChanged();
									
									if (success) {
										lastFileTime= modifiedTime;
										lastFileCRC= modifiedCRC;
									}
									else {
										// In this case I don't make retry again
										lastFileTime= modifiedTime;
										lastFileCRC= modifiedCRC;
									}
								}
								
								lastCheck= System.currentTimeMillis();
							}
							// else no retries pending
						}
					}
	                catch (RuntimeException | Error x) {
	                	// A runtime error doesn't end the thread; it continues on the blind
	                	// watcher, so only polling can detect later changes.
	                	onWatchFailed("Unexpected error", info.getPath(), keystorePollSeconds, x);
	                	closeQuietly(localWatcher);
	                	
	                	localWatcher= getBlindWatcher();
	                }
				}
			}
		};
		// Daemon, so this thread never keeps the JVM alive.
		keystoreWatch.setDaemon(true);
		keystoreWatch.start();
    }
	
	private static void closeQuietly(WatchService w) {
		try {
			w.close();
		} catch (IOException ignored) {}
	}
	
	/**
	 * The warning says detection may be delayed when polling can still find changes, and
	 * unavailable when it can't.
	 */
	public void onWatchFailed(String issue, String path, int keystorePollSeconds, Throwable x) {
		if (x != null)
			suitableDebugLogger.debug("WatchService failed", x);
		
		if (keystorePollSeconds > 0)
			suitableDebugLogger.warn(issue + "; the detection of modifications for keystore " + path + " may be delayed");
		else
			suitableDebugLogger.warn(issue + "; the detection of modifications for keystore " + path + " will be unavailable");
	}
	
	/**
	 * Its semaphore never gets permits, so a timed poll waits the full timeout, take blocks until
	 * interrupted, and no call ever returns a key.
	 */
	private static WatchService getBlindWatcher() {
		return new WatchService() {
			private Semaphore unavailable= new Semaphore(0);
			
			@Override
			public WatchKey poll() {
				return null;
			}
			@Override
			public WatchKey poll(long timeout, TimeUnit unit) throws InterruptedException {
				unavailable.tryAcquire(timeout, unit);
				return null;
			}
			@Override
			public WatchKey take() throws InterruptedException {
				unavailable.acquire();
				return null;
			}
			@Override
			public void close() throws IOException {}
		};
	}
	
}
