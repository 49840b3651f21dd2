/*
 * Scans a storage location into a FileNode tree and measures the total and used bytes of its
 * volume. setJobArgs must run first to supply the root URI from a ScanRequest. scanStorage then
 * walks directories breadth-first through a queue: each listed child is attached to its parent,
 * and subdirectories are queued. It publishes the partial tree from time to time. When the queue
 * is empty, it replaces the running counts with recursive totals and returns the final ScanResult.
 */
package unnamed;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.storage.FileNode;
import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobEventType;
import com.weltaza.astrq.jobs.JobResult;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class StorageScanJob extends Job {
	static final JobClass TAG = new JobClass( StorageScanJob.class );

	Uri rootUri;
	boolean rootIsDir;
	long totalBytes, usedBytes;

	long lastPublish = 0;
	FileNode rootNode = null;

	@Override
	protected JobResult runJob() {
		return scanStorage();
	}

	public static JobArgs newRequest( Uri targetUri,
			boolean isDirectory ) {
		return new ScanRequest( targetUri, isDirectory );
	}

	@Override
	public void setJobArgs( JobArgs jobArgs ) {
		final ScanRequest request = (ScanRequest)jobArgs;

		rootUri = request.getUri();
		rootIsDir = request.isRootDir();
	}

	protected ScanResult scanStorage() {
		Queue<FileNode> dirsToVisit = new LinkedList<FileNode>();

		// What are we scanning?
		if ( rootUri == null ) {
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			// A null target falls back to the external storage directory as a file: URI.
			rootUri = Uri.EMPTY.buildUpon().scheme( "file" ).authority( "" ).path( externalStorageDirectory.getAbsolutePath() )
					.build();
		}
		
		if ( rootNode == null ) {
			File2 rootFile = FileSystem.getInstance().getFile( rootUri );
			rootNode = new FileNode( rootFile.getFileInfo() );
			dirsToVisit.add( rootNode );
		}

		// If external storage is not mounted, both totals keep their previous values, which are
		// zero on a new job.
		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
			StatFs fs;
			fs = new StatFs( rootUri.getPath() );
			fs.restat( rootUri.getPath() );
			// The long casts come before multiplying, because 7,812,500 blocks of 4096 bytes is
			// 32,000,000,000, which is beyond int.
			totalBytes = ( (long)fs.getBlockCount() * (long)fs.getBlockSize() );
			usedBytes = ( ( (long)fs.getBlockCount() - fs.getAvailableBlocks() ) * (long)fs.getBlockSize() );
		}

		while ( dirsToVisit.size() > 0 ) {
			FileNode dir = dirsToVisit.remove();

			File2 someDir = FileSystem.getInstance().getFile( dir.getFileInfo().uri() );

			List<FileInfo> fileInfoList = someDir.listChildren();

			// These are running counts: size sums only the direct files, and the count includes
			// subdirectories. computeTotals overwrites both at the end.
			long fileCount = dir.getFileCount();

			for ( FileInfo info : fileInfoList ) {
				FileNode node = new FileNode( info );
				node.setParent( dir );
				dir.addChild( node );

				long size = dir.getSize();

				if ( info.isFile ) {
					dir.setSize( size + info.size );
					dir.setFileCount( ++fileCount );
				} else if ( info.isDir ) {
					dir.setFileCount( ++fileCount );
					dirsToVisit.add( node );
				}
				// Ends up holding the time of the last child listed.
				dir.setLastModified( info.lastModified );
			}

			// publish partial results at most every 500 ms
			if ( ( SystemClock.uptimeMillis() - lastPublish ) > 500 ) {
				lastPublish = SystemClock.uptimeMillis();
				// The snapshot is marked incomplete by passing false.
				sendMessageWithData( JobEventType.JOB_FINISHED, ScanResult.create( rootNode, usedBytes, totalBytes, false ) );
			}
		}

		rootNode.computeTotals();
		return ScanResult.create( rootNode, usedBytes, totalBytes, true );
	}
}
