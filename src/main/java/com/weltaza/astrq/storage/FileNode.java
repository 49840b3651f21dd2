/*
 * Holds one node of an in-memory file tree built from FileInfo entries. Each node has a parent
 * link, an ordered child list, and size, count and time figures that callers either set or derive
 * with computeTotals. getPath walks up the parent links and findChild searches one level down.
 */
package com.weltaza.astrq.storage;

import com.weltaza.astrq.filesystem.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileNode implements Serializable  {
	
	private FileInfo fileInfo;
	private long fileCount;
	private long size;
	private long lastModified;
	private List<FileNode> children;
	private FileNode parent;

	public FileNode() {
		fileInfo = null;
		fileCount = 0;
		size = 0;
		lastModified = 0;
		children = new ArrayList<FileNode>();
		parent = null;
	}
	
	/**
	 * Shallow copy: the child list is new, but it holds the same child nodes and keeps the same
	 * parent and FileInfo.
	 */
	public FileNode( FileNode node ) {
		fileInfo = node.fileInfo;
		fileCount = node.fileCount;
		size = node.size;
		lastModified = node.lastModified;
		children = new ArrayList<FileNode>( node.children );
		parent = node.parent;
	}

	public FileNode( FileInfo info ) {
		fileInfo = info;
		fileCount = 0;
		// A directory starts at 0 bytes and a file starts with its own size from FileInfo.
		size = fileInfo.isDir == false ? fileInfo.size : 0 ;
		lastModified = fileInfo.lastModified;
		children = new ArrayList<FileNode>();
		parent = null;
	}
		
	public FileInfo getFileInfo() {
		return fileInfo;
	}
	
	public long getFileCount() {
		return fileCount;
	}

	public void setFileCount( long fileCount ) {
		this.fileCount = fileCount;
	}

	public long getSize() {
		return size;
	}
	
	public void setSize( long bytes ) {
		this.size = bytes;
	}
	
	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified( long time ) {
		this.lastModified = time;
	}

	public FileNode getParent() {
		return parent;
	}
	
	public void setParent( FileNode node ) {
		this.parent = node;
	}
	
	public List<FileNode> getChildren() {
		return children;
	}
	
	public void addChild( FileNode node ) {
		children.add( node );
	}

	/**
	 * Recursively replaces size and fileCount with totals of the files below. Files count 1 each;
	 * directories add their own totals but are not counted themselves. Example: two files of 100
	 * and 50 bytes plus a subfolder holding a 25-byte file give 175 bytes and a count of 3. A file
	 * node ends with 0 and 0.
	 */
	public void computeTotals() {
		size = 0;
		fileCount = 0;

		if ( fileInfo.isFile ) return;
		
		for ( FileNode child : children ) {
			if ( child.fileInfo.isFile ) {
				size += child.fileInfo.size;
				fileCount++;
			}
			if ( child.fileInfo.isDir ) {
				child.computeTotals();
				size += child.size;
				fileCount += child.fileCount;
			}
		}
	}
	
	/**
	 * Prepends each name and a slash, walking up to the root. For root "0", child "DCIM" and leaf
	 * "Camera", the result is "0/DCIM/Camera/".
	 */
	public String getPath() {
		StringBuilder str = new StringBuilder();
		
		FileNode node = this;
		while ( node != null ) {
			str.insert( 0, "/" );
			str.insert( 0, node.fileInfo.name );
			node = node.parent;
		}
		
		return str.toString();
	}
	
	/**
	 * Returns the first child in list order with an equal name, or null.
	 */
	public FileNode findChild( String name ) {
		if ( name == null || children == null ) {
			return null;
		}
		
		FileNode result = null;
		
		for ( FileNode node : children ) {
			if ( name.equals( node.fileInfo.name ) ) {
				result = node;
				break;
			}
		}
		
		return result;
	}

	/**
	 * FileNode does not override equals, so only the very same node objects are removed.
	 */
	public void removeChildren( List<FileNode> list ) {
		children.removeAll( list );
	}
}
