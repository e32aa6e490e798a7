/*
 * Describes one downloadable music track, with its download state and its player state. The plain
 * fields (id, name, url, ext, size, status) come from the data, while the transient flags hold
 * what the player is doing right now. getLocalPath ties the track to its cached file, which is
 * named from the id and ext.
 */
package com.talnoza.app.bean;

import com.talnoza.app.util.AppContext;

import java.io.File;

public class Music {

	private String id;
	private String name;
	private String url;
	private String ext;
	/** bytes */
	private long size;
	/** 0 not downloaded, 1 downloading, 2 downloaded */
	private int status;

	/**
	 * Transient, so Java serialization and Gson skip these three flags, and a reloaded track
	 * starts with all of them false.
	 */
	private transient boolean playing;
	private transient boolean paused;
	private transient boolean preparing;

	public boolean isDownloading() {
		return status == 1;
	}

	public boolean isDownloaded() {
		return status == 2;
	}

	/**
	 * Where the download saves the file: id.ext in the music cache folder.
	 */
	public String getLocalPath() {
		// For id 7 and ext mp3 this gives music_cache_file_path/7.mp3; a null ext becomes the text
		// null in the file name.
		return new File(AppContext.music_cache_file_path, id + "." + ext).getPath();
	}

	/**
	 * Size in megabytes, e.g. 3407872 bytes gives "3.25M".
	 */
	public String getSizeM() {
		return String.format("%.2fM", size / 1024f / 1024f);
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean isPlaying() {
		return playing;
	}
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	public boolean isPaused() {
		return paused;
	}
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	public boolean isPreparing() {
		return preparing;
	}
	public void setPreparing(boolean preparing) {
		this.preparing = preparing;
	}
}
